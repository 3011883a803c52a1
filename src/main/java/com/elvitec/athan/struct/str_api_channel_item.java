/*
 * Simple XML mapping of one feed "item". Every child element is optional, so any getter may return
 * null when the element is missing, and unknown children are ignored. The enclosure is mapped to
 * its own nested type.
 */
package com.elvitec.athan.struct;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class str_api_channel_item {

    @Element(required = false) private String category;
    @Element(required = false) private String description;
    @Element(required = false) private str_api_channel_item_url enclosure;
    @Element(required = false) private String link;
    @Element(required = false) private String title;

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public str_api_channel_item_url getEnclosure() {
        return enclosure;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
