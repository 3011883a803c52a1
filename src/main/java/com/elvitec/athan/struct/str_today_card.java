package com.elvitec.athan.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One card of the today feed, read with Gson. Type 1 hadith, 2 picture, 3 post, 4 our apps,
 * 5 app of the day, 7 event, 8 prayers, 9 countdown, 10 audio; the feed adapter adds header (100)
 * and ad (101) cards of its own.
 */
public class str_today_card implements Serializable {

    private int type;
    private String title_text;
    private String image;
    private String image_credit_text;
    private String image_credit_link;
    private String app_icon;
    private String apps_json;
    private String article_body_en;
    private String article_body_fr;
    private String article_body_ar;
    private String body_en;
    private String body_fr;
    private String body_ar;
    private String audio_link;
    private String share_link;
    private String short_message_text;
    private String target_app_link;
    private String target_date;
    private ArrayList<String> prayers;

    /**
     * A header card; the text is "label;date".
     */
    public str_today_card(String headerText) {
        this.type = 100;
        this.title_text = headerText;
    }

    public str_today_card(int type) {
        this.type = type;
    }

    /**
     * A hadith card (type 1) for a hadith of the bundled lists: its source title above the text of
     * each language the hadith has.
     */
    public str_today_card(str_hadith hadith) {
        this.type = 1;
        this.title_text = hadith.getTitle();
        this.body_en = hadith.getEn() == null ? null : hadith.getTitle() + "\n\n" + hadith.getEn();
        this.body_fr = hadith.getFr() == null ? null : hadith.getTitle() + "\n\n" + hadith.getFr();
        this.body_ar = hadith.getAr() == null ? null : hadith.getTitle() + "\n\n" + hadith.getAr();
    }

    public int getType() {
        return type;
    }

    public String getTitle_text() {
        return title_text;
    }

    public String getImage() {
        return image;
    }

    public String getImage_credit_text() {
        return image_credit_text;
    }

    public String getImage_credit_link() {
        return image_credit_link;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApps_json() {
        return apps_json;
    }

    /**
     * The article text (or link) in the device language: Arabic, French, else English.
     */
    public String getArticle_bodyLocale() {
        return byLanguage(article_body_en, article_body_fr, article_body_ar);
    }

    /**
     * The body text in the device language: Arabic, French, else English.
     */
    public String getBody_Locale() {
        return byLanguage(body_en, body_fr, body_ar);
    }

    public String getAudio_link() {
        return audio_link;
    }

    public String getShare_link() {
        return share_link;
    }

    public String getShort_message_text() {
        return short_message_text;
    }

    public String getTarget_app_link() {
        return target_app_link;
    }

    /**
     * "dd/MM/yyyy".
     */
    public String getTarget_date() {
        return target_date;
    }

    /**
     * Names of the prayers the card lists, e.g. ["Fajr", "Dhuhr", "Asr"]; empty when none.
     */
    public List<String> getPrayers() {
        return prayers == null ? new ArrayList<String>() : prayers;
    }

    private static String byLanguage(String en, String fr, String ar) {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ar") && ar != null) return ar;
        if (language.equals("fr") && fr != null) return fr;
        return en;
    }
}
