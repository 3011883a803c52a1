/*
 * Groups string constants of two kinds: a first block whose values are all null, and then literal
 * tags for screens, a country and notifications.
 */
package com.elvitec.athan.util;

public class Common {

    /**
     * Every constant from here to the end of the block before the fragment tags is null, so
     * calling any String method on one throws NullPointerException, and concatenation writes it as
     * the text "null".
     */
    public final static String ADS_BASE = null;
    public final static String ADS_SKU = null;
    public final static String ADS_ADMOB_BANNER = null;
    public final static String ADS_ADMOB_NATIVE = null;
    public final static String ADS_ADMOB_INTERSTITIAL = null;
    public final static String ADS_ADMOB_INTERSTITIAL_OPEN = null;
    public final static String URL_APPS = null;
    public final static String EVENT_PLIST = null;
    public final static String GOOGLE_MAPS_API = null;
    public final static String YOUTUBE_API_KEY = null;
    public final static String FOURSQUARE_API = null;
    public final static String FOURSQUARE_CLIENT_ID = null;
    public final static String FOURSQUARE_CLIENT_SECRET = null;
    public final static String APP_CALLER_ID = null;
    public final static String YOUTUBE_CHANNEL = null;
    //APP->APP
    public final static String APP_HISN = null;
    public final static String APP_QURAN = null;
    public final static String APP_RABANNA = null;
    public final static String APP_ZAKAT = null;
    public final static String APP_NEWS_BLADI = null;
    public final static String APP_SALAT = null;

    /**
     * Also null, so a path or address built by appending to one of these starts with the text
     * "null".
     */
    public final static String SERVER_TODAY = null;
    public final static String SERVER_MEDIA_TV = null;
    public final static String SERVER_SOUNDS = null;
    public final static String SERVER_WALLPAPERS = null;
    public final static String PICTURE_OF_THE_DAY_PHONE = null;
    public final static String PICTURE_OF_THE_DAY_TABLET = null;
    public final static String PICTURE_OF_THE_DAY_PREVIEW = null;
    public final static String HARAMAIN_FILE_MP3 = null;
    public final static String HARAMAIN_FILE_XML = null;
    //OTHERS
    public final static String ATHAN_FACEBOOK_ID = null;
    /**
     * Null as well; comparing these needs a null check or Objects.equals, because calling equals()
     * on them throws.
     */
    public final static String HIJIRI_CORRECTION = null;
    public final static String ATHAN_FACEBOOK = null;
    public final static String ATHAN_TWITTER_ID = null;
    public final static String ATHAN_TWITTER_NAME = null;
    //FRAGMENTS
    public final static String FRAGMENT_MAIN = "f_main";
    public final static String FRAGMENT_MENU = "f_menu";
    public final static String FRAGMENT_EVENTS = "f_events";
    public final static String FRAGMENT_CALENDAR = "f_calendar";
    public final static String FRAGMENT_SOUNDS = "f_sounds";
    public final static String FRAGMENT_NAMES = "f_names";
    public final static String FRAGMENT_HADITH = "f_hadith";
    public final static String FRAGMENT_AZKAR = "f_azkar";
    public final static String FRAGMENT_PICTURE = "f_picture";
    public final static String FRAGMENT_WALLPAPER = "f_wallpaper";
    public final static String FRAGMENT_HAJJ = "f_hajj";
    public final static String FRAGMENT_TASBEEH = "f_tasbeeh";
    public final static String FRAGMENT_MEDIA = "f_media";
    public final static String FRAGMENT_LOCATION = "f_location";
    public final static String FRAGMENT_SETTINGS = "f_settings";
    public final static String FRAGMENT_SETTINGS_LOCATIONS = "f_settings_locations";
    public final static String FRAGMENT_SETTINGS_MANUAL_CORRECTION = "f_settings_manual_correction";
    public final static String FRAGMENT_SETTINGS_CALCULATIONS = "f_settings_calculations";
    public final static String FRAGMENT_SETTINGS_CALCULATION_METHOD = "f_settings_calculation_method";
    public final static String FRAGMENT_SETTINGS_FOLLOW = "f_settings_follow";
    public final static String FRAGMENT_SETTINGS_ABOUT = "f_settings_about";
    public final static String FRAGMENT_PRO = "f_pro";

    /**
     * Lower case, so a match against it needs the other side in lower case too, or
     * equalsIgnoreCase.
     */
    public final static String COUNTRY_MOROCCO = "morocco";
    //NOTIFICATIONS
    public final static String NOTIFICATION_ID_BEFORE = "notification_id_before";
    public final static String NOTIFICATION_ID_PRAYER = "athan_channel_prayer_notifications";
    public final static String NOTIFICATION_ID_PRE_PRAYER = "athan_channel_prayer_pre_notifications";
    public final static String NOTIFICATION_ID_IMAGES = "athan_channel_images";
    public final static String NOTIFICATION_ID_SERVER = "athan_channel_server";
}
