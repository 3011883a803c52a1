/*
 * Simple XML mapping of a "channel" element; its repeated "item" children are collected inline
 * into one list, and other children are ignored because strict is false.
 */
package com.elvitec.athan.struct;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class str_api_channel {

    @ElementList(inline = true, entry = "item")
    private List<str_api_channel_item> item;

    public List<str_api_channel_item> getItem() {
        return item;
    }
}
