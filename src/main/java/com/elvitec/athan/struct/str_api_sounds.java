/*
 * Simple XML mapping of a "sounds" document. It holds header fields and an inline list of "sound"
 * entries. Because the header @Element fields have no required=false and @Root is not lenient, a
 * missing header element or an unknown child makes parsing fail.
 */
package com.elvitec.athan.struct;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "sounds")
public class str_api_sounds {

    @Element private String language;
    @Element private String description;
    @Element private String pubDate;
    @Element private String title;
    @Element private String link;

    /**
     * Each repeated "sound" child becomes one str_api_sound in this list, in document order.
     */
    @ElementList(inline = true, entry = "sound") private List<str_api_sound> sound;

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public List<str_api_sound> getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }
}
