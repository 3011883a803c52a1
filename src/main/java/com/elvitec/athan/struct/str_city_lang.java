/*
 * Wraps an array of str_geo_result, null until something assigns it.
 */
package com.elvitec.athan.struct;

public class str_city_lang {
    private str_geo_result[] results;

    public str_city_lang () {

    }

    public str_geo_result[] getResults() {
        return results;
    }
}
