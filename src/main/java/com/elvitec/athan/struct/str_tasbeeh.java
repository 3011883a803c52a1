/*
 * Serializable entry with title and description text for several languages: titles in ph, en, fr
 * and ar, descriptions in en, fr and ar. Each text has two pickers. The EnFr getters choose only
 * between French and English, while the Locale getters also return Arabic for language ar. Both
 * read Locale.getDefault() on every call.
 */
package com.elvitec.athan.struct;

import java.io.Serializable;
import java.util.Locale;

public class str_tasbeeh implements Serializable {

    private String descriptionAr;
    private String descriptionEn;
    private String descriptionFr;
    private String titleAr;
    private String titleEn;
    private String titlePh;
    private String titleFr;

    /**
     * Argument order is titlePh, titleEn, titleFr, titleAr, then the descriptions in en, fr, ar
     * order.
     */
    public str_tasbeeh(String titlePh, String titleEn, String titleFr, String titleAr, String descriptionEn, String descriptionFr, String descriptionAr) {
        this.titlePh = titlePh;
        this.titleEn = titleEn;
        this.titleFr = titleFr;
        this.titleAr = titleAr;
        this.descriptionEn = descriptionEn;
        this.descriptionFr = descriptionFr;
        this.descriptionAr = descriptionAr;
    }

    public String getDescriptionAr() {
        return descriptionAr;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    /**
     * An Arabic locale gets descriptionEn here, not descriptionAr; getDescriptionLocale is the
     * picker that returns the Arabic text.
     */
    public String getDescriptionEnFr() {
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return descriptionFr;
        } else {
            return descriptionEn;
        }
    }

    public String getDescriptionFr() {
        return descriptionFr;
    }

    public String getDescriptionLocale() {
        // French is checked first, then ar, and every other language, such as de, falls back to
        // descriptionEn.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return descriptionFr;
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            return descriptionAr;
        } else {
            return descriptionEn;
        }
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEnFr() {
        // As with getDescriptionEnFr, ar and every other non-French language return titleEn.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return titleFr;
        } else {
            return titleEn;
        }
    }

    public String getTitleLocale() {
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return titleFr;
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            return titleAr;
        } else {
            return titleEn;
        }
    }

    public String getTitlePh() {
        return titlePh;
    }
}
