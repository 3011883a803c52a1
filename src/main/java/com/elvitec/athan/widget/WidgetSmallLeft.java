/*
 * Rebuilds the display of every placed instance of this home-screen widget whenever the system
 * asks for an update. Each instance gets the current date with a hadith date, a background picked
 * from preferences, a tap action that opens ActivitySplash, and the next prayer with its time, a
 * countdown and a progress bar. Each prayer time comes from Preference, is passed through
 * utils.getOffset, and is split on a colon into hour and minute. It is then turned into seconds
 * since midnight and compared with the current time of day. The other lifecycle callbacks only
 * log.
 */
package com.elvitec.athan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class WidgetSmallLeft extends AppWidgetProvider {

    final String LOG_TAG = "myLogs";

    /**
     * Nothing is cleaned up here, so deleting an instance leaves no state behind in this class;
     * only the ids are logged.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "onDisabled");
    }

    /**
     * The enabled and disabled callbacks keep no state of their own, so onUpdate does all the work
     * each time it runs.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(LOG_TAG, "onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
        super.onUpdate(context, widgetManager, widgetIds);

        // Loops over all ids the manager holds for this provider, not the widgetIds argument. Any
        // update request therefore refreshes every placed instance, and widgetIds is used only in
        // the final log.
        for (int appWidgetId : widgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmallLeft.class))) {
            Preference preference = new Preference(context);
            Utils utils = new Utils(context);

            // A new RemoteViews is filled for each instance and sent whole to the manager at the
            // end of the loop, so any field not set below is left at the layout's default.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_1_left);

            // Uses the default locale, giving an abbreviated weekday, the day number, an
            // abbreviated month and a four-digit year, joined to the hadith date by a spaced dash.
            String date = new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
            String hadithDate = utils.getHadithDate();
            remoteViews.setTextViewText(R.id.WIDGET_DATE, date + " - " + hadithDate);

            // Background
            if (!preference.isSettingsWidgetBackground()) {
                // The stored wallpaper value is read in one of two ways: as a drawable name when
                // it begins with the default background name, or else as a file path.
                String wallpaperResourceNameFile = preference.getAppWallpaper();
                // indexOf(...) != 0 means the value does not start with the default name, so it is
                // treated as a path on disk. If that file is gone, the widget falls back to the
                // default drawable instead of showing an empty image.
                if (wallpaperResourceNameFile.indexOf("ic_bg_appdefault") != 0) {
                    File file = new File(wallpaperResourceNameFile);
                    if (file.exists()) {
                        remoteViews.setImageViewUri(R.id.WIDGET_BACKGROUND, Uri.parse(wallpaperResourceNameFile));
                    } else {
                        remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, utils.getResourceId("ic_bg_appdefault", "drawable", context.getPackageName()));
                    }
                } else {
                    // Values that start with the default name are resolved by name as drawable
                    // resources in this package.
                    remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, utils.getResourceId(wallpaperResourceNameFile, "drawable", context.getPackageName()));
                }
            } else {
                // When the widget-background setting is on, no wallpaper is drawn and the
                // background is left transparent.
                remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, android.R.color.transparent);
            }

            Intent selectAthanTypeActivity = new Intent(context, ActivitySplash.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing ActivitySplash forward instead of
            // stacking a new copy when the widget is tapped.
            selectAthanTypeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!preference.getAdsRemove()) {
                // Ask for ads when the user has not removed them.
                selectAthanTypeActivity.putExtra("p_ads", true);
            }
            // Every instance uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
            // PendingIntent whose extras are replaced by the last instance built.
            remoteViews.setOnClickPendingIntent(R.id.WIDGET_CONTENT, PendingIntent.getActivity(context, 0, selectAthanTypeActivity, PendingIntent.FLAG_UPDATE_CURRENT));

            // Set the text
            int currentTime;
            {
                Calendar calendar = Calendar.getInstance();
                // Seconds since midnight, for example 13:45:30 gives 13*3600 + 45*60 + 30 = 49530.
                currentTime = (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND);
            }

            // These adjusted strings, not the raw stored times, drive both the displayed times and
            // every calculation below.
            String fajrPrayerTime = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
            String dhuhrPrayerTime = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
            String asrPrayerTime = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
            String maghribPrayerTime = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
            String ishaPrayerTime = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));

            // Seconds from now until each prayer today, at minute precision. A prayer already
            // passed gives zero or less, for example dhuhr at 12:30 (45000) at 49530 gives -4530.
            // A value without a colon or with non-numeric parts makes split or parseInt throw
            // here.
            int leftToFajr = ((Integer.parseInt(fajrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrPrayerTime.split(":")[1]) * 60)) - currentTime;
            int leftToDhuhr = ((Integer.parseInt(dhuhrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(dhuhrPrayerTime.split(":")[1]) * 60)) - currentTime;
            int leftToAsr = ((Integer.parseInt(asrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(asrPrayerTime.split(":")[1]) * 60)) - currentTime;
            int leftToMaghrib = ((Integer.parseInt(maghribPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(maghribPrayerTime.split(":")[1]) * 60)) - currentTime;
            int leftToIsha = ((Integer.parseInt(ishaPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaPrayerTime.split(":")[1]) * 60)) - currentTime;

            // The chain takes the first prayer still ahead, which relies on the five times being
            // in ascending order through the day. At the exact prayer minute the value is 0, so
            // the next prayer is shown instead.
            if (leftToFajr > 0) {
                // Time is before fajr (first)
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_fajr), DateFormat.is24HourFormat(context) ? fajrPrayerTime : utils.time24to12(fajrPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));
                // Countdown as zero-padded HH:MM, with leftover seconds cut off, for example 3725
                // seconds gives "01:02".
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToFajr / 60) / 60) < 10 ? "0" : "").append(((leftToFajr / 60) / 60)).append(":")
                        .append((leftToFajr / 60) % 60 < 10 ? "0" : "").append((leftToFajr / 60) % 60).toString());

                // Before fajr, the progress span runs from the previous evening's isha across
                // midnight to fajr, hence the added day.
                int lastPrayerTime = ((Integer.parseInt(ishaPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(fajrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrPrayerTime.split(":")[1]) * 60) + (24 * 60 * 60)) - lastPrayerTime);
                // 100 / total is percent per second, then multiplied by seconds elapsed. For
                // example, with isha at 20:00 (72000) and fajr at 05:00 (18000), total is 18000 +
                // 86400 - 72000 = 32400. At 02:00 leftToFajr is 10800, giving (32400 - 10800) *
                // 100 / 32400 = 66.67, which the cast truncates to 66.
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToFajr) * progress;
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            } else if (leftToDhuhr > 0) {
                // Time is before dhuhr (second)
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_dhuhr), DateFormat.is24HourFormat(context) ? dhuhrPrayerTime : utils.time24to12(dhuhrPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToDhuhr / 60) / 60) < 10 ? "0" : "").append(((leftToDhuhr / 60) / 60)).append(":")
                        .append((leftToDhuhr / 60) % 60 < 10 ? "0" : "").append((leftToDhuhr / 60) % 60).toString());

                // Between prayers the span is from the previous prayer to the next, with no day
                // wrap. For example, fajr 05:00 to dhuhr 12:30 gives total 27000; at 10:00
                // leftToDhuhr is 9000, so progress is 18000 * 100 / 27000 = 66.
                int lastPrayerTime = ((Integer.parseInt(fajrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(dhuhrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(dhuhrPrayerTime.split(":")[1]) * 60)) - lastPrayerTime);
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToDhuhr) * progress;
                Log.i("PROGRESS", " = " + (int) progress);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            } else if (leftToAsr > 0) {
                // Time is before asr (third)
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_asr), DateFormat.is24HourFormat(context) ? asrPrayerTime : utils.time24to12(asrPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToAsr / 60) / 60) < 10 ? "0" : "").append(((leftToAsr / 60) / 60)).append(":")
                        .append((leftToAsr / 60) % 60 < 10 ? "0" : "").append((leftToAsr / 60) % 60).toString());

                // Same scheme for asr: progress is measured from dhuhr to asr.
                int lastPrayerTime = ((Integer.parseInt(dhuhrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(dhuhrPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(asrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(asrPrayerTime.split(":")[1]) * 60)) - lastPrayerTime);
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToAsr) * progress;
                Log.i("PROGRESS", " = " + (int) progress);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            } else if (leftToMaghrib > 0) {
                // Time is before maghrib (fourth)
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_maghib), DateFormat.is24HourFormat(context) ? maghribPrayerTime : utils.time24to12(maghribPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToMaghrib / 60) / 60) < 10 ? "0" : "").append(((leftToMaghrib / 60) / 60)).append(":")
                        .append((leftToMaghrib / 60) % 60 < 10 ? "0" : "").append((leftToMaghrib / 60) % 60).toString());

                // Same scheme for maghrib: progress is measured from asr to maghrib.
                int lastPrayerTime = ((Integer.parseInt(asrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(asrPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(maghribPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(maghribPrayerTime.split(":")[1]) * 60)) - lastPrayerTime);
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToMaghrib) * progress;
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            } else if (leftToIsha > 0) {
                // Time is before isha (fifth)
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_isha), DateFormat.is24HourFormat(context) ? ishaPrayerTime : utils.time24to12(ishaPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToIsha / 60) / 60) < 10 ? "0" : "").append(((leftToIsha / 60) / 60)).append(":")
                        .append((leftToIsha / 60) % 60 < 10 ? "0" : "").append((leftToIsha / 60) % 60).toString());

                // Same scheme for isha: progress is measured from maghrib to isha.
                int lastPrayerTime = ((Integer.parseInt(maghribPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(maghribPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(ishaPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaPrayerTime.split(":")[1]) * 60)) - lastPrayerTime);
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToIsha) * progress;
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            } else {
                // Time is after isha, next is tomorrow's fajr
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, context.getString(R.string.widget_left_time,
                        context.getString(R.string.prayer_fajr), DateFormat.is24HourFormat(context) ? fajrPrayerTime : utils.time24to12(fajrPrayerTime, true, false).toUpperCase(Locale.ENGLISH)));

                // Every offset is now negative, so one day is added to count toward tomorrow's
                // fajr. For example, at 22:00 (79200) with fajr at 05:00, -61200 + 86400 = 25200
                // gives "07:00".
                leftToFajr += 24 * 60 * 60;
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT, new StringBuilder()
                        .append(((leftToFajr / 60) / 60) < 10 ? "0" : "").append(((leftToFajr / 60) / 60)).append(":")
                        .append((leftToFajr / 60) % 60 < 10 ? "0" : "").append((leftToFajr / 60) % 60).toString());

                // Same isha-to-fajr span as the pre-fajr branch, so the bar keeps growing across
                // midnight. With the numbers above it gives (32400 - 25200) * 100 / 32400 = 22.
                int lastPrayerTime = ((Integer.parseInt(ishaPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(ishaPrayerTime.split(":")[1]) * 60));
                int totalPrayerTime = (((Integer.parseInt(fajrPrayerTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(fajrPrayerTime.split(":")[1]) * 60) + (24 * 60 * 60)) - lastPrayerTime);
                double progress = 100 / (double) totalPrayerTime;
                progress = (totalPrayerTime - leftToFajr) * progress;
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, (int) progress, false);
            }

            // Instruct the widget manager to update the widget
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        // Logs the ids the system passed, which can differ from the set refreshed in the loop.
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(widgetIds));

    }

}
