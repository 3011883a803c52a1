/*
 * Holds five strings (prayer, artist, album, title and file) that are set only by the constructor
 * and read through getters; there are no setters.
 */
package com.elvitec.athan.struct;

public class str_haramain {

    private String album;
    private String artist;
    private String file;
    private String prayer;
    private String title;

    /**
     * Parameter order is prayer, artist, album, title, file, not the field order.
     */
    public str_haramain(String prayer, String artist, String album, String title, String file) {
        this.prayer = prayer;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.file = file;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getFile() {
        return file;
    }

    public String getPrayer() {
        return prayer;
    }

    public String getTitle() {
        return title;
    }

}
