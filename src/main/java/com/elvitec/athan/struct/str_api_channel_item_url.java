package com.elvitec.athan.struct;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The enclosure of a channel item: its url attribute is the channel's preview image.
 */
@Root(name = "enclosure", strict = false)
public class str_api_channel_item_url {

    @Attribute(required = false) private String url;

    public String getUrl() {
        return url;
    }
}
