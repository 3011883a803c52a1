/*
 * Describes one city: its country id, names, state, code, coordinates and assigned calculation
 * method, plus two parsed values and six per-prayer integer adjustments. The constructor copies
 * the plain values and parses fa_string and is_string into floats plus an isType flag. The raw
 * strings are not kept. All getters then return the stored values unchanged, and toString prints
 * every field.
 */
package com.elvitec.athan.struct;

public class str_city {
    private int id;
    private int country_id;
    private String name;
    private String name_arabic;
    private String state;
    private String code;
    private int calculation_method_id;
    private String calculation_method;
    private float latitude;
    private float longitude;
    private float fa;
    private float is;
    private int isType; // 0: Degrees - 1: Minutes

    private int manualAdjustmentFajr;
    private int manualAdjustmentSunrise;
    private int manualAdjustmentDhuhr;
    private int manualAdjustmentAsr;
    private int manualAdjustmentMaghrib;
    private int manualAdjustmentIsha;

    /**
     * The parameter order differs from the field order: latitude and longitude come before
     * calculation_method_id and calculation_method. The six adjustments follow fa_string and
     * is_string in the order Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha.
     */
    public str_city(int id, int country_id, String name, String name_arabic, String state, String code, float latitude, float longitude, int calculation_method_id, String calculation_method, String fa_string, String is_string, int manualAdjustmentFajr, int manualAdjustmentSunrise, int manualAdjustmentDhuhr, int manualAdjustmentAsr, int manualAdjustmentMaghrib, int manualAdjustmentIsha) {
        this.id = id;
        this.country_id = country_id;
        this.name = name;
        this.calculation_method_id = calculation_method_id;
        this.calculation_method = calculation_method;
        this.state = state;
        this.code = code;
        this.name_arabic = name_arabic;
        this.latitude = latitude;
        this.longitude = longitude;

        this.manualAdjustmentAsr = manualAdjustmentAsr;
        this.manualAdjustmentDhuhr = manualAdjustmentDhuhr;
        this.manualAdjustmentFajr = manualAdjustmentFajr;
        this.manualAdjustmentIsha = manualAdjustmentIsha;
        this.manualAdjustmentMaghrib = manualAdjustmentMaghrib;
        this.manualAdjustmentSunrise = manualAdjustmentSunrise;

        // Parses like str_calculation_method but stores no string. Null or blank text gives fa 0;
        // otherwise the degree sign is removed and the rest parsed, so "15°" gives 15.0.
        // Unparsable text throws NumberFormatException from the constructor, and no object is
        // created.
        if (fa_string == null || fa_string.trim().length()==0 || fa_string.trim().equals(" ")) {
            this.fa = 0;
        } else {
            this.fa = Float.parseFloat(fa_string.replace("°","").trim());
        }

        if (is_string == null || is_string.trim().length()==0 || is_string.trim().equals(" ")) {
            this.is = 0;
            this.isType = 0;
        } else {
            // Text containing "min" anywhere marks the value as minutes (isType 1); any other text
            // counts as degrees. "min" and "°" are stripped before parsing, so "90 min" gives is
            // 90.0 with isType 1, and "18°" gives 18.0 with isType 0. Blank text gives is 0 with
            // isType 0, the same pair as a literal "0°".
            isType = is_string.contains("min")? 1:0;
            this.is = Float.parseFloat(is_string.replace("°","").replace("min","").trim());
        }
    }

    public String getCalculation_method() {
        return calculation_method;
    }

    public int getCalculation_method_id() {
        return calculation_method_id;
    }

    public String getCode() {
        return code;
    }

    public int getCountryId() {
        return country_id;
    }

    public float getFa() {
        return fa;
    }

    public int getId() {
        return id;
    }

    public float getIs() {
        return is;
    }

    public int getIsType() {
        return isType;
    }

    /**
     * Returns the latitude field.
     */
    public float getLantitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getManualAdjustmentAsr() {
        return manualAdjustmentAsr;
    }

    public int getManualAdjustmentDhuhr() {
        return manualAdjustmentDhuhr;
    }

    public int getManualAdjustmentFajr() {
        return manualAdjustmentFajr;
    }

    public int getManualAdjustmentIsha() {
        return manualAdjustmentIsha;
    }

    public int getManualAdjustmentMaghrib() {
        return manualAdjustmentMaghrib;
    }

    public int getManualAdjustmentSunrise() {
        return manualAdjustmentSunrise;
    }

    public String getName() {
        return name;
    }

    public String getName_arabic() {
        return name_arabic;
    }

    public String getState() {
        return state;
    }

    /**
     * Covers every field, wrapping each String value in single quotes; a null name prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "str_city{" +
                "id=" + id +
                ", country_id=" + country_id +
                ", name='" + name + '\'' +
                ", state='" + state + '\'' +
                ", code='" + code + '\'' +
                ", calculation_method_id=" + calculation_method_id +
                ", calculation_method='" + calculation_method + '\'' +
                ", name_arabic='" + name_arabic + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", fa=" + fa +
                ", isType=" + isType +
                ", is=" + is +
                ", manualAdjustmentFajr=" + manualAdjustmentFajr +
                ", manualAdjustmentSunrise=" + manualAdjustmentSunrise +
                ", manualAdjustmentDhuhr=" + manualAdjustmentDhuhr +
                ", manualAdjustmentAsr=" + manualAdjustmentAsr +
                ", manualAdjustmentMaghrib=" + manualAdjustmentMaghrib +
                ", manualAdjustmentIsha=" + manualAdjustmentIsha +
                '}';
    }
}
