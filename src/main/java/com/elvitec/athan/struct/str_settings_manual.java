/*
 * Row of the manual location settings: an id_settings value and a header or item kind. getTitle
 * maps each id to a string resource.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.R;

public class str_settings_manual {

    private id_settings id;
    private type type;

    public str_settings_manual(id_settings id, type type) {
        this.id = id;
        this.type = type;
    }

    public id_settings getId() {
        return id;
    }

    public int getTitle() {
        switch (this.id) {
            case ID_MANUAL_LOCATION:
                return R.string.settings_manual_title;

            // Maps to app_name, the same resource as the fallback below.
            case ID_MANUAL_CITY:
                return R.string.app_name;

            case ID_MANUAL_SEARCH:
                return R.string.settings_manual_search;
        }
        return R.string.app_name;
    }

    public type getType() {
        return type;
    }

    public enum id_settings {
        ID_MANUAL_LOCATION,
        ID_MANUAL_CITY,
        ID_MANUAL_SEARCH
    }

    public enum type {
        TYPE_HEADER,
        TYPE_ITEM
    }
}
