/*
 * Describes one prayer-time calculation method: two values parsed from text, plus six per-prayer
 * integer adjustments passed in unchanged. The constructor does all the parsing, so the float
 * getters and getIsType are final after construction and nothing is recomputed later.
 */
package com.elvitec.athan.struct;

public class str_calculation_method {
    private int id;
    private String name;
    private String fa_string;
    private String is_string;
    private int isType; // 0: Degrees - 1: Minutes

    private float fa;
    private float is;

    private int manualAdjustmentFajr;
    private int manualAdjustmentSunrise;
    private int manualAdjustmentDhuhr;
    private int manualAdjustmentAsr;
    private int manualAdjustmentMaghrib;
    private int manualAdjustmentIsha;

    public str_calculation_method(int id, String name, String fa_string, String is_string, int manualAdjustmentFajr, int manualAdjustmentSunrise, int manualAdjustmentDhuhr, int manualAdjustmentAsr, int manualAdjustmentMaghrib, int manualAdjustmentIsha) {
        this.id = id;
        this.name = name;
        this.fa_string = fa_string;
        this.is_string = is_string;
        this.manualAdjustmentAsr = manualAdjustmentAsr;
        this.manualAdjustmentDhuhr = manualAdjustmentDhuhr;
        this.manualAdjustmentFajr = manualAdjustmentFajr;
        this.manualAdjustmentIsha = manualAdjustmentIsha;
        this.manualAdjustmentMaghrib = manualAdjustmentMaghrib;
        this.manualAdjustmentSunrise = manualAdjustmentSunrise;

        // Null or whitespace-only fa_string yields fa 0 and a null fa_string, so getFa_string
        // separates an empty setting from a literal "0°". Otherwise the degree sign is stripped
        // and the rest is parsed; for example "18°" gives 18.0. Leftover text that is not a number
        // makes Float.parseFloat throw NumberFormatException out of the constructor.
        if (fa_string == null || fa_string.trim().length()==0 || fa_string.trim().equals(" ")) {
            this.fa = 0;
            this.fa_string = null;
        } else {
            this.fa = Float.parseFloat(fa_string.replace("°","").trim());
        }

        if (is_string == null || is_string.trim().length()==0 || is_string.trim().equals(" ")) {
            this.is = 0;
            this.isType = 0;
            this.is_string = null;
        } else {
            // isType is 1 when the text contains "min" anywhere, else 0. Both "°" and "min" are
            // removed before parsing: "90 min" gives isType 1 and is 90.0, while "17°" gives
            // isType 0 and is 17.0. Blank text also nulls is_string.
            isType = is_string.contains("min")? 1:0;
            this.is = Float.parseFloat(is_string.replace("°","").replace("min","").trim());
        }
    }

    public float getFa() {
        return fa;
    }

    public String getFa_string() {
        return fa_string;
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

    public String getIs_string() {
        return is_string;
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
