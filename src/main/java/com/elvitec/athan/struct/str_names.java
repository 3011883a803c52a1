/*
 * Serializable holder of one name in ar, en, fr and ph forms, with getters and setters. getEnFr
 * returns fr for any French default locale and en for every other language, including Arabic.
 */
package com.elvitec.athan.struct;

import java.io.Serializable;
import java.util.Locale;

public class str_names implements Serializable {

    private String ar;
    private String en;
    private String fr;
    private String ph;

    /**
     * Argument order is ar, en, fr, ph.
     */
    public str_names(String ar, String en, String fr, String ph) {
        this.ar = ar;
        this.en = en;
        this.fr = fr;
        this.ph = ph;
    }

    public String getAr() {
        return ar;
    }

    public String getEn() {
        return en;
    }

    public String getEnFr() {
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return fr;
        } else {
            return en;
        }
    }

    public String getFr() {
        return fr;
    }

    public String getPh() {
        return ph;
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

    public void setPh(String ph) {
        this.ph = ph;
    }
}
