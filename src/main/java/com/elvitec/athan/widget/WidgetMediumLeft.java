/*
 * Home-screen widget provider that shows the next of five daily prayers, its clock time, the hours
 * and minutes until it, and a progress bar for the interval since the previous prayer. On each
 * update it builds one RemoteViews per placed instance. It reads stored prayer times through
 * Preference, adjusts them with Utils.getOffset and compares them with the current local time of
 * day in seconds. It picks the first prayer still ahead, and falls back to the next day's Fajr
 * once Isha has passed. A tap on the widget opens ActivitySplash, and the other lifecycle
 * callbacks only log.
 */
package com.elvitec.athan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class WidgetMediumLeft extends AppWidgetProvider {

    /**
     * Tag shared by the lifecycle log calls below; the progress values are logged under a separate
     * tag.
     */
    final String LOG_TAG = "myLogs";

    /**
     * Called when instances are removed; it only logs the removed ids, since this class keeps no
     * per-instance state.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    /**
     * Called when the last instance is removed; it only logs.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "onDisabled");
    }

    /**
     * Called when the first instance is placed; it only logs.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(LOG_TAG, "onEnabled");
    }

    /**
     * Rebuilds and pushes the whole widget each time from the wall-clock time at the moment of the
     * call, so the countdown and progress are only as fresh as the last update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The ids come from the manager for this provider class, not from the appWidgetIds
        // argument, so every placed instance is refreshed; the argument is used only in the final
        // log line.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMediumLeft.class))) {
            Preference preference = new Preference(context);
            Utils utils = new Utils(context);
            // A fresh RemoteViews is built per instance from the widget_2_2 layout, so every view
            // touched below must be set again on each pass.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2_2);
            // WIDGET_CONTENT
            Intent intent = new Intent(context, ActivitySplash.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing ActivitySplash in the task and finishes
            // the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The p_ads extra is added only while ads are not removed. FLAG_UPDATE_CURRENT below
            // replaces the extras on each update, so p_ads no longer reaches the activity after
            // ads are removed.
            if (!preference.getAdsRemove()) {
                intent.putExtra("p_ads", true);
            }
            // The request code is 0 for every instance, so all instances share one PendingIntent,
            // and the intent built last wins.
            PendingIntent widget_content = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.WIDGET_CONTENT, widget_content);


            // current time in seconds
            Calendar now = Calendar.getInstance();
            // Seconds since local midnight from the default-time-zone Calendar; for example,
            // 10:00:15 gives 36015.
            int currentTimeInSeconds =
                    now.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                            now.get(Calendar.MINUTE) * 60 +
                            now.get(Calendar.SECOND);
            // prayer arrays
            String[] prayers = new String[5];

            // Each entry must be a colon-separated string whose first two fields parse as integers
            // (hour, minute). Only those two fields are read, and any other shape makes the
            // parsing below throw and abort the update.
            prayers[0] = utils.getOffset(Preference.prayer_type.ID_FAJR, preference.getPrayerTime(Preference.prayer_type.ID_FAJR));
            prayers[1] = utils.getOffset(Preference.prayer_type.ID_DHUDHR, preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));
            prayers[2] = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));
            prayers[3] = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
            prayers[4] = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));

            // time left in seconds (if less than 0 adding 24 hours in seconds 86400)
            int fajr = Integer.parseInt(prayers[0].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[0].split(":")[1]) * 60 - currentTimeInSeconds;
            // Each difference is signed: positive means the prayer is still ahead today, and zero
            // or negative means it has been reached. Stored times have no seconds, so at 10:00:15
            // a 12:30 Dhuhr gives 45000 - 36015 = 8985.
            int dhuhr = Integer.parseInt(prayers[1].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[1].split(":")[1]) * 60 - currentTimeInSeconds;
            int asr = Integer.parseInt(prayers[2].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[2].split(":")[1]) * 60 - currentTimeInSeconds;
            int maghrib = Integer.parseInt(prayers[3].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[3].split(":")[1]) * 60 - currentTimeInSeconds;
            int isha = Integer.parseInt(prayers[4].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[4].split(":")[1]) * 60 - currentTimeInSeconds;

            /** current time is between isha of the previous day and fajr */
            if (fajr > 0) {
                // The chain picks the first prayer still ahead, so it relies on the five times
                // being in ascending order. The tests are strict: at exactly 12:30:00 with Dhuhr
                // at 12:30, dhuhr is 0 and Asr is shown.
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_fajr));
                // In 12-hour mode the time goes through Utils.time24to12 and is upper-cased with
                // an English locale, so the case mapping does not depend on the device language.
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[0] : utils.time24to12(prayers[0], true, false).toUpperCase(Locale.ENGLISH));
                // Hours and minutes left are zero-padded and leftover seconds are dropped; for
                // example, fajr = 5430 gives 90 minutes, shown as 01:30.
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((fajr / 60) / 60) < 10 ? "0" : "") + ((fajr / 60) / 60) + ":") +
                                ((((fajr / 60) % 60) < 10 ? "0" : "") + ((fajr / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[0].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[0].split(":")[1]) * 60 + 86400 -
                        (Integer.parseInt(prayers[4].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[4].split(":")[1]) * 60);
                // The Fajr interval runs from the previous evening's Isha, so 86400 is added to
                // Fajr. With Isha 20:00, Fajr 05:00 and now 02:00: total = 18000 + 86400 - 72000 =
                // 32400, timeLeft = 10800, and progress = (32400 - 10800) * 100 / 32400 = 66 after
                // truncation.
                int timeLeft = fajr;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            } else if (dhuhr > 0) {
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_dhuhr));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[1] : utils.time24to12(prayers[1], true, false).toUpperCase(Locale.ENGLISH));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((dhuhr / 60) / 60) < 10 ? "0" : "") + ((dhuhr / 60) / 60) + ":") +
                                ((((dhuhr / 60) % 60) < 10 ? "0" : "") + ((dhuhr / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[1].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[1].split(":")[1]) * 60 -
                        (Integer.parseInt(prayers[0].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[0].split(":")[1]) * 60);
                // Progress is the elapsed share of the Fajr-to-Dhuhr interval. With Fajr 05:00,
                // Dhuhr 12:30 and now 10:00: total = 45000 - 18000 = 27000, timeLeft = 9000, and
                // progress = 18000 * 100 / 27000 = 66.
                int timeLeft = dhuhr;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                // Logs the computed bar value under its own tag; only this branch and the Asr
                // branch log it.
                Log.i("PROGRESS", " = " + progress);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            } else if (asr > 0) {
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_asr));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[2] : utils.time24to12(prayers[2], true, false).toUpperCase(Locale.ENGLISH));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((asr / 60) / 60) < 10 ? "0" : "") + ((asr / 60) / 60) + ":") +
                                ((((asr / 60) % 60) < 10 ? "0" : "") + ((asr / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[2].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[2].split(":")[1]) * 60 -
                        (Integer.parseInt(prayers[1].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[1].split(":")[1]) * 60);
                // The interval runs from Dhuhr to Asr, so the bar is near 0 just after Dhuhr and
                // nears 100 as Asr approaches.
                int timeLeft = asr;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                Log.i("PROGRESS", " = " + progress);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            } else if (maghrib > 0) {
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_maghib));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[3] : utils.time24to12(prayers[3], true, false).toUpperCase(Locale.ENGLISH));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((maghrib / 60) / 60) < 10 ? "0" : "") + ((maghrib / 60) / 60) + ":") +
                                ((((maghrib / 60) % 60) < 10 ? "0" : "") + ((maghrib / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[3].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[3].split(":")[1]) * 60 -
                        (Integer.parseInt(prayers[2].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[2].split(":")[1]) * 60);
                // The interval runs from Asr to Maghrib, with the same elapsed-share formula as
                // the branches above.
                int timeLeft = maghrib;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            } else if (isha > 0) {
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_isha));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[4] : utils.time24to12(prayers[4], true, false).toUpperCase(Locale.ENGLISH));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((isha / 60) / 60) < 10 ? "0" : "") + ((isha / 60) / 60) + ":") +
                                ((((isha / 60) % 60) < 10 ? "0" : "") + ((isha / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[4].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[4].split(":")[1]) * 60 -
                        (Integer.parseInt(prayers[3].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[3].split(":")[1]) * 60);
                // The interval runs from Maghrib to Isha, with the same elapsed-share formula.
                int timeLeft = isha;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            } else {
                // Reached only after Isha, when all five differences are zero or negative, so
                // tomorrow's Fajr is shown, read from today's stored value.
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_NAME, context.getString(R.string.prayer_fajr));
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME, DateFormat.is24HourFormat(context) ? prayers[0] : utils.time24to12(prayers[0], true, false).toUpperCase(Locale.ENGLISH));
                // Adding a day turns the negative Fajr difference into the wait until tomorrow. At
                // 22:00 with Fajr 05:00, fajr = 18000 - 79200 = -61200, and -61200 + 86400 =
                // 25200, shown as 07:00.
                int timeLeftInSeconds = (fajr + 86400);
                remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME_LEFT,
                        ((((timeLeftInSeconds / 60) / 60) < 10 ? "0" : "") + ((timeLeftInSeconds / 60) / 60) + ":") +
                                ((((timeLeftInSeconds / 60) % 60) < 10 ? "0" : "") + ((timeLeftInSeconds / 60) % 60)));
                // progress bar total time
                int totalSeconds = Integer.parseInt(prayers[0].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[0].split(":")[1]) * 60 + 86400 -
                        (Integer.parseInt(prayers[4].split(":")[0]) * 60 * 60 + Integer.parseInt(prayers[4].split(":")[1]) * 60);
                // Uses the same Isha-to-Fajr interval as the first branch. With Isha 20:00 the
                // total is 32400, so at 22:00 progress = (32400 - 25200) * 100 / 32400 = 22.
                int timeLeft = timeLeftInSeconds;
                double percentage = 100.0 / totalSeconds;
                int progress = (int) ((totalSeconds - timeLeft) * percentage);
                remoteViews.setProgressBar(R.id.WIDGET_PROGRESS, 100, progress, false);
            }
            // Pushes the views built on this pass to this instance; the loop then repeats the
            // whole build for the next id.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));
    }

}
