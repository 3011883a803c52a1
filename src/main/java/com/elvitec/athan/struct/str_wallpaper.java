package com.elvitec.athan.struct;

import java.io.Serializable;

/**
 * A wallpaper bundled with the app: the name its saved copies get (name + ".png") and the name of
 * its drawable resource. It travels to the viewer as an intent extra.
 */
public class str_wallpaper implements Serializable {

    private String name;
    private String res;

    public str_wallpaper(String name, String res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }
}
