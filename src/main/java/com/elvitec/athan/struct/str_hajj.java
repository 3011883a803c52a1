/*
 * Serializable entry holding a title and a text in three languages plus an image_id string.
 * getTitleLocale and getTextLocale pick the variant for the device default language, and any
 * language that is neither French nor ar falls back to English.
 */
package com.elvitec.athan.struct;

import java.io.Serializable;
import java.util.Locale;

public class str_hajj implements Serializable {

    private String title_ar;
    private String title_en;
    private String title_fr;
    private String text_ar;
    private String text_en;
    private String text_fr;
    private String image_id;

    /**
     * Arguments come in en, fr, ar order for titles and for texts, then image_id, while the fields
     * list ar first; match parameters by name, not by field order.
     */
    public str_hajj(String title_en, String title_fr, String title_ar, String text_en, String text_fr, String text_ar, String image_id) {
        this.title_ar = title_ar;
        this.title_en = title_en;
        this.title_fr = title_fr;
        this.text_ar = text_ar;
        this.text_en = text_en;
        this.text_fr = text_fr;
        this.image_id = image_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getTextLocale() {
        // Locale.getDefault() is read on every call, so a locale change in the running process
        // applies on the next call without rebuilding the object. French is checked first, then
        // ar, and anything else such as de returns text_en.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return text_fr;
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            return text_ar;
        } else {
            return text_en;
        }
    }

    public String getText_ar() {
        return text_ar;
    }

    public String getText_en() {
        return text_en;
    }

    public String getText_fr() {
        return text_fr;
    }

    public String getTitleLocale() {
        // Uses the same language choice as getTextLocale; keep the two in step when a language is
        // added.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return title_fr;
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            return title_ar;
        } else {
            return title_en;
        }
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getTitle_fr() {
        return title_fr;
    }
}
