/*
 * Describes one country: its name, ISO country code, assigned calculation method, a daylightSaving
 * int and continent id, plus two parsed values and six per-prayer integer adjustments. The
 * constructor stores the plain values, then parses fa_string and is_string the same way str_city
 * does, and discards the raw strings. Only getters follow, so the object does not change after
 * construction.
 */
package com.elvitec.athan.struct;

public class str_country {
    private int id;
    private String name;
    private String ISOcountryCode;
    private int calculation_method_id;
    private String calculation_method;
    private int daylightSaving;
    private int continent_id;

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
     * daylightSaving and continent_id are the last two parameters, although they are assigned
     * early. The adjustments arrive in the order Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha, which
     * differs from the assignment order below.
     */
    public str_country(int id, String name, String ISOcountryCode, int calculation_method_id, String calculation_method, String fa_string, String is_string, int manualAdjustmentFajr, int manualAdjustmentSunrise, int manualAdjustmentDhuhr, int manualAdjustmentAsr, int manualAdjustmentMaghrib, int manualAdjustmentIsha, int daylightSaving, int continent_id) {
        this.id = id;
        this.name = name;
        this.ISOcountryCode = ISOcountryCode;
        this.calculation_method_id = calculation_method_id;
        this.calculation_method = calculation_method;
        this.daylightSaving = daylightSaving;
        this.continent_id = continent_id;

        this.manualAdjustmentAsr = manualAdjustmentAsr;
        this.manualAdjustmentDhuhr = manualAdjustmentDhuhr;
        this.manualAdjustmentFajr = manualAdjustmentFajr;
        this.manualAdjustmentIsha = manualAdjustmentIsha;
        this.manualAdjustmentMaghrib = manualAdjustmentMaghrib;
        this.manualAdjustmentSunrise = manualAdjustmentSunrise;

        // Null or blank fa_string gives fa 0. Otherwise the degree sign is stripped and the rest
        // parsed, so "19.5°" gives 19.5; any other leftover text throws NumberFormatException from
        // the constructor.
        if (fa_string == null || fa_string.trim().length()==0 || fa_string.trim().equals(" ")) {
            this.fa = 0;
        } else {
            this.fa = Float.parseFloat(fa_string.replace("°","").trim());
        }

        if (is_string == null || is_string.trim().length()==0 || is_string.trim().equals(" ")) {
            this.is = 0;
            this.isType = 0;
        } else {
            // An is_string containing "min" sets isType 1 and is parsed after removing "min" and
            // "°", so "90 min" gives 90.0. Without "min", "17°" gives isType 0 and 17.0.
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

    public int getContinent_id() {
        return continent_id;
    }

    public int getDaylightSaving() {
        return daylightSaving;
    }

    public float getFa() {
        return fa;
    }

    public String getISOcountryCode() {
        return ISOcountryCode;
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
}
