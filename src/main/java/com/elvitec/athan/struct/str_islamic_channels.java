/*
 * Holds a title, stream and preview string, set only by the constructor in that order and read
 * through getters.
 */
package com.elvitec.athan.struct;

public class str_islamic_channels {

    private String preview;
    private String stream;
    private String title;

    public str_islamic_channels(String title, String stream, String preview) {
        this.title = title;
        this.stream = stream;
        this.preview = preview;
    }

    public String getPreview() {
        return preview;
    }

    public String getStream() {
        return stream;
    }

    public String getTitle() {
        return title;
    }
}
