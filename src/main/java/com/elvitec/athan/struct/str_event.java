/*
 * Holds one event: its year text, a default name, an Arabic name and dates in three languages. It
 * picks the name and date to show from the device's default locale.
 */
package com.elvitec.athan.struct;

import java.util.Locale;

public class str_event {
    private String year;
    private String dateAR;
    private String dateFR;
    private String dateEN;

    private String nameAr;
    private String name;

    public str_event(String year, String name, String nameAr, String dateAR, String dateFR, String dateEN) {
        this.year = year;
        this.name = name;
        this.nameAr = nameAr;
        this.dateAR = dateAR;
        this.dateFR = dateFR;
        this.dateEN = dateEN;
    }

    public String getDateAR() {
        return dateAR;
    }

    public String getDateEN() {
        return dateEN;
    }

    public String getDateFR() {
        return dateFR;
    }

    /**
     * Reads Locale.getDefault() on every call, so a locale change applies to the next call. French
     * gives dateFR and "ar" gives dateAR; any other language, German for example, falls back to
     * dateEN.
     */
    public String getDateLocale() {
         if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return dateFR;
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
             return dateAR;
         } else {
            return dateEN;
        }
    }

    public String getName() {
        return name;
    }

    public String getNameAr() {
        return nameAr;
    }

    /**
     * Only Arabic has its own name here. French and every other language return name, even though
     * getDateLocale gives French its own date.
     */
    public String getNameLocale() {
        if (Locale.getDefault().getLanguage().equals("ar")) {
            return nameAr;
        }
        return name;
    }

    public String getYear() {
        return year;
    }

    public void setDateAR(String dateAR) {
        this.dateAR = dateAR;
    }

    public void setDateEN(String dateEN) {
        this.dateEN = dateEN;
    }

    public void setDateFR(String dateFR) {
        this.dateFR = dateFR;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
