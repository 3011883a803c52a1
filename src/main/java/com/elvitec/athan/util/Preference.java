/*
 * Stores the app's settings, detected and chosen location, prayer times, sounds and a few small
 * caches as key-value entries in one private SharedPreferences file, and reads each back with a
 * fixed default. Each setter opens an editor on that file, writes one or a few keys, calls apply
 * and returns the same instance so calls can be chained; each getter reads one key with its
 * default. The prayer_type and prayer_as enums choose among per-prayer keys through switch
 * statements, and getPrayerTimeKey maps every prayer_type to its time key for the
 * today-and-tomorrow pair. Some reads depend on other stored values: the sound and wallpaper
 * defaults follow the auto-detect flag and the stored country, the Hijri day correction follows
 * the online flag, and the today cache and the prayer-time stamp are compared with the current
 * day. Building an instance first runs a one-time reset of the saving-time setting unless its flag
 * is already stored.
 */
package com.elvitec.athan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.AudioManager;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_today;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds only a Context, and every value lives in the shared file. Instances built in different
 * places therefore read and write the same data. Because apply updates the in-memory map before
 * the disk write, a value applied through one instance is visible through another at once. Apart
 * from the default sound names loaded in the constructor, an instance keeps nothing of its own.
 */
public class Preference {

    /**
     * Compared with equalsIgnoreCase against the active stored country in getSongDefault,
     * getSongDefaultName and getWallpaperDefault, so "Morocco" or "MOROCCO" also match. None of
     * the other country and city constants is read in this class.
     */
    public static final String COUNTRY_MOROCCO = "morocco";
    public static final String COUNTRY_LUXEM = "luxem";
    public static final String COUNTRY_BELGIUM = "belgium";
    public static final String COUNTRY_ALGERIA = "Algeria";
    public static final String CITY_LONDON = "london";
    /**
     * Language codes stored by setAppLanguage and switched on by getLocale and getLocaleName.
     * Codes 1 to 11 pick a fixed locale and a fixed display name. Code 0, and any other stored
     * number, falls through to the system locale and the default name. Renumbering a constant
     * changes what settings already on disk mean.
     */
    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_AR = 2;
    public static final int LANGUAGE_DE = 3;
    public static final int LANGUAGE_ES = 4;
    public static final int LANGUAGE_FR = 5;
    public static final int LANGUAGE_IN = 6;
    public static final int LANGUAGE_IT = 7;
    public static final int LANGUAGE_MS = 8;
    public static final int LANGUAGE_NL = 9;
    public static final int LANGUAGE_RU = 10;
    public static final int LANGUAGE_TR = 11;
    /**
     * Stored by setSettingsMetric. getSettingsMetric reads 0, which is METRIC_KM, until a value is
     * written.
     */
    public static final int METRIC_KM = 0;
    public static final int METRIC_MILES = 1;
    /**
     * Stored by setSettingsTemperatureUnit. The getter reads 0, which is TEMPERATURE_UNIT_C, until
     * a value is written.
     */
    public static final int TEMPERATURE_UNIT_C = 0;
    public static final int TEMPERATURE_UNIT_K = 1;
    public static final int TEMPERATURE_UNIT_F = 2;
    /**
     * Stored by setSettingsTextSize. The getter reads TEXT_SIZE_NORMAL, which is 1, until a value
     * is written, so an unset size is not the smallest one.
     */
    public static final int TEXT_SIZE_SMALL = 0;
    public static final int TEXT_SIZE_NORMAL = 1;
    public static final int TEXT_SIZE_LARGE = 2;
    public static final int TEXT_SIZE_HUGE = 3;
    /**
     * Returned by getUserLat, getUserLon, getUserManualLat and getUserManualLon when their key is
     * absent, and so also by getUserLatLng. A caller can tell "not set" from a real coordinate
     * only by comparing with this exact float, not with 0. A coordinate stored as exactly this
     * value reads the same as no coordinate.
     */
    public static final float pref_lat_lon_null = 0.001f;

    // prefs file
    private final String pref_file = "preference.dat";

    /**
     * The string values below are the keys on disk, and readers look them up by that text, not by
     * the field name. Changing a value's text makes its reader fall back to the default and leaves
     * the old entry unread. Several values differ from their field names; the text is what counts.
     */
    private final String pref_view_splash = "pref_view_splash";
    private final String pref_last_check_update = "pref_last_check_update";
    private final String pref_view_caller_id = "pref_view_caller_id";
    /**
     * Stored under a key text unlike the field name. setCallerIdisActivated and
     * getCallerIdisActivated both use this text.
     */
    private final String pref_caller_id_activated = "CalldoradoIsActivated";
    private final String pref_view_caller_id_toggle = "pref_view_caller_id_toggle";
    private final String pref_promo_view = "pref_promo_view";
    private final String pref_lang = "pref_lang";
    private final String pref_toolbar_color = "pref_toolbar_color";
    /**
     * The key text reads "pref_ads_remove" though the field is spelled differently. Only
     * setAdsRemove uses this key.
     */
    private final String pref_asd_remove = "pref_ads_remove";
    /**
     * Holds the small counter kept by setAdsShow and isAdsShow, which wraps to 0 when it reaches
     * 4.
     */
    private final String pref_ads_show = "pref_ads_show_int";
    private final String pref_app_wallpapper = "pref_app_wallpapper";
    private final String pref_hadith_of_the_day = "pref_hadith_of_the_day";
    /**
     * Prefix for keys kept per date. setHadithOfTheDayNom and getHadithOfTheDayNom append the
     * caller's date text, so one entry exists for each distinct date string. The Ramadan prefix
     * below works the same way.
     */
    private final String pref_hadith_of_the_day_nom = "pref_hadith_of_the_day_nom";
    private final String pref_ramadan_hadith_of_the_day_nom = "pref_ramadan_hadith_of_the_day_nom";

    // location
    private final String pref_user_lat = "pref_user_lat";
    /**
     * Detected and manually chosen locations are kept in two parallel sets of keys. isAutoDetect
     * decides which country getSongDefault, getSongDefaultName and getWallpaperDefault consult.
     * Neither set is copied into the other here.
     */
    private final String pref_user_lon = "pref_user_lon";
    private final String pref_user_country = "pref_user_country";
    private final String pref_user_city = "pref_user_city";
    private final String pref_user_auto_detect = "pref_user_auto_detect";
    /**
     * Auto-detect time is kept as text, and getAutoDetectTime returns "0" when it is unset.
     */
    private final String pref_user_auto_detect_time = "pref_user_auto_detect_time";
    /**
     * Written by the manual setters and by setUserManualLocation. These keys keep their values
     * while auto-detect is on.
     */
    private final String pref_user_manual_lat = "pref_user_manual_lat";
    private final String pref_user_manual_lon = "pref_user_manual_lon";
    private final String pref_user_manual_country = "pref_user_manual_country";
    private final String pref_user_manual_city = "pref_user_manual_city";
    /**
     * Both country codes are written only through setUserLocation and setUserManualLocation,
     * together with country and city. Each reads as "" when unset.
     */
    private final String pref_user_country_code = "pref_user_country_code";
    private final String pref_user_manual_country_code = "pref_user_manual_country_code";

    // weather
    private final String pref_weather_temp = "pref_weather_temp";
    /**
     * Weather description and icon read back as "" when unset. The temperature key above is
     * written by setWeatherTemp.
     */
    private final String pref_weather_description = "pref_weather_description";
    private final String pref_weather_icon = "pref_weather_icon";

