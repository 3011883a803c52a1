/*
 * Holds one geocoder address component read with Gson; getTypes never returns null.
 */
package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One address component of a geocoding result, read with Gson.
 */
public class str_geo_address {

    private String long_name;
    private String short_name;
    private List<String> types;

    public String getLong_name() {
        return long_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public List<String> getTypes() {
        // Gson leaves types null when the JSON has no types array. A new empty list is returned
        // each time and not stored, so adding to it changes nothing.
        if (types == null) {
            return new ArrayList<>();
        }
        return types;
    }
}
