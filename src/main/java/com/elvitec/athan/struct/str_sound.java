package com.elvitec.athan.struct;

public class str_sound {

    public final static String TYPE_SD = "sd";
    public final static String TYPE_HTTP = "http";
    public final static String TYPE_RAW = "raw";
    private String link;
    private boolean pro;
    private String title;
    private String type;

    /**
     * The TYPE_ constants are the values for type, but nothing here checks it. Argument order is
     * title, type, link, pro.
     */
    public str_sound(String title, String type, String link, boolean pro) {
        this.title = title;
        this.type = type;
        this.link = link;
        this.pro = pro;
    }

    public String getLink() {
        return this.link;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public boolean isPro() {
        return this.pro;
    }
}