    // Settings
    private final String pref_setting_calculation_method = "pref_setting_calculation_method1";
    /**
     * setSettingsCalculationMethod writes all of these calculation keys in one editor. The method
     * and fa keys end in "1" in their stored text, and that text is what readers look up.
     */
    private final String pref_setting_calc_method_fa = "pref_setting_calc_method_fa1";
    private final String pref_setting_calc_method_is_type = "pref_setting_calc_method_is_type";
    private final String pref_setting_calc_method_is = "pref_setting_calc_method_is";
    /**
     * Six integer adjustments, one per prayer. They are written only together with the method, and
     * read only as a group.
     */
    private final String pref_setting_calc_method_manualAdjustmentFajr = "pref_setting_calc_method_manualAdjustmentFajr";
    private final String pref_setting_calc_method_manualAdjustmentSunrise = "pref_setting_calc_method_manualAdjustmentSunrise";
    private final String pref_setting_calc_method_manualAdjustmentDhuhr = "pref_setting_calc_method_manualAdjustmentDhuhr";
    private final String pref_setting_calc_method_manualAdjustmentAsr = "pref_setting_calc_method_manualAdjustmentAsr";
    private final String pref_setting_calc_method_manualAdjustmentMaghrib = "pref_setting_calc_method_manualAdjustmentMaghrib";
    private final String pref_setting_calc_method_manualAdjustmentIsha = "pref_setting_calc_method_manualAdjustmentIsha";

    /**
     * Juristic method stored as an int; it reads 0 until set.
     */
    private final String pref_setting_juristic_method = "pref_setting_juristic_method";

    /**
     * Per-prayer minute offsets, each with its own getter and setter. getOffsetPrayer and
     * setOffsetPrayer route a prayer_type to these same six keys.
     */
    private final String pref_setting_prayer_fajr = "pref_setting_prayer_fajr";
    private final String pref_setting_prayer_shuruk = "pref_setting_prayer_shuruk";
    private final String pref_setting_prayer_dhuhr = "pref_setting_prayer_dhuhr";
    private final String pref_setting_prayer_asr = "pref_setting_prayer_asr";
    private final String pref_setting_prayer_maghrib = "pref_setting_prayer_maghrib";
    private final String pref_setting_prayer_isha = "pref_setting_prayer_isha";

    /**
     * The key text uses "settings" in the plural. The constructor's one-time reset writes 0 here.
     */
    private final String pref_setting_saving_time = "pref_settings_saving_time";
    /**
     * Manual Hijri day correction. getSettingsHadithCorrection returns it only while the online
     * flag below is false.
     */
    private final String pref_setting_hadith_correction = "pref_setting_hadith_correction";
    private final String pref_setting_hijri_display = "pref_setting_hijri_display";
    private final String pref_setting_hadith = "pref_setting_hadith";
    private final String pref_setting_picture_of_the_day = "pref_setting_picture_of_the_day";
    private final String pref_settings_widget_background = "pref_settings_widget_background";
    private final String pref_setting_temperature_unit = "pref_setting_temperature_unit";
    private final String pref_setting_text_size = "pref_setting_text_size";
    private final String pref_setting_metric = "pref_setting_metric";
    private final String pref_settings_pre_notification = "pref_settings_pre_notification";
    private final String pref_setting_adjust_high_lats = "pref_setting_adjust_high_lats";
    /**
     * The online flag and the day count received from the server. With the flag true,
     * getSettingsHadithCorrection and isSettingsHadithCorrectionEnable use the days key instead of
     * the manual one.
     */
    private final String pref_setting_hadith_correction_online = "pref_setting_hadith_correction_online";
    private final String pref_setting_hadith_correction_online_days = "pref_setting_hadith_correction_online_days";
    private final String pref_setting_theme = "pref_setting_theme";
    private final String pref_notifications = "pref_notifications";
    private final String pref_notifications_pre = "pref_notifications_pre";
    private final String pref_notifications_before_after = "pref_notifications_before_after";
    private final String pref_channel_sound = "pref_channel_sound";
    /**
     * Prefix for one counter per tasbeeh type. The int type is appended, so type 2 is kept under
     * "pref_tasbeeh_count_clk_2".
     */
    private final String pref_tasbeeh_count_clk = "pref_tasbeeh_count_clk_";
    /**
     * The today cache as JSON, and the day stamp it was written on. getToday returns nothing
     * unless the stamp equals the current day.
     */
    private final String pref_today = "pref_today";
    private final String pref_today_date = "pref_today_date";

    // App
    private final String pref_prayer_fajr = "pref_prayer_fajr";
    /**
     * On/off flags for setPrayer and isPrayer. Only the six prayers have one; the jamat ids have
     * none.
     */
    private final String pref_prayer_shuruk = "pref_prayer_shuruk";
    private final String pref_prayer_dhuhr = "pref_prayer_dhuhr";
    private final String pref_prayer_asr = "pref_prayer_asr";
    private final String pref_prayer_maghrib = "pref_prayer_maghrib";
    private final String pref_prayer_isha = "pref_prayer_isha";

    /**
     * Main sound resource per prayer, read by getSound with ID_SOUND_RES. An unset one falls back
     * to getSongDefault, which depends on the country.
     */
    private final String pref_sound_res_fajr = "pref_sound_res_fajr";
    private final String pref_sound_res_shuruk = "pref_sound_res_shuruk";
    private final String pref_sound_res_dhuhr = "pref_sound_res_dhuhr";
    private final String pref_sound_res_asr = "pref_sound_res_asr";
    private final String pref_sound_res_maghrib = "pref_sound_res_maghrib";
    private final String pref_sound_res_isha = "pref_sound_res_isha";

    /**
     * Display names of the main sounds. An unset one falls back to getSongDefaultName.
     */
    private final String pref_sound_name_fajr = "pref_sound_name_fajr";
    private final String pref_sound_name_shuruk = "pref_sound_name_shuruk";
    private final String pref_sound_name_dhuhr = "pref_sound_name_dhuhr";
    private final String pref_sound_name_asr = "pref_sound_name_asr";
    private final String pref_sound_name_maghrib = "pref_sound_name_maghrib";
    private final String pref_sound_name_isha = "pref_sound_name_isha";

    /**
     * Pre-notification sound resource per prayer. An unset one falls back to
     * pref_pre_sound_default, whatever the country.
     */
    private final String pref_pre_sound_res_fajr = "pref_pre_sound_res_fajr";
    private final String pref_pre_sound_res_shuruk = "pref_pre_sound_res_shuruk";
    private final String pref_pre_sound_res_dhuhr = "pref_pre_sound_res_dhuhr";
    private final String pref_pre_sound_res_asr = "pref_pre_sound_res_asr";
    private final String pref_pre_sound_res_maghrib = "pref_pre_sound_res_maghrib";
    private final String pref_pre_sound_res_isha = "pref_pre_sound_res_isha";

    /**
     * Display names of the pre-notification sounds. An unset one falls back to
     * pref_pre_sound_name_default.
     */
    private final String pref_pre_sound_name_fajr = "pref_pre_sound_name_fajr";
    private final String pref_pre_sound_name_shuruk = "pref_pre_sound_name_shuruk";
    private final String pref_pre_sound_name_dhuhr = "pref_pre_sound_name_dhuhr";
    private final String pref_pre_sound_name_asr = "pref_pre_sound_name_asr";
    private final String pref_pre_sound_name_maghrib = "pref_pre_sound_name_maghrib";
    private final String pref_pre_sound_name_isha = "pref_pre_sound_name_isha";

    /**
     * Day stamp in yyyyMMdd form, rewritten by every setPrayerTime call and compared by
     * isPrayerTimeUpdateToday.
     */
    private final String pref_prayer_time_update = "pref_prayer_time_update";
    /**
     * Today's time text for each prayer. Tomorrow's value sits under the same text with the
     * tomorrow suffix appended.
     */
    private final String pref_prayer_time_fajr = "pref_prayer_time_fajr";
    private final String pref_prayer_time_shuruk = "pref_prayer_time_shuruk";
    private final String pref_prayer_time_dhuhr = "pref_prayer_time_dhuhr";
    private final String pref_prayer_time_asr = "pref_prayer_time_asr";
    private final String pref_prayer_time_maghrib = "pref_prayer_time_maghrib";
    private final String pref_prayer_time_isha = "pref_prayer_time_isha";

