package com.elvitec.athan.struct;

public class str_sound {

    public final static String TYPE_SD = "sd";
    public final static String TYPE_HTTP = "http";
    public final static String TYPE_RAW = "raw";
    private String link;
    private boolean pro;
    private String title;
    private String type;
    private int id;
    private String name;
    private String soundName;
    private String soundRes;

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

    /**
     * Row of the per-prayer sound lists: id is the slot (0-5 athan, 6-11 pre-notification) or 0
     * for a choice, name the label, soundName the stored display name and soundRes the raw name.
     */
    public str_sound(int id, String name, String soundName, String soundRes) {
        this.id = id;
        this.name = name;
        this.soundName = soundName;
        this.soundRes = soundRes;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSoundName() {
        return this.soundName;
    }

    public String getSoundRes() {
        return this.soundRes;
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
