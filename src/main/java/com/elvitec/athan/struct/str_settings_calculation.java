/*
 * Row of the calculation settings list, keyed by an id_settings enum value rather than an int,
 * with a header or item kind. getTitle maps each enum value to a string resource. The enum lists
 * five groups in order (METHODS, JURISTIC, DAYLIGHT, HIJRI and HIGHER_LATITUDES), each led by a
 * value without a suffix. Whether a row is drawn as a header comes only from the type passed in,
 * not from the id.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.R;

public class str_settings_calculation {

    private id_settings id;
    private type type;
    /**
     * Nothing checks that type fits the id; a null id makes getTitle throw NullPointerException,
     * since switching on a null enum throws.
     */
    public str_settings_calculation(id_settings id, type type) {
        this.id = id;
        this.type = type;
    }

    public id_settings getId() {
        return id;
    }

    public int getTitle() {
        // Every id_settings value has a case, so the app_name return below is reached only if a
        // value is added to the enum without a case.
        switch (this.id) {
            case ID_METHODS:
                return R.string.settings_calculations_methods_methods;

            case ID_METHODS_CALC:
                return R.string.settings_calculations_methods;

            case ID_METHODS_MANUAL_CORRECTIONS:
                return R.string.settings_calculations_manual;

            case ID_JURISTIC:
                return R.string.settings_calculations_juristic;

            case ID_JURISTIC_SHAFII:
                return R.string.settings_calculations_juristic_shafii;

            case ID_JURISTIC_HANAFI:
                return R.string.settings_calculations_juristic_hanafi;

            case ID_DAYLIGHT:
                return R.string.settings_calculations_daylight;

            case ID_DAYLIGHT_AUTOMATIC:
                return R.string.settings_calculations_daylight_automatic;

            case ID_DAYLIGHT_HOUR_ADD:
                return R.string.settings_calculations_daylight_hour_add;

            case ID_DAYLIGHT_HOUR_SUB:
                return R.string.settings_calculations_daylight_hour_sub;

            case ID_HIJRI:
                return R.string.settings_calculations_hijri_title;

            case ID_HIJRI_DISPLAY:
                return R.string.settings_calculations_hijri_display;

            case ID_HIJRI_CORRECTION:
                return R.string.settings_calculations_hijri_correction;

            case ID_HIJRI_CORRECTION_ENABLE:
                return R.string.settings_calculations_hijri_correction_online;

            case ID_HIGHER_LATITUDES:
                return R.string.settings_higher_latitudes;

            case ID_HIGHER_LATITUDES_NONE:
                return R.string.settings_higher_latitudes_none;

            case ID_HIGHER_LATITUDES_MIDDLE:
                return R.string.settings_higher_latitudes_middle;

            case ID_HIGHER_LATITUDES_ONE_SEVENTH:
                return R.string.settings_higher_latitudes_one_seventh;

            case ID_HIGHER_LATITUDES_ANGLE_BASED:
                return R.string.settings_higher_latitudes_angle_based;
        }
        return R.string.app_name;
    }

    public type getType() {
        return type;
    }

    /**
     * Declaration order fixes ordinal() and the order of values(); inserting a value shifts both
     * for every value after it.
     */
    public enum id_settings {
        ID_METHODS,
        ID_METHODS_CALC,
        ID_METHODS_MANUAL_CORRECTIONS,

        ID_JURISTIC,
        ID_JURISTIC_SHAFII,
        ID_JURISTIC_HANAFI,

        ID_DAYLIGHT,
        ID_DAYLIGHT_AUTOMATIC,
        ID_DAYLIGHT_HOUR_ADD,
        ID_DAYLIGHT_HOUR_SUB,

        ID_HIJRI,
        ID_HIJRI_DISPLAY,
        ID_HIJRI_CORRECTION,
        ID_HIJRI_CORRECTION_ENABLE,

        ID_HIGHER_LATITUDES,
        ID_HIGHER_LATITUDES_NONE,
        ID_HIGHER_LATITUDES_MIDDLE,
        ID_HIGHER_LATITUDES_ONE_SEVENTH,
        ID_HIGHER_LATITUDES_ANGLE_BASED
    }

    /**
     * Separate from str_settings.type and the other settings enums, even though the constant names
     * match.
     */
    public enum type {
        TYPE_HEADER,
        TYPE_ITEM
    }
}