    /**
     * Jamat time per prayer. An empty string passed to setPrayerTime removes the entry instead of
     * storing "", so the time reads back as "00:00".
     */
    private final String pref_prayer_time_fajr_jamat = "pref_prayer_time_fajr_jamat";
    private final String pref_prayer_time_shuruk_jamat = "pref_prayer_time_shuruk_jamat";
    private final String pref_prayer_time_dhuhr_jamat = "pref_prayer_time_dhuhr_jamat";
    private final String pref_prayer_time_asr_jamat = "pref_prayer_time_asr_jamat";
    private final String pref_prayer_time_maghrib_jamat = "pref_prayer_time_maghrib_jamat";
    private final String pref_prayer_time_isha_jamat = "pref_prayer_time_isha_jamat";
    /**
     * Tomorrow's times are kept under the today key plus this suffix.
     */
    private final String pref_tomorrow = "_tomorrow";

    /**
     * Prefix for per-name "no thanks" flags; the caller's name is appended.
     */
    private final String pref_promo_no_thanks = "pref_promo_no_thanks_";

    /**
     * Salat mode keys: the enable flag, the ringer mode saved with it, the automatic minutes and
     * the duration.
     */
    private final String pref_salat_enable = "pref_salat_enable";
    private final String pref_salat_user_silen_mode = "pref_salat_user_silen_mode";
    private final String pref_salat_auto_min = "pref_salat_auto_min";
    private final String pref_salat_duration = "pref_salat_duration";

    /**
     * Flag key for the constructor's one-time reset. Once it holds true, the reset does not run
     * again for this file.
     */
    private final String pref_drop_saving_time = "pref_drop_saving_time_11_11_16";

    /**
     * Sound resource returned by getSongDefault when the active country is not Morocco. getSound
     * also returns it for an unset ID_SOUND_RES in that case.
     */
    public final String pref_sound_default = "al_affassi_full";
    /**
     * Pre-notification sound resource used for every prayer and every country when none is stored.
     */
    public final String pref_pre_sound_default = "notify_input";

    /**
     * Filled from string resources in the constructor. They are in the language of the Context's
     * resources at construction time, and being final they keep that value for the life of the
     * instance.
     */
    public final String pref_sound_name_default;
    public final String pref_pre_sound_name_default;

    /**
     * Sound resource and name used by getSongDefault and getSongDefaultName when the active
     * country matches COUNTRY_MOROCCO.
     */
    public final String pref_sound_default_morocco = "athan_maroc_full";
    public final String pref_sound_name_default_morocco;

    /**
     * The first six constants are the prayer times themselves and the last six are their jamat
     * times. setPrayerTime, getPrayerTime, getPrayerTimeTomorrow and getPrayerTimeKey handle all
     * twelve. setPrayer, isPrayer, setSound, getSound and the offset methods handle only the first
     * six and fall through for the rest.
     */
    public enum prayer_type {
        ID_FAJR,
        ID_SUNRISE,
        ID_DHUDHR,
        ID_ASR,
        ID_MAGHRIB,
        ID_ISHA,
        ID_FAJR_JAMAT,
        ID_SUNRISE_JAMAT,
        ID_DHUDHR_JAMAT,
        ID_ASR_JAMAT,
        ID_MAGHRIB_JAMAT,
        ID_ISHA_JAMAT
    }

    /**
     * Selects one of four sound slots per prayer: the main sound resource, its display name, the
     * pre-notification resource and its display name.
     */
    public enum prayer_as {
        ID_SOUND_NAME,
        ID_SOUND_RES,
        ID_PRE_SOUND_NAME,
        ID_PRE_SOUND_RES
    }

    /**
     * Used for every file access and every string resource. The Context passed in is kept for the
     * life of the instance.
     */
    private Context context;


    /**
     * First reads the three default sound names, then runs the saving-time reset unless its flag
     * is stored. The reset writes to the same file that every other method uses.
     */
    public Preference(Context context) {
        this.context = context;

        // Resolved against the Context's resources now. The Moroccan name is loaded whatever the
        // current country, because getSongDefaultName checks the country again on every call.
        pref_sound_name_default = context.getString(R.string.sound_al_affassi);
        pref_pre_sound_name_default = context.getString(R.string.sound_input);
        pref_sound_name_default_morocco = context.getString(R.string.sound_morocco);

        // The flag is read from the file, so later instances skip the reset. Without this check,
        // every construction would set the saving time back to 0.
        if (!isDropSaveTime11_11_16())
            dropSaveTime11_11_16();
    }

    /**
     * Takes the detected country when auto-detect is on and the manual country when it is off. A
     * case-insensitive match with Morocco gives the Moroccan sound, and anything else gives the
     * general one. With no country stored the value is "", which matches nothing and gives the
     * general sound.
     */
    public String getSongDefault() {
        String country;
        if (isAutoDetect()) {
            country = getUserCountry();
        } else {
            country = getUserManualCountry();
        }
        if (country.equalsIgnoreCase(Preference.COUNTRY_MOROCCO))
            return pref_sound_default_morocco;

        return pref_sound_default;
    }

    /**
     * Makes the same country choice as getSongDefault but returns the display name. The two must
     * stay in step so that a default resource and its shown name agree.
     */
    public String getSongDefaultName() {
        String country;
        if (isAutoDetect()) {
            country = getUserCountry();
        } else {
            country = getUserManualCountry();
        }
        if (country.equalsIgnoreCase(Preference.COUNTRY_MOROCCO))
            return pref_sound_name_default_morocco;

        return pref_sound_name_default;
    }

    public boolean getAdsRemove() {
        return true;
    }

    /**
     * The pattern shared by the setters: open the file, write, apply. apply changes the in-memory
     * values at once and writes to disk in the background, so a getter called right after sees the
     * new value. Returning this allows chains such as setViewSplash(true).setCallerId(false).
     */
    public Preference setViewSplash(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(pref_view_splash, value);
        editor.apply();

        return this;
    }

