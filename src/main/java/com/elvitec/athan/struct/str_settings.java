/*
 * Row of the settings list: an int id from the ID_ constants and a kind, header or item, from the
 * nested type enum. getTitle maps the id to a string resource through one switch, so a list can
 * show a row from its id alone. The ids are grouped, with a header id leading each group.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.R;

public class str_settings {

    /**
     * The values -1, 0 and 1 form a three-state scale separate from the row ids. A row id and one
     * of these can share a number, as ID_GENERAL and ENABLE_OFF both equal 0, so the two must not
     * be mixed.
     */
    public static final int ENABKE_DISABLE = -1;
    public static final int ENABLE_OFF = 0;
    public static final int ENABLE_ON = 1;

    private int id;
    /**
     * The field and the nested enum share the name type; from outside this class the enum is
     * written str_settings.type.
     */
    private type type;

    /**
     * Nothing checks that id matches an ID_ constant or that type fits the id's role as a header
     * or an item.
     */
    public str_settings(int id, type type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    /**
     * Maps each id to a string resource. An id without a case gets app_name, so a constant added
     * without a case shows the app's name.
     */
    public int getTitle() {
        // An int switch needs compile-time constants, which the static final ID_ fields are. Two
        // constants with the same value would fail to compile here, so every new id must be
        // unique.
        switch (this.id) {
            case ID_GENERAL:
                return R.string.settings_general;

            case ID_GENERAL_THEME:
                return R.string.settings_general_theme;

            case ID_GENERAL_LOCATON:
                return R.string.settings_general_location;

            case ID_GENERAL_MANUAL:
                return R.string.settings_general_manual;

            case ID_NOTIFICATIONS:
                return R.string.settings_notifications;

            case ID_NOTIFICATIONS_ENABLE:
                return R.string.settings_notifications_enable;

            case ID_NOTIFICATIONS_BEFORE_AFTER:
                return R.string.settings_notifications_before_after;

            case ID_NOTIFICATIONS_PRE:
                return R.string.settings_notifications_pre;

            case ID_NOTIFICATIONS_BATCH:
                return R.string.settings_notifications_batch;

            case ID_OTHER:
                return R.string.settings_other;

            case ID_OTHER_CALCULATION:
                return R.string.settings_other_calculations;

            case ID_OTHER_ABOUT:
                return R.string.settings_other_about;

            // This and ID_SUPPORT_SHARE return the same resource, so changing
            // settings_other_share_app changes the title of both rows.
            case ID_OTHER_SHARE:
                return R.string.settings_other_share_app;

            case ID_OTHER_RATE:
                return R.string.settings_other_rate_app;

            case ID_OTHER_FOLLOW:
                return R.string.settings_other_follow_us;

            case ID_OTHER_SUPPORT:
                return R.string.settings_other_support;

            // The contact row of this group uses settings_other_contact, while
            // ID_SUPPORT_CONTACT_US uses support_contact_us.
            case ID_OTHER_CONTACT_US:
                return R.string.settings_other_contact;

            case ID_GPS:
                return R.string.settings_gps;

            case ID_GPS_AUTO_DETECT:
                return R.string.settings_gps_auto_detect;

            case ID_GPS_COUNTRY:
                return R.string.settings_gps_country;

            case ID_GPS_CITY:
                return R.string.settings_gps_city;

            case ID_SEARCH_CITY:
                return R.string.settings_search_city;

            case ID_PRAYER:
                return R.string.settings_prayer;

            case ID_PRAYER_CALCULATION_METHOD:
                return R.string.settings_prayer_calculation_method;

            case ID_PRAYER_JURISTIC_METHOD:
                return R.string.settings_prayer_juristic_method;

            case ID_PRAYER_MANUAL_CORECTION:
                return R.string.settings_prayer_manual_correction;

            case ID_PRAYER_HIJRI_CORRECTION:
                return R.string.settings_prayer_hijri_correction;

            case ID_PRAYER_DAYLIGHTING_SAVE_TIME:
                return R.string.settings_prayer_daylight_saving_time;

            case ID_PRAYER_PRE_NOTIFICATION:
                return R.string.settings_prayer_pre_notification;

            case ID_PRAYER_PRE_NOTIFICATION_SOUNDS:
                return R.string.settings_prayer_pre_notification_sounds;

            case ID_INTERFACE:
                return R.string.settings_interface;

            case ID_INTERFACE_ATHAN_SOUNDS:
                return R.string.settings_interface_athan_sounds;

            case ID_INTERFACE_ATHAN_WALLPAPERS:
                return R.string.settings_interface_wallpapers;

            case ID_INTERFACE_PRAYERS_NOTIFICATION:
                return R.string.settings_interface_prayers_notification;

            case ID_LANGUAGE:
                return R.string.settings_language;

            case ID_LANGUAGE_DEVICE:
                return R.string.settings_language_device;

            case ID_PREMIUM:
                return R.string.settings_premium;

            case ID_PREMIUM_ADS:
                return R.string.settings_premium_ads;

            case ID_SALAT:
                return R.string.settings_salat;

            case ID_SALAT_ENABLE:
                return R.string.settings_salat_enable;

            case ID_SALAT_AUTOMATIC:
                // ID_SALAT_AUTOMATIC and ID_SALAT_DURATION take their titles from the salat_mode
                // strings, not from settings_ strings.
                return R.string.salat_mode_automatic_title;

            case ID_SALAT_DURATION:
                return R.string.salat_mode_duration_title;

            case ID_CALLER_ID:
                return R.string.settings_caller_id;

            case ID_CALLER_ID_ENABLE:
                return R.string.settings_caller_id_enable;

            case ID_CALLER_ID_SETTINGS:
                return R.string.settings_caller_id_settings;

            case ID_SUPPORT:
                return R.string.settings_support;

            case ID_SUPPORT_INTRODUCTION:
                return R.string.settings_support_introduction;

            case ID_SUPPORT_SHARE:
                // Shares its title with ID_OTHER_SHARE.
                return R.string.settings_other_share_app;

            case ID_SUPPORT_LIKE_FACEBOOK:
                return R.string.settings_support_like_facebook;

            case ID_SUPPORT_FOLLOW_TWITTER:
                return R.string.settings_support_follow_twitter;

            case ID_SUPPORT_CONTACT_US:
                // This resource name has no settings_ prefix, unlike most titles in this switch.
                return R.string.support_contact_us;

            case ID_SUPPORT_HELP:
                return R.string.settings_support_help;
        }
        return R.string.app_name;
    }

    public type getType() {
        return type;
    }

    /**
     * Row ids, int so the settings screen can switch on them. Each header id is followed by its
     * item ids.
     */
    public static final int ID_GENERAL = 0;
    public static final int ID_GENERAL_THEME = 1;
    public static final int ID_GENERAL_LOCATON = 2;
    public static final int ID_GENERAL_MANUAL = 3;

    public static final int ID_NOTIFICATIONS = 4;
    public static final int ID_NOTIFICATIONS_ENABLE = 5;
    public static final int ID_NOTIFICATIONS_BEFORE_AFTER = 6;
    public static final int ID_NOTIFICATIONS_PRE = 7;
    public static final int ID_NOTIFICATIONS_BATCH = 8;

    /**
     * The ID_OTHER group fills 9 to 16, and the next group starts at 20, so 17 to 19 have no
     * constant and fall to app_name.
     */
    public static final int ID_OTHER = 9;
    public static final int ID_OTHER_CALCULATION = 10;
    public static final int ID_OTHER_ABOUT = 11;
    public static final int ID_OTHER_SHARE = 12;
    public static final int ID_OTHER_RATE = 13;
    public static final int ID_OTHER_FOLLOW = 14;
    public static final int ID_OTHER_SUPPORT = 15;
    public static final int ID_OTHER_CONTACT_US = 16;

    /**
     * From here on each group starts at a multiple of ten with its header (20, 30, 40, 50, 60, 70,
     * 80, 90), leaving room for up to nine items per header.
     */
    public static final int ID_GPS = 20;
    public static final int ID_GPS_AUTO_DETECT = 21;
    public static final int ID_GPS_COUNTRY = 22;
    public static final int ID_GPS_CITY = 23;
    public static final int ID_SEARCH_CITY = 24;

    public static final int ID_PRAYER = 30;
    public static final int ID_PRAYER_CALCULATION_METHOD = 31;
    public static final int ID_PRAYER_JURISTIC_METHOD = 32;
    public static final int ID_PRAYER_MANUAL_CORECTION = 33;
    public static final int ID_PRAYER_HIJRI_CORRECTION = 34;
    public static final int ID_PRAYER_DAYLIGHTING_SAVE_TIME = 35;
    public static final int ID_PRAYER_PRE_NOTIFICATION = 36;
    public static final int ID_PRAYER_PRE_NOTIFICATION_SOUNDS = 37;

    public static final int ID_INTERFACE = 40;
    public static final int ID_INTERFACE_ATHAN_SOUNDS = 41;
    public static final int ID_INTERFACE_ATHAN_WALLPAPERS = 42;
    public static final int ID_INTERFACE_PRAYERS_NOTIFICATION = 43;

    public static final int ID_LANGUAGE = 50;
    public static final int ID_LANGUAGE_DEVICE = 51;

    public static final int ID_PREMIUM = 60;
    public static final int ID_PREMIUM_ADS = 61;

    public static final int ID_SALAT = 70;
    public static final int ID_SALAT_ENABLE = 71;
    public static final int ID_SALAT_AUTOMATIC = 72;
    public static final int ID_SALAT_DURATION = 73;

    public static final int ID_CALLER_ID = 80;
    public static final int ID_CALLER_ID_ENABLE = 81;
    public static final int ID_CALLER_ID_SETTINGS = 82;

    /**
     * Last group; its items run from 91 to 96.
     */
    public static final int ID_SUPPORT = 90;
    public static final int ID_SUPPORT_INTRODUCTION = 91;
    public static final int ID_SUPPORT_SHARE = 92;
    public static final int ID_SUPPORT_LIKE_FACEBOOK = 93;
    public static final int ID_SUPPORT_FOLLOW_TWITTER = 94;
    public static final int ID_SUPPORT_CONTACT_US = 95;
    public static final int ID_SUPPORT_HELP = 96;

    /**
     * Kind of row. The constant names match the enums in the other settings classes, but each enum
     * is a separate type, and values do not convert between them.
     */
    public enum type {
        TYPE_HEADER,
        TYPE_ITEM
    }
}
