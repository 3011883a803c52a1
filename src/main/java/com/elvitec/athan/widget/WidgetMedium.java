/*
 * Draws a home-screen widget with a background image and the next of five daily prayers, and opens
 * the splash activity when tapped. onUpdate refreshes every instance of this provider. For each it
 * picks the background from preferences, then walks fajr, dhuhr, asr, maghrib and isha in order.
 * Each adjusted "HH:mm" time is turned into seconds since midnight, and the first one still ahead
 * of the current time is shown. When all have passed, fajr is shown again as the next day's
 * prayer; the other callbacks only log.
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class WidgetMedium extends AppWidgetProvider {

	final String LOG_TAG = "myLogs";

	public WidgetMedium() {
	}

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

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d(LOG_TAG, "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Identifies this provider so all of its placed instances can be looked up.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetMedium.class.getName());

		// Uses the manager's full list rather than the appWidgetIds argument, so every instance is
		// redrawn on each update.
		int appWidgetIds_[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

		for (int widgetId : appWidgetIds_) {

			Preference preference = new Preference(context);
			Utils utils = new Utils(context);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_4_2);

			// A true setting gives a transparent background and skips the wallpaper lookup.
			if(preference.isSettingsWidgetBackground()) {
				remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, android.R.color.transparent);
			} else {

				String background = preference.getAppWallpaper();

				// A value not starting with "ic_bg_appdefault" is treated as a file path, and a
				// missing file falls back to the "ic_bg_appdefault" drawable. Otherwise the value
				// itself is looked up as a drawable name.
				if (!(background.indexOf("ic_bg_appdefault") == 0)) {
					File file = new File(background);

					if (file.exists()) {
						remoteViews.setImageViewUri(R.id.WIDGET_BACKGROUND, Uri.parse(background));
					} else {
						remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, utils.getResourceId("ic_bg_appdefault", "drawable", context.getPackageName()));
					}

				} else {
					remoteViews.setImageViewResource(R.id.WIDGET_BACKGROUND, utils.getResourceId(background, "drawable", context.getPackageName()));
				}
			}

			Calendar rightNow = Calendar.getInstance();
			// Seconds since midnight, e.g. 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
			int nowSeconds = (rightNow.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (rightNow.get(Calendar.MINUTE) * 60) + (rightNow.get(Calendar.SECOND));

			// Kept apart because it is shown again when every prayer of the day has passed.
			String fajrTime = utils.getOffset(Preference.prayer_type.ID_FAJR,preference.getPrayerTime(Preference.prayer_type.ID_FAJR));

			// next prayer
			String stringTime = fajrTime;

			// Parses "HH:mm" into seconds with no seconds part, e.g. "05:12" gives 18720; the
			// string needs a colon and two numbers or parsing throws.
			int prayerSeconds = (Integer.parseInt(stringTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(stringTime.split(":")[1]) * 60);

			// Strictly greater: at 05:12:00 a "05:12" fajr gives 0 and dhuhr is checked next,
			// while at 05:11:59 it gives 1 and fajr is shown.
			if(prayerSeconds - nowSeconds > 0) {
				remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_fajr);
				remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_fajr));

				if(!DateFormat.is24HourFormat(context)) {
					// Converted only when the device uses 12-hour time; uppercasing uses a fixed
					// English locale so the result does not depend on the device language.
					stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
				}

				remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);

			} else {

				// Each later prayer repeats the same parse-and-compare step, reusing stringTime
				// and prayerSeconds.
				stringTime = utils.getOffset(Preference.prayer_type.ID_DHUDHR,preference.getPrayerTime(Preference.prayer_type.ID_DHUDHR));

				prayerSeconds = (Integer.parseInt(stringTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(stringTime.split(":")[1]) * 60);

				if(prayerSeconds - nowSeconds > 0) {
					remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_dhurh);
					remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_dhuhr));

					if(!DateFormat.is24HourFormat(context)) {
						stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
					}

					remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);

				} else {

					stringTime = utils.getOffset(Preference.prayer_type.ID_ASR, preference.getPrayerTime(Preference.prayer_type.ID_ASR));

					prayerSeconds = (Integer.parseInt(stringTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(stringTime.split(":")[1]) * 60);

					if(prayerSeconds - nowSeconds > 0) {
						remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_asr);
						remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_asr));

						if(!DateFormat.is24HourFormat(context)) {
							stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
						}

						remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);

					} else {

						stringTime = utils.getOffset(Preference.prayer_type.ID_MAGHRIB, preference.getPrayerTime(Preference.prayer_type.ID_MAGHRIB));
						prayerSeconds = (Integer.parseInt(stringTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(stringTime.split(":")[1]) * 60);

						if(prayerSeconds - nowSeconds > 0) {
							remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_maghreb);
							remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_maghib));

							if(!DateFormat.is24HourFormat(context)) {
								stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
							}

							remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);

						} else {

							stringTime = utils.getOffset(Preference.prayer_type.ID_ISHA, preference.getPrayerTime(Preference.prayer_type.ID_ISHA));

							prayerSeconds = (Integer.parseInt(stringTime.split(":")[0]) * 60 * 60) + (Integer.parseInt(stringTime.split(":")[1]) * 60);

							if(prayerSeconds - nowSeconds > 0) {
								remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_isha);
								remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_isha));

								if(!DateFormat.is24HourFormat(context)) {
									stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
								}

								remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);

							} else {

								// all prayers of today have passed: show tomorrow's fajr
								remoteViews.setImageViewResource(R.id.WIDGET_NEXT_ICON,R.mipmap.ic_type_fajr);
								remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER,context.getString(R.string.prayer_fajr));

								// Today's fajr time is shown for tomorrow as is; no date is
								// attached to it.
								stringTime = fajrTime;
								if(!DateFormat.is24HourFormat(context)) {
									stringTime = utils.time24to12(stringTime,true,false).toUpperCase(Locale.ENGLISH);
								}

								remoteViews.setTextViewText(R.id.WIDGET_NEXT_PRAYER_TIME,stringTime);
							}
						}
					}
				}
			}


			// SINGLE_TOP with CLEAR_TOP reuses an existing splash instance and closes activities
			// above it instead of stacking a new one.
			Intent iTouch = new Intent(context, ActivitySplash.class);
			iTouch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// "p_ads" is added only while ads have not been removed.
			if(!preference.getAdsRemove())
			{
				iTouch.putExtra("p_ads", true);
			}

			// Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
			// PendingIntent whose extras are replaced by the latest ones.
			PendingIntent pendingTouch = PendingIntent.getActivity(context, 0, iTouch, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.WIDGET_CONTENT, pendingTouch);


			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// Logs the ids passed in, which may differ from the list actually redrawn.
		Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));
	}

	
}