    /**
     * Reads false until setViewSplash stores a value.
     */
    public boolean getViewSplash() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_view_splash, false);
    }

    public Preference setCallerId(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_view_caller_id, value);
        editor.apply();

        return this;
    }

    /**
     * False until set. The caller-id flags around it are independent keys with the same false
     * default.
     */
    public boolean getCallerId() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_view_caller_id, false);
    }

    /**
     * Writes the key whose text differs from the field name; getCallerIdisActivated reads the same
     * text.
     */
    public Preference setCallerIdisActivated(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_caller_id_activated, value);
        editor.apply();

        return this;
    }

    public boolean getCallerIdisActivated() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_caller_id_activated, false);
    }

    public Preference setCallerIdToogle(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_view_caller_id_toggle, value);
        editor.apply();

        return this;
    }

    public boolean getCallerIdToogle() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_view_caller_id_toggle, false);
    }

    /**
     * Only the six non-jamat ids have a key. A jamat id hits the default branch and writes
     * nothing, and the empty edit is still applied.
     */
    public Preference setPrayer(prayer_type id, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        switch (id) {
            case ID_FAJR:
                editor.putBoolean(pref_prayer_fajr, value);
                break;
            case ID_DHUDHR:
                editor.putBoolean(pref_prayer_dhuhr, value);
                break;
            case ID_ASR:
                editor.putBoolean(pref_prayer_asr, value);
                break;
            case ID_MAGHRIB:
                editor.putBoolean(pref_prayer_maghrib, value);
                break;
            case ID_ISHA:
                editor.putBoolean(pref_prayer_isha, value);
                break;
            case ID_SUNRISE:
                editor.putBoolean(pref_prayer_shuruk, value);
                break;
            default:
                break;
        }
        editor.apply();

        return this;
    }

    /**
     * Starts at true, so a jamat id, which has no key, reports enabled. Each of Fajr, Dhuhr, Asr,
     * Maghrib and Isha also defaults to true when unset.
     */
    public boolean isPrayer(prayer_type id) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        boolean value = true;
        switch (id) {
            case ID_FAJR:
                value = sp.getBoolean(pref_prayer_fajr, true);
                break;
            case ID_DHUDHR:
                value = sp.getBoolean(pref_prayer_dhuhr, true);
                break;
            case ID_ASR:
                value = sp.getBoolean(pref_prayer_asr, true);
                break;
            case ID_MAGHRIB:
                value = sp.getBoolean(pref_prayer_maghrib, true);
                break;
            case ID_ISHA:
                value = sp.getBoolean(pref_prayer_isha, true);
                break;
            case ID_SUNRISE:
                // Sunrise alone defaults to false, so it stays off until a value is stored.
                value = sp.getBoolean(pref_prayer_shuruk, false);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Writes one time and the day stamp in the same edit, so the two land together. For the six
     * prayers the time text is stored as given.
     */
    public Preference setPrayerTime(prayer_type id, String time) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        switch (id) {
            case ID_FAJR:
                editor.putString(pref_prayer_time_fajr, time);
                break;
            case ID_DHUDHR:
                editor.putString(pref_prayer_time_dhuhr, time);
                break;
            case ID_ASR:
                editor.putString(pref_prayer_time_asr, time);
                break;
            case ID_MAGHRIB:
                editor.putString(pref_prayer_time_maghrib, time);
                break;
            case ID_ISHA:
                editor.putString(pref_prayer_time_isha, time);
                break;
            case ID_SUNRISE:
                editor.putString(pref_prayer_time_shuruk, time);
                break;
            case ID_FAJR_JAMAT:
                // For jamat ids an empty string becomes null, and putString with null removes the
                // key, so getPrayerTime then returns its "00:00" default. A null time removes the
                // key the same way for all twelve ids.
                editor.putString(pref_prayer_time_fajr_jamat, time != null && time.length() == 0 ? null : time);
                break;
            case ID_DHUDHR_JAMAT:
                editor.putString(pref_prayer_time_dhuhr_jamat, time != null && time.length() == 0 ? null : time);
                break;
            case ID_ASR_JAMAT:
                editor.putString(pref_prayer_time_asr_jamat, time != null && time.length() == 0 ? null : time);
                break;
            case ID_MAGHRIB_JAMAT:
                editor.putString(pref_prayer_time_maghrib_jamat, time != null && time.length() == 0 ? null : time);
                break;
            case ID_ISHA_JAMAT:
                editor.putString(pref_prayer_time_isha_jamat, time != null && time.length() == 0 ? null : time);
                break;
            case ID_SUNRISE_JAMAT:
                editor.putString(pref_prayer_time_shuruk_jamat, time != null && time.length() == 0 ? null : time);
                break;
            default:
                break;
        }
        // Written on every call. After one prayer's time is stored, the stamp already reads as
        // today, even if the other times were not updated.
        editor.putString(pref_prayer_time_update, new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime())); // update date with Time
        editor.apply();

        return this;
    }

    /**
     * True when the last setPrayerTime call happened on the current device day. Both sides use the
     * same pattern and the English locale, so the digits compare as plain text.
     */
    public boolean isPrayerTimeUpdateToday() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        String lastUpdate = sp.getString(pref_prayer_time_update, "");
        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        // An unset stamp reads "", which never equals an eight-digit day, so a fresh file reports
        // false.
        return lastUpdate.equals(currentDate);
    }

    /**
     * Each id has its own key, and a missing key gives "00:00". A stored "" for a non-jamat id
     * comes back as "", unlike getPrayerTimeTomorrow, which turns "" into "00:00".
     */
    public String getPrayerTime(prayer_type id) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        String time = "00:00";
        switch (id) {
            case ID_FAJR:
                time = sp.getString(pref_prayer_time_fajr, "00:00");
                break;
            case ID_DHUDHR:
                time = sp.getString(pref_prayer_time_dhuhr, "00:00");
                break;
            case ID_ASR:
                time = sp.getString(pref_prayer_time_asr, "00:00");
                break;
            case ID_MAGHRIB:
                time = sp.getString(pref_prayer_time_maghrib, "00:00");
                break;
            case ID_ISHA:
                time = sp.getString(pref_prayer_time_isha, "00:00");
                break;
            case ID_SUNRISE:
                time = sp.getString(pref_prayer_time_shuruk, "00:00");
                break;
            case ID_FAJR_JAMAT:
                time = sp.getString(pref_prayer_time_fajr_jamat, "00:00");
                break;
            case ID_DHUDHR_JAMAT:
                time = sp.getString(pref_prayer_time_dhuhr_jamat, "00:00");
                break;
            case ID_ASR_JAMAT:
                time = sp.getString(pref_prayer_time_asr_jamat, "00:00");
                break;
            case ID_MAGHRIB_JAMAT:
                time = sp.getString(pref_prayer_time_maghrib_jamat, "00:00");
                break;
            case ID_ISHA_JAMAT:
                time = sp.getString(pref_prayer_time_isha_jamat, "00:00");
                break;
            case ID_SUNRISE_JAMAT:
                time = sp.getString(pref_prayer_time_shuruk_jamat, "00:00");
                break;
        }

        return time;
    }

    /**
     * Writes one of the four slots for one prayer. Jamat ids have no sound keys and write nothing.
     * A null value removes the slot, after which getSound returns that slot's default.
     */
    public Preference setSound(prayer_type id, prayer_as as, String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        switch (id) {
            case ID_FAJR:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_fajr, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_fajr, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_fajr, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_fajr, value);
                        break;
                }
                break;
            case ID_DHUDHR:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_dhuhr, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_dhuhr, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_dhuhr, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_dhuhr, value);
                        break;
                }
                break;
            case ID_ASR:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_asr, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_asr, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_asr, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_asr, value);
                        break;
                }
                break;
            case ID_MAGHRIB:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_maghrib, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_maghrib, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_maghrib, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_maghrib, value);
                        break;
                }
                break;
            case ID_ISHA:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_isha, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_isha, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_isha, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_isha, value);
                        break;
                }
                break;
            case ID_SUNRISE:
                switch (as) {
                    case ID_SOUND_RES:
                        editor.putString(pref_sound_res_shuruk, value);
                        break;
                    case ID_PRE_SOUND_RES:
                        editor.putString(pref_pre_sound_res_shuruk, value);
                        break;
                    case ID_PRE_SOUND_NAME:
                        editor.putString(pref_pre_sound_name_shuruk, value);
                        break;
                    case ID_SOUND_NAME:
                        editor.putString(pref_sound_name_shuruk, value);
                        break;
                }
                break;
            default:
                break;
        }

        editor.apply();

        return this;
    }

    /**
     * Each slot has its own fallback. The main resource and name follow the country through
     * getSongDefault and getSongDefaultName, evaluated on every read. The pre-notification slots
     * use fixed defaults.
     */
    public String getSound(prayer_type type, prayer_as as) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        String sound = "";

        switch (type) {
            case ID_FAJR:
                switch (as) {
                    case ID_SOUND_RES:
                        // The default is computed at read time. Changing the country or the
                        // auto-detect flag therefore changes the result for every prayer whose
                        // slot was never stored, and leaves stored slots alone.
                        return sp.getString(pref_sound_res_fajr, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_fajr, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_fajr, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_fajr, pref_pre_sound_name_default);
                }
                break;
            case ID_SUNRISE:
                switch (as) {
                    case ID_SOUND_RES:
                        return sp.getString(pref_sound_res_shuruk, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_shuruk, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_shuruk, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_shuruk, pref_pre_sound_name_default);
                }
                break;
            case ID_DHUDHR:
                switch (as) {
                    case ID_SOUND_RES:
                        return sp.getString(pref_sound_res_dhuhr, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_dhuhr, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_dhuhr, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_dhuhr, pref_pre_sound_name_default);
                }
                break;
            case ID_ASR:
                switch (as) {
                    case ID_SOUND_RES:
                        return sp.getString(pref_sound_res_asr, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_asr, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_asr, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_asr, pref_pre_sound_name_default);
                }
                break;
            case ID_MAGHRIB:
                switch (as) {
                    case ID_SOUND_RES:
                        return sp.getString(pref_sound_res_maghrib, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_maghrib, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_maghrib, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_maghrib, pref_pre_sound_name_default);
                }
                break;
            case ID_ISHA:
                switch (as) {
                    case ID_SOUND_RES:
                        return sp.getString(pref_sound_res_isha, getSongDefault());
                    case ID_SOUND_NAME:
                        return sp.getString(pref_sound_name_isha, getSongDefaultName());
                    case ID_PRE_SOUND_RES:
                        return sp.getString(pref_pre_sound_res_isha, pref_pre_sound_default);
                    case ID_PRE_SOUND_NAME:
                        return sp.getString(pref_pre_sound_name_isha, pref_pre_sound_name_default);
                }
                break;
        }

        // Reached only by the jamat ids, which return "" instead of a sound.
        return sound;
    }

    /**
     * Coordinates are kept as floats. A double supplied elsewhere loses precision when narrowed,
     * as worked out in setUserLatLng.
     */
    public Preference setUserLat(float lat) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putFloat(pref_user_lat, lat);
        editor.apply();

        return this;
    }

    /**
     * Reads pref_lat_lon_null when unset. A stored 0 is returned as 0, a real coordinate.
     */
    public float getUserLat() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getFloat(pref_user_lat, pref_lat_lon_null);
    }

    public Preference setUserLon(float lon) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putFloat(pref_user_lon, lon);
        editor.apply();

        return this;
    }

    public float getUserLon() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getFloat(pref_user_lon, pref_lat_lon_null);
    }

    public Preference setUserManualLat(float lat) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putFloat(pref_user_manual_lat, lat);
        editor.apply();

        return this;
    }

    public float getUserManualLat() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getFloat(pref_user_manual_lat, pref_lat_lon_null);
    }

    public Preference setUserManualLon(float lon) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putFloat(pref_user_manual_lon, lon);
        editor.apply();

        return this;
    }

    public float getUserManualLon() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getFloat(pref_user_manual_lon, pref_lat_lon_null);
    }

    /**
     * Detected country as text. When auto-detect is on, this value decides the Moroccan defaults.
     */
    public Preference setUserCountry(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_user_country, value);
        editor.apply();

        return this;
    }

    /**
     * Reads "" when unset, and "" never matches COUNTRY_MOROCCO.
     */
    public String getUserCountry() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_user_country, "");
    }

    public Preference setUserCity(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_user_city, value);
        editor.apply();

        return this;
    }

    public String getUserCity() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_user_city, "");
    }

    /**
     * Manual country. It is consulted for the defaults only while isAutoDetect is false.
     */
    public Preference setUserManualCountry(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_user_manual_country, value);
        editor.apply();

        return this;
    }

    public String getUserManualCountry() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_user_manual_country, "");
    }

    public Preference setUserManualCity(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_user_manual_city, value);
        editor.apply();

        return this;
    }

    public String getUserManualCity() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_user_manual_city, "");
    }

    public int getWeatherTemp() {
        return Integer.MAX_VALUE;
    }

    public Preference setWeatherTemp(int value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_weather_temp, value);
        editor.apply();

        return this;
    }

    /**
     * Reads "" when unset.
     */
    public String getWeatherDescription() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_weather_description, "");
    }

    public Preference setWeatherDescription(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_weather_description, value);
        editor.apply();

        return this;
    }

    public String getWeatherIcon() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_weather_icon, "");
    }

    public Preference setWeatherIcon(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_weather_icon, value);
        editor.apply();

        return this;
    }

    /**
     * Storing false switches the country used by the sound and wallpaper defaults to the manual
     * one from the next read.
     */
    public Preference setAutoDetect(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_user_auto_detect, value);
        editor.apply();

        return this;
    }

    /**
     * True until set, so a fresh file uses the detected country.
     */
    public boolean isAutoDetect() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_user_auto_detect, true);
    }

    /**
     * Stored as text in whatever format callers pass; the getter returns "0" when unset.
     */
    public Preference setAutoDetectTime(String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_user_auto_detect_time, value);
        editor.apply();

        return this;
    }

    public String getAutoDetectTime() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_user_auto_detect_time, "0");
    }

    /**
     * All ten values go into one editor and one apply, so the method id, the angle values and the
     * adjustments change in memory together.
     */
    public Preference setSettingsCalculationMethod(int method, float fa, int isType, float is,
                                                   int manualAdjustmentFajr, int manualAdjustmentSunrise, int manualAdjustmentDhuhr,
                                                   int manualAdjustmentAsr, int manualAdjustmentMaghrib, int manualAdjustmentIsha) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_calculation_method, method);
        editor.putFloat(pref_setting_calc_method_fa, fa);
        editor.putInt(pref_setting_calc_method_is_type, isType);
        editor.putFloat(pref_setting_calc_method_is, is);
        editor.putInt(pref_setting_calc_method_manualAdjustmentFajr, manualAdjustmentFajr);
        editor.putInt(pref_setting_calc_method_manualAdjustmentSunrise, manualAdjustmentSunrise);
        editor.putInt(pref_setting_calc_method_manualAdjustmentDhuhr, manualAdjustmentDhuhr);
        editor.putInt(pref_setting_calc_method_manualAdjustmentAsr, manualAdjustmentAsr);
        editor.putInt(pref_setting_calc_method_manualAdjustmentMaghrib, manualAdjustmentMaghrib);
        editor.putInt(pref_setting_calc_method_manualAdjustmentIsha, manualAdjustmentIsha);
        editor.apply();

        return this;
    }

    /**
     * Positions are fixed. Index 0 is fa, 1 is the maghrib selector (always 1, minutes after
     * sunset) and 2 its value (always 0 minutes), 3 is isType, 4 is is, and 5 to 10 are the manual
     * adjustments for fajr, sunrise, dhuhr, asr, maghrib and isha. Reordering shifts every reader's
     * index. The method id is not in the array; read it through getSettingsCalculationMethodId.
     * Unset fields read as 0 here, unlike the -1 check in isSettingsCalculationMethod.
     */
    public double[] getSettingsCalculationMethod() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        // Each int and float widens to double. A stored float such as 17.7f comes back as
        // 17.700000762939453, because what was stored is the nearest float.
        return new double[]{sp.getFloat(pref_setting_calc_method_fa, 0.0f),
                1,
                0,
                sp.getInt(pref_setting_calc_method_is_type, 0),
                sp.getFloat(pref_setting_calc_method_is, 0.0f),
                sp.getInt(pref_setting_calc_method_manualAdjustmentFajr, 0),
                sp.getInt(pref_setting_calc_method_manualAdjustmentSunrise, 0),
                sp.getInt(pref_setting_calc_method_manualAdjustmentDhuhr, 0),
                sp.getInt(pref_setting_calc_method_manualAdjustmentAsr, 0),
                sp.getInt(pref_setting_calc_method_manualAdjustmentMaghrib, 0),
                sp.getInt(pref_setting_calc_method_manualAdjustmentIsha, 0)};
    }

    /**
     * Reads -1 when nothing was stored. Any other value was written by
     * setSettingsCalculationMethod.
     */
    public int getSettingsCalculationMethodId() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_calculation_method, -1);
    }

    /**
     * True only when both fa and isType were stored. A write through setSettingsCalculationMethod
     * with fa of -1 or isType of -1 also reads as not set.
     */
    public boolean isSettingsCalculationMethod() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        float fa = sp.getFloat(pref_setting_calc_method_fa, -1);
        int isType = sp.getInt(pref_setting_calc_method_is_type, -1);

        // The exact float comparison works because -1 is stored and read back as an exact float.
        return fa != -1.0f && isType != -1;
    }

    public Preference setSettingsJuristicMethod(int method) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_juristic_method, method);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 until set.
     */
    public int getSettingsJuristicMethod() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_juristic_method, 0);
    }

    /**
     * Minutes stored as given, negative values included.
     */
    public Preference setSettingsPrayerFajr(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_fajr, minutes);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 minutes until set, the same default as the other five offset getters.
     */
    public int getSettingsPrayerFajr() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_fajr, 0);
    }

    public Preference setSettingsPrayerShuruk(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_shuruk, minutes);
        editor.apply();

        return this;
    }

    public int getSettingsPrayerShuruk() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_shuruk, 0);
    }

    public Preference setSettingsPrayerDhuhr(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_dhuhr, minutes);
        editor.apply();

        return this;
    }

    public int getSettingsPrayerDhuhr() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_dhuhr, 0);
    }

    public Preference setSettingsPrayerAsr(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_asr, minutes);
        editor.apply();

        return this;
    }

    public int getSettingsPrayerAsr() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_asr, 0);
    }

    public Preference setSettingsPrayerMaghrib(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_maghrib, minutes);
        editor.apply();

        return this;
    }

    public int getSettingsPrayerMaghrib() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_maghrib, 0);
    }

    public Preference setSettingsPrayerIsha(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_prayer_isha, minutes);
        editor.apply();

        return this;
    }

    public int getSettingsPrayerIsha() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_prayer_isha, 0);
    }

    /**
     * Minutes. The constructor's one-time reset writes 0 through this setter.
     */
    public Preference setSettingsSavingTime(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_saving_time, minutes);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 when unset.
     */
    public int getSettingsSavingTime() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_saving_time, 0);
    }

    /**
     * Writes the manual day count. getSettingsHadithCorrection returns it only while
     * isSettingsHadithCorrectionOnline is false, and getSettingsHadithCorrectionManualOnly reads
     * it in every case.
     */
    public Preference setSettingsHadithCorrection(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_hadith_correction, minutes);
        editor.apply();

        return this;
    }

    /**
     * The day correction in effect: the server's days while online correction is on, else the
     * manual days.
     */
    public int getSettingsHadithCorrection() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        // Example: with online on, server days 1 and manual -1, the result is 1. With online off,
        // the same stored values give -1.
        if (isSettingsHadithCorrectionOnline())
            return sp.getInt(pref_setting_hadith_correction_online_days, 0);
        return sp.getInt(pref_setting_hadith_correction, 0);
    }

    public Preference setSettingsHijriDisplay(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_setting_hijri_display, value);
        editor.apply();

        return this;
    }

    /**
     * True until set.
     */
    public boolean isSettingsHijriDisplay() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_setting_hijri_display, true);
    }

    public Preference setSettingsHadith(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_setting_hadith, value);
        editor.apply();

        return this;
    }

    /**
     * True until set.
     */
    public boolean isSettingsHadith() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_setting_hadith, true);
    }

    public Preference setSettingsPictureOfTheDay(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_setting_picture_of_the_day, value);
        editor.apply();

        return this;
    }

    /**
     * True until set.
     */
    public boolean isSettingsPictureOfTheDay() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_setting_picture_of_the_day, true);
    }

    public boolean isSettingsWidgetBackground() {
        return true;
    }

    public Preference setSettingsWidgetBackground(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_settings_widget_background, value);
        editor.apply();

        return this;
    }

    /**
     * Stores any int. Readers expect one of the TEXT_SIZE constants, 0 to 3.
     */
    public Preference setSettingsTextSize(int size) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_text_size, size);
        editor.apply();

        return this;
    }

    /**
     * Reads TEXT_SIZE_NORMAL, which is 1, when unset.
     */
    public int getSettingsTextSize() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_text_size, TEXT_SIZE_NORMAL);
    }

    public Preference setSettingsTemperatureUnit(int unit) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_temperature_unit, unit);
        editor.apply();

        return this;
    }

    /**
     * Reads 0, the Celsius constant, when unset.
     */
    public int getSettingsTemperatureUnit() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_temperature_unit, 0);
    }

    public Preference setSettingsMetric(int unit) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_setting_metric, unit);
        editor.apply();

        return this;
    }

    /**
     * Reads 0, the kilometre constant, when unset.
     */
    public int getSettingsMetric() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_setting_metric, 0);
    }

    /**
     * Minutes before a prayer, stored as given.
     */
    public Preference setSettingsPreNotification(int minutes) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_settings_pre_notification, minutes);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 minutes until set.
     */
    public int getSettingsPreNotification() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_settings_pre_notification, 0);
    }

    public Preference setAdsRemove(boolean value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_asd_remove, value);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 until set; otherwise returns the colour int exactly as stored.
     */
    public int getToolbarColor() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_toolbar_color, 0);
    }

    public Preference setToolbarColor(int color) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_toolbar_color, color);
        editor.apply();

        return this;
    }

    /**
     * Reads LANGUAGE_DEFAULT, which is 0, until set, and that code leads getLocale to the system
     * locale.
     */
    public int getAppLanguage() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_lang, LANGUAGE_DEFAULT);
    }

    public Preference setAppLanguage(int language) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_lang, language);
        editor.apply();

        return this;
    }

    /**
     * Maps the stored code to a Locale built from a language code alone, with no country part.
     */
    public Locale getLocale() {
        Locale locale;
        switch (getAppLanguage()) {
            case LANGUAGE_EN:
                locale = new Locale("en");
                break;
            case LANGUAGE_AR:
                locale = new Locale("ar");
                break;
            case LANGUAGE_DE:
                locale = new Locale("de");
                break;
            case LANGUAGE_ES:
                locale = new Locale("es");
                break;
            case LANGUAGE_FR:
                locale = new Locale("fr");
                break;
            case LANGUAGE_IN:
                locale = new Locale("in");
                break;
            case LANGUAGE_IT:
                locale = new Locale("it");
                break;
            case LANGUAGE_MS:
                locale = new Locale("ms");
                break;
            case LANGUAGE_NL:
                locale = new Locale("nl");
                break;
            case LANGUAGE_RU:
                locale = new Locale("ru");
                break;
            case LANGUAGE_TR:
                locale = new Locale("tr");
                break;
            default:
                // Code 0, and any code outside 1 to 11, takes the locale of the system
                // configuration, not the locale of the kept Context.
                locale = Resources.getSystem().getConfiguration().locale;
                break;
        }

        return locale;
    }

    /**
     * Uses the same switch as getLocale but returns a display name from the kept Context's string
     * resources. The two switches must list the same codes.
     */
    public String getLocaleName() {
        String lang;
        switch (getAppLanguage()) {
            case LANGUAGE_EN:
                lang = context.getString(R.string.settings_language_en);
                break;
            case LANGUAGE_AR:
                lang = context.getString(R.string.settings_language_ar);
                break;
            case LANGUAGE_DE:
                lang = context.getString(R.string.settings_language_de);
                break;
            case LANGUAGE_ES:
                lang = context.getString(R.string.settings_language_es);
                break;
            case LANGUAGE_FR:
                lang = context.getString(R.string.settings_language_fr);
                break;
            case LANGUAGE_IN:
                lang = context.getString(R.string.settings_language_in);
                break;
            case LANGUAGE_IT:
                lang = context.getString(R.string.settings_language_it);
                break;
            case LANGUAGE_MS:
                lang = context.getString(R.string.settings_language_ms);
                break;
            case LANGUAGE_NL:
                lang = context.getString(R.string.settings_language_nl);
                break;
            case LANGUAGE_RU:
                lang = context.getString(R.string.settings_language_ru);
                break;
            case LANGUAGE_TR:
                lang = context.getString(R.string.settings_language_tr);
                break;
            default:
                lang = context.getString(R.string.settings_language_default);
                break;
        }

        return lang;
    }

    /**
     * Keeps a counter in the range 0 to 3. Any value of 4 or more is stored as 0, so a caller
     * passing isAdsShow()+1 cycles 0, 1, 2, 3, 0. Negative values are stored unchanged.
     */
    public Preference setAdsShow(int value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_ads_show, value >= 4 ? 0 : value);
        editor.apply();

        return this;
    }

    /**
     * Reads 0 until set.
     */
    public int isAdsShow() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_ads_show, 0);
    }

    /**
     * Wraps at 3: any value of 3 or more is stored as 0, so passing isPromoView()+1 cycles 0, 1,
     * 2, 0.
     */
    public Preference setPromoView(int value) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_promo_view, value >= 3 ? 0 : value);
        editor.apply();

        return this;
    }

    public int isPromoView() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        // Reads 2 when unset, the last value before the wrap. On a fresh file, the first
        // isPromoView()+1 therefore stores 0.
        return sp.getInt(pref_promo_view, 2);
    }

    /**
     * Stores the name as given; it replaces the country-based default on every later read.
     */
    public Preference setAppWallpaper(String name) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(pref_app_wallpapper, name);
        editor.apply();

        return this;
    }

    /**
     * The default is computed before the read and used only when nothing is stored, so a stored
     * name always wins over the country rule.
     */
    public String getAppWallpaper() {
        String wallpaperName = getWallpaperDefault();
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getString(pref_app_wallpapper, wallpaperName);
    }

    /**
     * Makes the same country choice as getSongDefault. A case-insensitive Morocco match gives the
     * Moroccan background name, and anything else, including "", gives the general one.
     */
    public String getWallpaperDefault() {
        String country;
        if (isAutoDetect()) {
            country = getUserCountry();
        } else {
            country = getUserManualCountry();
        }

        if (country.equalsIgnoreCase(Preference.COUNTRY_MOROCCO))
            return "ic_background_morocco";

        return "bg25";
    }

    /**
     * The date text is appended as given, so set and get must format it the same way. Two formats
     * for one day create two separate entries.
     */
    public Preference setHadithOfTheDayNom(int nom, String date) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_hadith_of_the_day_nom + date, nom);
        editor.apply();

        return this;
    }

    /**
     * Reads -1 when no number was stored for that exact date text.
     */
    public int getHadithOfTheDayNom(String date) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_hadith_of_the_day_nom + date, -1);
    }

    /**
     * Same per-date scheme as setHadithOfTheDayNom, but under its own prefix, so the two numbers
     * never overwrite each other.
     */
    public Preference setRamadanHadithOfTheDayNom(int nom, String date) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(pref_ramadan_hadith_of_the_day_nom + date, nom);
        editor.apply();

        return this;
    }

    /**
     * Reads -1 when nothing was stored for that exact date text.
     */
    public int getRamadanHadithOfTheDayNom(String date) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getInt(pref_ramadan_hadith_of_the_day_nom + date, -1);
    }

    /**
     * Stored as a long. getVersionLast reads 0 when unset.
     */
    public Preference setVersionLastUpdate(long time) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(pref_last_check_update, time);
        editor.apply();

        return this;
    }

    public long getVersionLast() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getLong(pref_last_check_update, 0);
    }

    /**
     * The name is appended to the prefix: name "x" is stored under "pref_promo_no_thanks_x".
     */
    public Preference setNotThanks(String name, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(pref_promo_no_thanks + name, b);
        editor.apply();

        return this;
    }

    /**
     * False for any name never set.
     */
    public boolean getNotThanks(String name) {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_promo_no_thanks + name, false);
    }

    /**
     * False until dropSaveTime11_11_16 has stored its flag.
     */
    public boolean isDropSaveTime11_11_16() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);

        return sp.getBoolean(pref_drop_saving_time, false);
    }

    /**
     * Sets the saving time to 0 first, then stores the flag in a second edit. Both apply in call
     * order, so by the time the flag reads true the 0 is already in memory. Calling it again
     * writes 0 again.
     */
    public void dropSaveTime11_11_16() {
        setSettingsSavingTime(0);
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_drop_saving_time, true);
        editor.apply();
    }

    /**
     * Stores the enable flag and the ringer mode in one edit, so the saved mode always changes
     * together with the flag it belongs to.
     */
    public Preference setSalatEnable(boolean b, int silentMode) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_salat_enable, b);
        editor.putInt(pref_salat_user_silen_mode, silentMode);
        editor.apply();

        return this;
    }

    /**
     * False until set.
     */
    public boolean getSalatEnable() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_salat_enable, false);
    }

    /**
     * Reads AudioManager.RINGER_MODE_NORMAL when no mode was saved.
     */
    public int getSalatUserMode() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_salat_user_silen_mode, AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Minutes stored as given.
     */
    public Preference setSalatAutoMin(int min) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_salat_auto_min, min);
        editor.apply();

        return this;
    }

    /**
     * Reads 5 minutes until set.
     */
    public int getSalatAutoMin() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_salat_auto_min, 5);
    }

    public Preference setSalatDuration(int min) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_salat_duration, min);
        editor.apply();

        return this;
    }

    /**
     * Reads 15 minutes until set.
     */
    public int getSalatDuration() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_salat_duration, 15);
    }

    /**
     * Stores today's and tomorrow's time for one prayer; tomorrow's goes under the same key with
     * the tomorrow suffix.
     */
    public Preference setPrayerTime(prayer_type id, String today, String tomorrow) {
        // Passes today's value to the single-time setPrayerTime, which also rewrites the day stamp
        // and turns an empty jamat string into a removal.
        setPrayerTime(id, today);
        String key = getPrayerTimeKey(id);
        // getPrayerTimeKey has a key for all twelve ids, so this branch runs for each of them.
        if (key != null) {
            Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
            // Tomorrow's text is stored as given, in a second edit. An empty string stays stored
            // and is turned into "00:00" on read, while null removes the entry.
            editor.putString(key + pref_tomorrow, tomorrow);
            editor.apply();
        }

        return this;
    }

    /**
     * Returns "00:00" when nothing is stored for the id, like getPrayerTime.
     */
    public String getPrayerTimeTomorrow(prayer_type id) {
        String key = getPrayerTimeKey(id);
        if (key == null) return "00:00";
        // Reads tomorrow's text under the same key plus the suffix.
        String time = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(key + pref_tomorrow, "00:00");
        // Example: a stored "" reads "00:00" here, while a non-jamat today key holding "" reads ""
        // from getPrayerTime.
        return time == null || time.length() == 0 ? "00:00" : time;
    }

    /**
     * The single mapping from id to today's time key, used by the tomorrow pair. It must stay in
     * step with the keys written by the single-time setPrayerTime.
     */
    private String getPrayerTimeKey(prayer_type id) {
        switch (id) {
            case ID_FAJR:
                return pref_prayer_time_fajr;
            case ID_SUNRISE:
                return pref_prayer_time_shuruk;
            case ID_DHUDHR:
                return pref_prayer_time_dhuhr;
            case ID_ASR:
                return pref_prayer_time_asr;
            case ID_MAGHRIB:
                return pref_prayer_time_maghrib;
            case ID_ISHA:
                return pref_prayer_time_isha;
            case ID_FAJR_JAMAT:
                return pref_prayer_time_fajr_jamat;
            case ID_SUNRISE_JAMAT:
                return pref_prayer_time_shuruk_jamat;
            case ID_DHUDHR_JAMAT:
                return pref_prayer_time_dhuhr_jamat;
            case ID_ASR_JAMAT:
                return pref_prayer_time_asr_jamat;
            case ID_MAGHRIB_JAMAT:
                return pref_prayer_time_maghrib_jamat;
            case ID_ISHA_JAMAT:
                return pref_prayer_time_isha_jamat;
        }
        // Every enum constant has a case, so no non-null id reaches this line. A null id throws
        // NullPointerException at the switch.
        return null;
    }

    /**
     * The detected position, on the same keys as getUserLat and getUserLon; pref_lat_lon_null
     * when unset.
     */
    public LatLng getUserLatLng() {
        // The floats widen to doubles. An unset position comes back with both parts at
        // pref_lat_lon_null.
        return new LatLng(getUserLat(), getUserLon());
    }

    /**
     * Each double is narrowed to the nearest float. Between 32 and 64 degrees, floats are 2^-18
     * (about 0.0000038) apart, so a stored latitude in that range is within about 0.0000019
     * degrees of the input. Latitude and longitude are written in two separate edits.
     */
    public Preference setUserLatLng(LatLng latLng) {
        setUserLat((float) latLng.latitude);
        return setUserLon((float) latLng.longitude);
    }

    /**
     * Same narrowing as setUserLatLng, applied to the manual keys.
     */
    public Preference setUserManualLatLng(LatLng latLng) {
        setUserManualLat((float) latLng.latitude);
        return setUserManualLon((float) latLng.longitude);
    }

    /**
     * The detected location: country, city and ISO country code.
     */
    public Preference setUserLocation(String country, String city, String countryCode) {
        // Country and city go through their own setters and the code goes in a third edit, each
        // applied in call order.
        setUserCountry(country);
        setUserCity(city);
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putString(pref_user_country_code, countryCode);
        editor.apply();

        return this;
    }

    /**
     * The chosen location: country, city and ISO country code.
     */
    public Preference setUserManualLocation(String country, String city, String countryCode) {
        setUserManualCountry(country);
        setUserManualCity(city);
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putString(pref_user_manual_country_code, countryCode);
        editor.apply();

        return this;
    }

    /**
     * ISO code of the detected country; "" when unset.
     */
    public String getUserCountryCode() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_user_country_code, "");
    }

    /**
     * Code of the manually chosen country; reads "" when unset.
     */
    public String getUserManualCountryCode() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_user_manual_country_code, "");
    }

    /**
     * Minutes added to one prayer, on the same keys as getSettingsPrayerFajr to
     * getSettingsPrayerIsha. Jamat ids have none and read 0.
     */
    public int getOffsetPrayer(prayer_type id) {
        switch (id) {
            case ID_FAJR:
                return getSettingsPrayerFajr();
            case ID_SUNRISE:
                return getSettingsPrayerShuruk();
            case ID_DHUDHR:
                return getSettingsPrayerDhuhr();
            case ID_ASR:
                return getSettingsPrayerAsr();
            case ID_MAGHRIB:
                return getSettingsPrayerMaghrib();
            case ID_ISHA:
                return getSettingsPrayerIsha();
        }
        return 0;
    }

    /**
     * Writes through the per-prayer setters, so getOffsetPrayer and the six direct getters see the
     * same values. Jamat ids write nothing and return this.
     */
    public Preference setOffsetPrayer(prayer_type id, int minutes) {
        switch (id) {
            case ID_FAJR:
                return setSettingsPrayerFajr(minutes);
            case ID_SUNRISE:
                return setSettingsPrayerShuruk(minutes);
            case ID_DHUDHR:
                return setSettingsPrayerDhuhr(minutes);
            case ID_ASR:
                return setSettingsPrayerAsr(minutes);
            case ID_MAGHRIB:
                return setSettingsPrayerMaghrib(minutes);
            case ID_ISHA:
                return setSettingsPrayerIsha(minutes);
        }
        return this;
    }

    /**
     * Higher-latitude rule for calculated times: 0 none, 1 middle of the night, 2 one-seventh of
     * the night, 3 angle-based. Middle of the night until set.
     */
    public int getAdjustHighLats() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_setting_adjust_high_lats, 1);
    }

    /**
     * Stores any int without a range check.
     */
    public Preference setAdjustHighLats(int value) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_setting_adjust_high_lats, value);
        editor.apply();

        return this;
    }

    /**
     * Whether the Hijri date is shown; the same key as isSettingsHijriDisplay.
     */
    public boolean isSettingsHadithCorrectionDisplay() {
        return isSettingsHijriDisplay();
    }

    /**
     * Writes the same key as setSettingsHijriDisplay.
     */
    public Preference setSettingsHadithCorrectionDisplay(boolean value) {
        return setSettingsHijriDisplay(value);
    }

    /**
     * Whether the Hijri correction comes from the server instead of the manual setting. Off until
     * set.
     */
    public boolean isSettingsHadithCorrectionOnline() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_setting_hadith_correction_online, false);
    }

    /**
     * Turning this on makes getSettingsHadithCorrection return the stored server days from the
     * next read. The manual value stays unchanged.
     */
    public Preference setSettingsHadithCorrectionOnline(boolean value) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_setting_hadith_correction_online, value);
        editor.apply();

        return this;
    }

    /**
     * Days of correction last received from the server.
     */
    public Preference setSettingsHadithCorrectionOnlineDays(int days) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_setting_hadith_correction_online_days, days);
        editor.apply();

        return this;
    }

    /**
     * The manual day correction, whatever the online setting.
     */
    public int getSettingsHadithCorrectionManualOnly() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_setting_hadith_correction, 0);
    }

    /**
     * True when a day correction is to be added to Hijri dates.
     */
    public boolean isSettingsHadithCorrectionEnable() {
        // Example: with manual 0 and online off this is false. With online on and server days 1 it
        // is true, whatever the manual value.
        return getSettingsHadithCorrection() != 0;
    }

    /**
     * App theme: 1 is the dark one. 0 until set.
     */
    public int getTheme() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_setting_theme, 0);
    }

    /**
     * Stores any int as given.
     */
    public Preference setTheme(int theme) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_setting_theme, theme);
        editor.apply();

        return this;
    }

    /**
     * Prayer notifications as a whole; on until turned off.
     */
    public boolean isNotifications() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_notifications, true);
    }

    /**
     * Stores the flag that isNotifications reads.
     */
    public Preference setNotifications(boolean value) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_notifications, value);
        editor.apply();

        return this;
    }

    /**
     * Pre-notifications; on until turned off (they also need a pre-notification time).
     */
    public boolean isNotificationsPre() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_notifications_pre, true);
    }

    /**
     * Stores the flag that isNotificationsPre reads.
     */
    public Preference setNotificationsPre(boolean value) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_notifications_pre, value);
        editor.apply();

        return this;
    }

    /**
     * The notices before and after Fajr; on until turned off.
     */
    public boolean isBeforeAfter() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_notifications_before_after, true);
    }

    /**
     * Stores the flag that isBeforeAfter reads.
     */
    public Preference setBeforeAfter(boolean value) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref_notifications_before_after, value);
        editor.apply();

        return this;
    }

    /**
     * Returns a fixed value, independent of the country, unlike getSongDefault.
     */
    public String getSongPreDefault() {
        return pref_pre_sound_default;
    }

    /**
     * Returns the name loaded in the constructor from string resources.
     */
    public String getSongPreDefaultName() {
        return pref_pre_sound_name_default;
    }

    /**
     * Name of the sound the prayer notification channel was last made for; "" until set.
     */
    public String getChannelSound() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_channel_sound, "");
    }

    /**
     * Stored as given; getChannelSound returns it until the next call.
     */
    public Preference setChannelSound(String sound) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putString(pref_channel_sound, sound);
        editor.apply();

        return this;
    }

    /**
     * Tasbeeh counter of one phrase type; 0 until set.
     */
    public int getTasbeehCountClk(int type) {
        // Example: type 3 reads the key "pref_tasbeeh_count_clk_3", and each type keeps an
        // independent count.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_tasbeeh_count_clk + type, 0);
    }

    /**
     * Stores the count as given, with no bound.
     */
    public Preference setTasbeehCountClk(int type, int count) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putInt(pref_tasbeeh_count_clk + type, count);
        editor.apply();

        return this;
    }

    /**
     * The today feed cached by setToday on this date; null when nothing was cached today.
     */
    public List<str_today> getToday() {
        SharedPreferences sp = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        // Uses the same yyyyMMdd stamp with the English locale as setToday, so the comparison
        // below is plain text.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String json = sp.getString(pref_today, null);
        // A missing JSON and a stamp from another day both give null, so an older cache is ignored
        // without being deleted.
        if (json == null || !date.equals(sp.getString(pref_today_date, ""))) return null;
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds str_today objects
            // instead of plain maps.
            return new Gson().fromJson(json, new TypeToken<List<str_today>>() {}.getType());
        } catch (Exception e) {
            // Any parse failure is printed and returned as null, the same result as no cache.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the JSON and the day stamp in one edit, so they change together. Gson writes a null
     * list as the text null, which getToday parses back to null.
     */
    public Preference setToday(List<str_today> today) {
        Editor editor = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).edit();
        editor.putString(pref_today, new Gson().toJson(today));
        editor.putString(pref_today_date, new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        editor.apply();

        return this;
    }
}
