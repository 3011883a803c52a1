package com.elvitec.athan.struct;

/**
 * One row of the manual correction list: the prayer's id (0 Fajr, 1 Shuruk, 2 Dhuhr, 3 Asr,
 * 4 Maghrib, 5 Isha) and its name.
 */
public class str_settings_prayer {

    private int id;
    private String name;

    public str_settings_prayer(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
