/*
 * Maps a wallpapers XML root with Simple XML. Non-strict mode skips unknown elements, and only the
 * wallpaper list is exposed.
 */
package com.elvitec.athan.struct;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "wallpapers", strict = false)
public class str_api_wallpapers {

    @Element(required = false) private String language;
    @Element(required = false) private String description;
    @Element(required = false) private String pubDate;
    @Element(required = false) private String title;
    @Element(required = false) private String link;

    /**
     * Inline list: each wallpaper element sits directly under the root. With none present the
     * field stays null, so getWallpaper can return null.
     */
    @ElementList(inline = true, entry = "wallpaper", required = false) private List<str_api_wallpaper> wallpaper;

    public List<str_api_wallpaper> getWallpaper() {
        return wallpaper;
    }
}
