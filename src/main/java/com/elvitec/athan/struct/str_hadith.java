/*
 * Mutable record of one entry: an int id, a title and four text variants ar, fr, en and ph, each
 * with a getter and setter. getEnFr picks between fr and en from the device default locale.
 */
package com.elvitec.athan.struct;

import java.util.Locale;

public class str_hadith {
    private int id;
    private String title;
    private String en;
    private String fr;
    private String ar;
    private String ph;

    /**
     * Parameter order is id, title, ph, ar, fr, en, which differs from the field order; swapping
     * two strings still compiles.
     */
    public str_hadith(int id, String title, String ph, String ar, String fr, String en) {
        this.id = id;
        this.title = title;
        this.ph = ph;
        this.ar = ar;
        this.fr = fr;
        this.en = en;
    }

    public String getAr() {
        return ar;
    }

    public String getEn() {
        return en;
    }

    public String getEnFr() {
        // Only the language code is compared, so any French locale such as fr_CA returns fr. Every
        // other language, Arabic included, gets en.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return fr;
        } else {
            return en;
        }
    }

    public String getFr() {
        return fr;
    }

    public int getId() {
        return id;
    }

    public String getPh() {
        return ph;
    }

    public String getTitle() {
        return title;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
