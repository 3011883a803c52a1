/*
 * Builds the content of a home-screen widget that shows six daily prayer times and highlights the
 * next one. On each update it looks up every widget id of this provider and, for each, fills a
 * RemoteViews from the widget_4_1 layout. The times come from Preference, adjusted by
 * Utils.getOffset, and are shown in 24- or 12-hour form to match the device setting; Isha and
 * Dhuhr stay hidden unless ads have been removed. It then picks a background and colours the first
 * prayer still ahead of the current clock yellow. Finally it attaches a tap action that opens
 * ActivitySplash and pushes the views to the widget. The other lifecycle callbacks only log.
 */
package com.elvitec.athan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class WidgetSmallPrayers extends AppWidgetProvider {
    /**
     * Tag used by all of this provider's debug log lines.
     */
    final String LOG_TAG = "myLogs";

    /**
     * Only logs the removed ids after the superclass call, because this class keeps no per-widget
     * state that would need cleaning up.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    /**
     * Runs when the last instance of this widget is removed; nothing is torn down here beyond
     * logging.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "onDisabled");
    }

    /**
     * Runs when the first instance is placed; no setup is done here, so all content comes from
     * onUpdate.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(LOG_TAG, "onEnabled");
    }

    /**
     * Rebuilds every instance from the stored preferences and the current time. Nothing depends on
     * widgetID, so all instances end up with identical content.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The ids passed in are not used for drawing; querying the manager for all ids of this
        // provider means every placed instance is refreshed, even when only some were named in the
        // broadcast.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, WidgetSmallPrayers.class));

        for (int widgetID : allWidgetIds) {
            // Fresh Preference and Utils objects are made for each widget, so each instance reads
            // whatever values are stored at that moment.
            Preference preference = new Preference(context);
            Utils utils = new Utils(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_4_1);

            boolean isArabic = false;
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            if (lang.equals("ar")) {
                isArabic = true;
            }

            /* Fajr */
            String fajr = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
            // The 12-hour form is produced only for the text view; the fajr variable itself keeps
            // the 24-hour "H:MM" value. The highlight logic further down splits it on ':' and
            // would fail on the converted text.
            remoteViews.setTextViewText(R.id.WIDGET_FAJR_TIME, DateFormat.is24HourFormat(context) ? fajr : utils.time24to12(fajr, true, true).toUpperCase(Locale.ENGLISH));
            // Both the time and the name are forced to 12dip, so the sizes in the layout file are
            // overridden on every update.
            remoteViews.setTextViewTextSize(R.id.WIDGET_FAJR_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewTextSize(R.id.WIDGET_FAJR_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewText(R.id.WIDGET_FAJR_NAME, context.getString(R.string.prayer_fajr));

            /* Shuruk */
            String shuruk = utils.getOffset(Preference.prayer_type.ID_SUNRISE, preference.getPrayerTime(Preference.prayer_type.ID_SUNRISE));
            remoteViews.setTextViewText(R.id.WIDGET_SHURUK_TIME, DateFormat.is24HourFormat(context) ? shuruk : utils.time24to12(shuruk, true, true).toUpperCase(Locale.ENGLISH));
            remoteViews.setTextViewTextSize(R.id.WIDGET_SHURUK_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewTextSize(R.id.WIDGET_SHURUK_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewText(R.id.WIDGET_SHURUK_NAME, context.getString(R.string.prayer_sunrise));

            /* Maghreb */
            String maghreb = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
            // As with Fajr and sunrise, maghreb keeps its 24-hour value for the comparison chain
            // below.
            remoteViews.setTextViewText(R.id.WIDGET_MAGHREB_TIME, DateFormat.is24HourFormat(context) ? maghreb : utils.time24to12(maghreb, true, true).toUpperCase(Locale.ENGLISH));
            remoteViews.setTextViewTextSize(R.id.WIDGET_MAGHREB_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewTextSize(R.id.WIDGET_MAGHREB_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewText(R.id.WIDGET_MAGHREB_NAME, context.getString(R.string.prayer_maghib));

            /* Isha */
            if (preference.getAdsRemove()) {
                String isha = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));
                // The 12-hour conversion reassigns isha here, but isha is scoped to this block, so
                // the highlight chain reads the Isha time again instead of reusing this value.
                if (!DateFormat.is24HourFormat(context)) {
                    isha = utils.time24to12(isha, true, true).toUpperCase(Locale.ENGLISH);
                }
                remoteViews.setTextViewText(R.id.WIDGET_ISHA_TIME, isha);
                remoteViews.setTextViewTextSize(R.id.WIDGET_ISHA_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
                remoteViews.setTextViewTextSize(R.id.WIDGET_ISHA_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
                remoteViews.setTextViewText(R.id.WIDGET_ISHA_NAME, context.getString(R.string.prayer_isha));
            } else {
                // Shows a fixed "premium" text at a smaller 10dip size; the name view is not set
                // on this path, so it keeps whatever the layout defines.
                remoteViews.setTextViewText(R.id.WIDGET_ISHA_TIME, "premium");
                remoteViews.setTextViewTextSize(R.id.WIDGET_ISHA_TIME, TypedValue.COMPLEX_UNIT_DIP, 10);
            }

            /* Asr */
            String asr = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
            remoteViews.setTextViewText(R.id.WIDGET_ASR_TIME, DateFormat.is24HourFormat(context) ? asr : utils.time24to12(asr, true, true).toUpperCase(Locale.ENGLISH));
            remoteViews.setTextViewTextSize(R.id.WIDGET_ASR_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewTextSize(R.id.WIDGET_ASR_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
            remoteViews.setTextViewText(R.id.WIDGET_ASR_NAME, context.getString(R.string.prayer_asr));

            /* Dhuhr */
            if (preference.getAdsRemove()) {
                // This dhuhr is also block-scoped and may be converted to 12-hour text, which is
                // why the highlight chain fetches Dhuhr again.
                String dhuhr = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
                if (!DateFormat.is24HourFormat(context)) {
                    dhuhr = utils.time24to12(dhuhr, true, true).toUpperCase(Locale.ENGLISH);
                }
                remoteViews.setTextViewText(R.id.WIDGET_DHUHR_TIME, dhuhr);
                remoteViews.setTextViewTextSize(R.id.WIDGET_DHUHR_TIME, TypedValue.COMPLEX_UNIT_DIP, 12);
                remoteViews.setTextViewTextSize(R.id.WIDGET_DHUHR_NAME, TypedValue.COMPLEX_UNIT_DIP, 12);
                remoteViews.setTextViewText(R.id.WIDGET_DHUHR_NAME, context.getString(R.string.prayer_dhuhr));
            } else {
                // Same placeholder as Isha. The highlight chain still uses the real Dhuhr time, so
                // the placeholder row can be coloured yellow.
                remoteViews.setTextViewText(R.id.WIDGET_DHUHR_TIME, "premium");
                remoteViews.setTextViewTextSize(R.id.WIDGET_DHUHR_TIME, TypedValue.COMPLEX_UNIT_DIP, 10);
            }

            /* City*/
            remoteViews.setTextViewText(R.id.WIDGET_CITY,
                    preference.isAutoDetect() ? preference.getUserCity() : preference.getUserManualCity());

            /* Background */
            if (!preference.isSettingsWidgetBackground()) {

                // When the widget-background setting is off, the app's own wallpaper value decides
                // the image.
                String appWallpaper = preference.getAppWallpaper();
                // A value that does not start with "ic_bg_appdefault" is treated as a file path. A
                // value that does start with it is treated as a drawable name and resolved through
                // getResourceId.
                if (appWallpaper.indexOf("ic_bg_appdefault") != 0) {
                    File fileWall = new File(appWallpaper);
                    // If the stored file no longer exists, the code falls back to the built-in
                    // default drawable so the background is never left pointing at a missing file.
                    if (fileWall.exists()) {
                        remoteViews.setImageViewUri(R.id.WIDGET_BACKGROUND, Uri.parse(appWallpaper));
                    } else {
                        remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND,
                                utils.getResourceId("ic_bg_appdefault", "drawable", context.getPackageName()));
                    }
                } else {
                    remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND,
                            utils.getResourceId(appWallpaper,
                                    "drawable", context.getPackageName()));
                }
            } else {
                // With the widget-background setting on, a transparent colour resource replaces
                // any image.
                remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, android.R.color.transparent);
            }

            // In 12-hour mode every time view reserves at least two lines, and in 24-hour mode one
            // line. This keeps the six columns the same height however the converted text wraps.
            remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);
            remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);
            remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);
            remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);
            remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);
            remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setMinLines",
                    DateFormat.is24HourFormat(context) ? 1 : 2);

            // The current time of day is turned into seconds since midnight. For example, 13:05:30
            // gives 13*3600 + 5*60 + 30 = 47130.
            Calendar myCalendar = Calendar.getInstance();
            int currentseconds = (myCalendar.get(Calendar.HOUR_OF_DAY) * 3600) + (myCalendar.get(Calendar.MINUTE) * 60) + (myCalendar.get(Calendar.SECOND));
            // Prayer times are checked in day order; the first one whose seconds since midnight
            // minus currentseconds is still positive is treated as next. Times carry no seconds,
            // so at exactly 05:10:00 a 05:10 Fajr gives 0 and already counts as passed. Any time
            // string not of the form "H:MM" makes parseInt or the index [1] throw, which ends the
            // update.
            if ((Integer.parseInt(fajr.split(":")[0])) * 3600 + (Integer.parseInt(fajr.split(":")[1])) * 60 - currentseconds > 0) {
                // Each branch sets the colour of all twelve views, so exactly one time and name
                // pair is yellow and every other pair is reset to white.
                remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.YELLOW);
                remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.YELLOW);

                remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);

            } else if ((Integer.parseInt(shuruk.split(":")[0])) * 3600 + (Integer.parseInt(shuruk.split(":")[1])) * 60 - currentseconds > 0) {

                // When Fajr has passed but sunrise has not, this branch colours the Dhuhr row
                // yellow, the same colouring as the following Dhuhr branch, while the sunrise row
                // stays white.
                remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.YELLOW);
                remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.YELLOW);

                remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);

            } else {

                // Read again from preferences because the dhuhr variable above is limited to its
                // if block and may hold 12-hour text.
                String dhuhr = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));

                // Continuing the example at 47130 seconds: a Dhuhr of 12:30 gives 45000 - 47130 <
                // 0, so it has passed. An Asr of 15:42 gives 56520 - 47130 = 9390 > 0, so the Asr
                // row becomes yellow.
                if ((Integer.parseInt(dhuhr.split(":")[0])) * 3600 + (Integer.parseInt(dhuhr.split(":")[1])) * 60 - currentseconds > 0) {

                    remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.YELLOW);
                    remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.YELLOW);

                    remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);

                } else if ((Integer.parseInt(asr.split(":")[0])) * 3600 + (Integer.parseInt(asr.split(":")[1])) * 60 - currentseconds > 0) {

                    remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.YELLOW);
                    remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.YELLOW);

                    remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);

                } else if ((Integer.parseInt(maghreb.split(":")[0])) * 3600 + (Integer.parseInt(maghreb.split(":")[1])) * 60 - currentseconds > 0) {

                    remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                    remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.YELLOW);
                    remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.YELLOW);

                    remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                    remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);

                } else {

                    // Isha is also re-read for the same scoping reason as Dhuhr.
                    String isha = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));

                    if ((Integer.parseInt(isha.split(":")[0])) * 3600 + (Integer.parseInt(isha.split(":")[1])) * 60 - currentseconds > 0) {

                        remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.YELLOW);
                        remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.YELLOW);

                    } else {

                        // Once Isha has passed as well, the next prayer is the following day's
                        // Fajr, so Fajr is highlighted again, matching the first branch.
                        remoteViews.setInt(R.id.WIDGET_FAJR_TIME, "setTextColor", Color.YELLOW);
                        remoteViews.setInt(R.id.WIDGET_FAJR_NAME, "setTextColor", Color.YELLOW);

                        remoteViews.setInt(R.id.WIDGET_SHURUK_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_SHURUK_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_DHUHR_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_DHUHR_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_ASR_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_ASR_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_MAGHREB_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_MAGHREB_NAME, "setTextColor", Color.WHITE);

                        remoteViews.setInt(R.id.WIDGET_ISHA_TIME, "setTextColor", Color.WHITE);
                        remoteViews.setInt(R.id.WIDGET_ISHA_NAME, "setTextColor", Color.WHITE);
                    }
                }
            }

            /* Go to app */
            Intent configIntent = new Intent(context, ActivitySplash.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing ActivitySplash instance at the top
            // of its task instead of stacking a new copy.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The "p_ads" extra is added only while ads are not removed; otherwise the intent
            // carries no extras.
            if (!preference.getAdsRemove()) {
                configIntent.putExtra("p_ads", true);
            }
            // Every widget uses request code 0 with an identical intent, so they share one
            // PendingIntent. FLAG_UPDATE_CURRENT makes the extras from the latest update replace
            // earlier ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The click target is the whole content container, so a tap anywhere on the widget
            // triggers the same intent.
            remoteViews.setOnClickPendingIntent(R.id.WIDGET_CONTENT, pendingIntent);


            // Replaces this instance's entire view state with the RemoteViews built above; nothing
            // is shown until this call.
            appWidgetManager.updateAppWidget(widgetID, remoteViews);
        }

        // Logs the ids the system passed in, which can differ from the allWidgetIds actually
        // redrawn.
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));

    }
}
