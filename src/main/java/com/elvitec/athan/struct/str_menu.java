package com.elvitec.athan.struct;

/**
 * One item of the menu grid: its id, title and icon resource.
 */
public class str_menu {

    private int id;
    private String name;
    private int image;

    public str_menu(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
