/*
 * Holds one result with a formatted address, a list of type strings and a list of str_geo_address
 * components. The class declares no constructor or setters, and both list getters turn a null
 * field into an empty list.
 */
package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

public class str_geo_result {

    private String formatted_address;
    private List<String> types;
    private List<str_geo_address> address_components;

    public List<str_geo_address> getAddress_components() {
        // A null field yields a fresh empty ArrayList on each call, so callers can iterate without
        // a null check, but anything added to that list is not kept here.
        if (address_components == null) {
            return new ArrayList<>();
        }
        return address_components;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public List<String> getTypes() {
        if (types == null) {
            return new ArrayList<>();
        }
        return types;
    }
}
