/*
 * Holds one city's ids, names, country code, order and coordinates, set only through the
 * constructors and read through getters, with no setters. The shorter constructors chain into the
 * full one and fill what they are not given with defaults.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.util.Preference;

/**
 * A city the user chose or was detected in: the row of the user database's city table. Unknown
 * coordinates are 0.001f, the value Preference uses for "unset".
 */
public class str_usr_city {

    private int id;
    private String country;
    private String city;
    /**
     * Null when the city was built by either of the shorter constructors.
     */
    private String cityTranslate;
    private String countryCode;
    private int order;
    private float lat;
    private float lon;

    public str_usr_city(int id, String country, String city, String cityTranslate, String countryCode, int order, float lat, float lon) {
        this.id = id;
        this.country = country;
        this.city = city;
        this.cityTranslate = cityTranslate;
        this.countryCode = countryCode;
        this.order = order;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Leaves id and order at 0 and cityTranslate null, so only the eight-argument constructor sets
     * those three.
     */
    public str_usr_city(String country, String city, String countryCode, float lat, float lon) {
        this(0, country, city, null, countryCode, 0, lat, lon);
    }

    public str_usr_city(String country, String city, String countryCode) {
        // Both coordinates get Preference.pref_lat_lon_null, so an unknown position is told by
        // comparing getLat and getLon with that value, not with 0.
        this(country, city, countryCode, Preference.pref_lat_lon_null, Preference.pref_lat_lon_null);
    }

    public int getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getCityTranslate() {
        return cityTranslate;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getOrder() {
        return order;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }
}
