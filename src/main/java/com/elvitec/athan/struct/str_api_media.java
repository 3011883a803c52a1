/*
 * Root of an RSS document as mapped by Simple XML: it requires one "channel" element and ignores
 * everything else.
 */
package com.elvitec.athan.struct;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class str_api_media {

    @Element
    private str_api_channel channel;

    public str_api_channel getChannel() {
        return channel;
    }
}
