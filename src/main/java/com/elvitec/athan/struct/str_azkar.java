/*
 * Mutable holder for one text entry: an int id, a title and four text variants stored in ar, en,
 * fr and ph, each readable and replaceable on its own.
 */
package com.elvitec.athan.struct;

public class str_azkar {
    private int id;
    private String title;
    private String ar;
    private String fr;
    private String ph;
    private String en;

    /**
     * The argument order is ar, en, fr, ph, which differs from the field declaration order ar, fr,
     * ph, en. Positional callers must follow the parameter order, or the texts land in the wrong
     * fields.
     */
    public str_azkar(int id, String title, String ar, String en, String fr, String ph) {
        this.id = id;
        this.title = title;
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
