/*
 * Row of a method list, built in one of three ways. The first is a bare row holding only a kind
 * and a setting. The second wraps a str_calculation_method and copies its id. The third carries
 * its own title, subtitle, fa, is, is_type and six manual adjustments. Fields the chosen
 * constructor does not set keep Java defaults, null or 0.
 */
package com.elvitec.athan.struct;

/**
 * One row of a calculation-method or juristic-method list. The int id is the stored method id
 * (-1 for the automatic row); the list kind of the settings screens is getSetting.
 */
public class str_settings_calculation_method {

    /**
     * Used both as the id of the automatic row and as the default id of bare rows.
     */
    public static final int ID_CALCULATION_METHOD_AUTO = -1;

    private id_type type;
    private id_settings setting;
    private str_calculation_method method;

    private int id;
    private String title;
    private String subtitle;
    private float fa;
    private float is;
    private int is_type;
    private int manualAdjustmentFajr;
    private int manualAdjustmentSunrise;
    private int manualAdjustmentDhuhr;
    private int manualAdjustmentAsr;
    private int manualAdjustmentMaghrib;
    private int manualAdjustmentIsha;

    /**
     * Sets id to -1 whatever setting is passed, so getId cannot tell this row from an automatic
     * one; use getSetting. Method, title and subtitle stay null.
     */
    public str_settings_calculation_method(id_type type, id_settings id) {
        this.type = type;
        this.setting = id;
        this.id = ID_CALCULATION_METHOD_AUTO;
    }

    /**
     * Copies method.getId() when the row is built, so method must not be null. Title and subtitle
     * stay null; the wrapped object comes back from getMethod().
     */
    public str_settings_calculation_method(str_calculation_method method) {
        this.type = id_type.TYPE_ITEM;
        this.setting = id_settings.ID_ITEM;
        this.method = method;
        this.id = method.getId();
    }

    /**
     * A row with its own title and subtitle and the values stored when it is chosen.
     */
    public str_settings_calculation_method(int id, String title, String subtitle, float fa, float is, int is_type,
                                           int manualAdjustmentFajr, int manualAdjustmentSunrise, int manualAdjustmentDhuhr,
                                           int manualAdjustmentAsr, int manualAdjustmentMaghrib, int manualAdjustmentIsha) {
        this.type = id_type.TYPE_ITEM;
        // Id -1 gets ID_AUTOMATIC and any other id gets ID_ITEM; for example, id 3 yields ID_ITEM.
        this.setting = id == ID_CALCULATION_METHOD_AUTO ? id_settings.ID_AUTOMATIC : id_settings.ID_ITEM;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.fa = fa;
        this.is = is;
        this.is_type = is_type;
        this.manualAdjustmentFajr = manualAdjustmentFajr;
        this.manualAdjustmentSunrise = manualAdjustmentSunrise;
        this.manualAdjustmentDhuhr = manualAdjustmentDhuhr;
        this.manualAdjustmentAsr = manualAdjustmentAsr;
        this.manualAdjustmentMaghrib = manualAdjustmentMaghrib;
        this.manualAdjustmentIsha = manualAdjustmentIsha;
    }

    public int getId() {
        return id;
    }

    public id_settings getSetting() {
        return setting;
    }

    public str_calculation_method getMethod() {
        return method;
    }

    public id_type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public float getFa() {
        return fa;
    }

    public float getIs() {
        return is;
    }

    public int getIs_type() {
        return is_type;
    }

    public int getManualAdjustmentFajr() {
        return manualAdjustmentFajr;
    }

    public int getManualAdjustmentSunrise() {
        return manualAdjustmentSunrise;
    }

    public int getManualAdjustmentDhuhr() {
        return manualAdjustmentDhuhr;
    }

    public int getManualAdjustmentAsr() {
        return manualAdjustmentAsr;
    }

    public int getManualAdjustmentMaghrib() {
        return manualAdjustmentMaghrib;
    }

    public int getManualAdjustmentIsha() {
        return manualAdjustmentIsha;
    }

    public enum id_settings {
        ID_AUTOMATIC,
        /**
         * Only a row built by the two-argument constructor can carry this value, because the other
         * constructors choose ID_AUTOMATIC or ID_ITEM themselves.
         */
        ID_METHOD,
        ID_ITEM
    }

    public enum id_type {
        TYPE_HEADER,
        TYPE_ITEM
    }
}
