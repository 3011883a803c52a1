/*
 * Keeps the stored prayer times up to date, then schedules the alarms, widgets and wearable data
 * that depend on them. updateTimes runs on a worker thread and picks a source in turn: a cached or
 * freshly fetched schedule for a city within 50 of the user in Turkey or Malaysia, the bundled
 * schedule for a city within 20 elsewhere, or times computed from coordinates. Every source writes
 * today's and tomorrow's times into Preference before setPrayersNotifications reads them back.
 * Results reach a subclass through four abstract callbacks, posted on the Handler's thread.
 */
package com.elvitec.athan.util;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.DataMap;
import com.elvitec.athan.R;
import com.elvitec.athan.async.AsyncGetPrayersTimeIndonesia;
import com.elvitec.athan.async.AsyncGetPrayersTimeMalaysia;
import com.elvitec.athan.async.AsyncGetPrayersTimeTurkey;
import com.elvitec.athan.common.WearableAPIHelper;
import com.elvitec.athan.common.util.DataMapUtil;
import com.elvitec.athan.common.util.SharedPreferencesUtil;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply the four callbacks at the end of the class. Everything else reads and writes
 * shared state through Preference and the two database handlers, so one instance needs no per-call
 * setup beyond construction.
 */
public abstract class PrayerCalculator {

    /**
     * Application context taken in the constructor. It outlives any Activity, so the worker thread
     * and async callbacks can keep using it after the UI that started them is gone.
     */
    private Context context;
    private Application application;
    private DatabasePrayersHandler databasePrayersHandler;
    private DatabaseUserHandler databaseUserHandler;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this object. On Android that constructor throws if that thread has no Looper, so
     * instances must be created on a Looper thread, usually the main thread; every abstract
     * callback runs there.
     */
    private Handler handler = new Handler();
    /**
     * Static, so one connection helper is shared by every caller of wearUpdate. It is reset to
     * null when the connection fails or is suspended, so the next update builds a new one.
     */
    private static WearableAPIHelper mWearableAPIHelper;

    /**
     * Both database handlers are kept as given and used from the worker thread started in
     * updateTimes, as well as from the async fetch callbacks.
     */
    protected PrayerCalculator(Application application, DatabasePrayersHandler databasePrayersHandler, DatabaseUserHandler databaseUserHandler) {
        this.context = application.getApplicationContext();
        this.application = application;
        this.databasePrayersHandler = databasePrayersHandler;
        this.databaseUserHandler = databaseUserHandler;
    }

    /**
     * Picks the coordinates for computed times. In auto-detect mode it uses the last saved
     * location from Preference. Otherwise it uses the current city row in the user database, whose
     * lat/lon may still hold Preference.pref_lat_lon_null if no city was chosen.
     */
    private void addDefaultTimes(String country) {
        final Preference preference = new Preference(context);

        if (preference.isAutoDetect()) {
            LatLng location = preference.getUserLatLng();
            // LatLng holds doubles, while the overload and the database rows use float, so the
            // values are narrowed here.
            addDefaultTimes(country, (float) location.latitude, (float) location.longitude);
        } else {
            str_usr_city city = databaseUserHandler.getCurrentCity();
            addDefaultTimes(country, city.getLat(), city.getLon());
        }
    }

    /**
     * Computes the times locally rather than reading a schedule, then stores them and reschedules
     * everything through setPrayersNotifications. It is the fallback for every path in which no
     * stored schedule is found.
     */
    private void addDefaultTimes(String country, float lat, float lng) {
        Preference preference = new Preference(context);
        Utils utils = new Utils(context);
        AthanTimeCalculator athanTimeCalculator = new AthanTimeCalculator();

        // The calculator has to be set up before getToday/getTomorrow are called, because those
        // calls use these settings.
        athanTimeCalculator.setAdjustHighLats(preference.getAdjustHighLats());
        athanTimeCalculator.setSettingsSavingTime(preference.getSettingsSavingTime());
        athanTimeCalculator.setAsrJuristic(preference.getSettingsJuristicMethod());
        // The calculation method is always resolved from the user database's current city, even
        // when the coordinates passed in came from auto-detection or a nearby city.
        athanTimeCalculator.setCalcMethod(utils.setSettingsCalculationMethodCurrent(databaseUserHandler.getCurrentCity(), databasePrayersHandler));

        // The country is passed along with the coordinates, so the calculation may depend on it as
        // well as on position.
        str_monthly_schedule today = athanTimeCalculator.getToday(country, lat, lng, utils);
        str_monthly_schedule tomorrow = athanTimeCalculator.getTomorrow(country, lat, lng, utils);

        // Each slot stores today's value and tomorrow's value. Both pass through getDaylightHour
        // with the slot's prayer type before they are saved.
        preference.setPrayerTime(prayer_type.ID_SUNRISE, utils.getDaylightHour(prayer_type.ID_SUNRISE, today.getSunrise()), utils.getDaylightHour(prayer_type.ID_SUNRISE, tomorrow.getSunrise()));
        preference.setPrayerTime(prayer_type.ID_MAGHRIB, utils.getDaylightHour(prayer_type.ID_MAGHRIB, today.getMaghrib()), utils.getDaylightHour(prayer_type.ID_MAGHRIB, tomorrow.getMaghrib()));
        preference.setPrayerTime(prayer_type.ID_ISHA, utils.getDaylightHour(prayer_type.ID_ISHA, today.getIsha()), utils.getDaylightHour(prayer_type.ID_ISHA, tomorrow.getIsha()));
        preference.setPrayerTime(prayer_type.ID_ASR, utils.getDaylightHour(prayer_type.ID_ASR, today.getAsr()), utils.getDaylightHour(prayer_type.ID_ASR, tomorrow.getAsr()));
        preference.setPrayerTime(prayer_type.ID_DHUDHR, utils.getDaylightHour(prayer_type.ID_DHUDHR, today.getDhuhr()), utils.getDaylightHour(prayer_type.ID_DHUDHR, tomorrow.getDhuhr()));
        preference.setPrayerTime(prayer_type.ID_FAJR, utils.getDaylightHour(prayer_type.ID_FAJR, today.getFajr()), utils.getDaylightHour(prayer_type.ID_FAJR, tomorrow.getFajr()));
        // Computed schedules have no congregation times, so all five jamat slots are cleared to
        // "00:00" for both days. Otherwise values from an earlier cached schedule would remain.
        preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, "00:00", "00:00");
        preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, "00:00", "00:00");
        preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, "00:00", "00:00");
        preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, "00:00", "00:00");
        preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, "00:00", "00:00");

        // Must run after every setPrayerTime above, because it reads the times back from
        // Preference to schedule alarms.
        setPrayersNotifications();
    }

    /**
     * Pushes the times now in Preference out to the wearable, the alarm receiver and the
     * home-screen widgets. Callers must write the full set of times first.
     */
    private void setPrayersNotifications() {
        // Runs first, so the wearable gets the previous/current/next prayer derived from the times
        // just saved.
        wearUpdate(context); // Update data for Wear devices

        Utils utils = new Utils(context);
        Preference preference = new Preference(context);

        // Each main alarm fires at the stored time after utils.getOffset applies the per-prayer
        // adjustment. Fajr alone is then shifted once more by addTime with -1.
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.addTime(utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTime(prayer_type.ID_FAJR)), -1), TimeAlarm.ID_ALARM_FAJR);
        // There is no alarm for any jamat time. Each prayer gets one alarm at its time plus a
        // "pre" alarm, and each uses its own TimeAlarm id.
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getOffset(prayer_type.ID_SUNRISE, preference.getPrayerTime(prayer_type.ID_SUNRISE)), TimeAlarm.ID_ALARM_SUNRISE);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getOffset(prayer_type.ID_MAGHRIB, preference.getPrayerTime(prayer_type.ID_MAGHRIB)), TimeAlarm.ID_ALARM_MAGHRIB);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getOffset(prayer_type.ID_ISHA, preference.getPrayerTime(prayer_type.ID_ISHA)), TimeAlarm.ID_ALARM_ISHA);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getOffset(prayer_type.ID_ASR, preference.getPrayerTime(prayer_type.ID_ASR)), TimeAlarm.ID_ALARM_ASR);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTime(prayer_type.ID_DHUDHR)), TimeAlarm.ID_ALARM_DHUHR);
        // Pre-alarms start from the same offset time used for the main alarm, and
        // getPreNotificationTime derives the earlier trigger from it. There is no pre-alarm for
        // any jamat time.
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTime(prayer_type.ID_FAJR))), TimeAlarm.ID_ALARM_PRE_FAJR);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_SUNRISE, preference.getPrayerTime(prayer_type.ID_SUNRISE))), TimeAlarm.ID_ALARM_PRE_SUNRISE);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_MAGHRIB, preference.getPrayerTime(prayer_type.ID_MAGHRIB))), TimeAlarm.ID_ALARM_PRE_MAGHRIB);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_ISHA, preference.getPrayerTime(prayer_type.ID_ISHA))), TimeAlarm.ID_ALARM_PRE_ISHA);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_ASR, preference.getPrayerTime(prayer_type.ID_ASR))), TimeAlarm.ID_ALARM_PRE_ASR);
        utils.setRepeatingAlarm(context, AlarmManager.RTC_WAKEUP, utils.getPreNotificationTime(utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTime(prayer_type.ID_DHUDHR))), TimeAlarm.ID_ALARM_PRE_DHUHR);

        // Widget small
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(application, WidgetSmallPrayers.class));
        // getAppWidgetIds returns the placed instances of one provider. A broadcast goes out only
        // when at least one exists, so nothing is sent to a provider that has no widget on screen.
        if (ids != null && ids.length > 0) {
            Intent intent = new Intent(context, WidgetSmallPrayers.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Listing the ids in EXTRA_APPWIDGET_IDS lets the provider's standard onUpdate redraw
            // exactly those instances.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
        // Widget medium
        int[] mediumIds = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, WidgetMedium.class));
        // The same refresh is repeated for the other three providers. Each is checked and updated
        // on its own, so one missing widget type does not stop the others.
        if (mediumIds != null && mediumIds.length > 0) {
            Intent intent = new Intent(application, WidgetMedium.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mediumIds);
            context.sendBroadcast(intent);
        }
        // Widget medium left
        int[] mediumLeftIds = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, WidgetMediumLeft.class));
        if (mediumLeftIds != null && mediumLeftIds.length > 0) {
            Intent intent = new Intent(application, WidgetMediumLeft.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mediumLeftIds);
            context.sendBroadcast(intent);
        }
        // Widget small left
        int[] smallLeftIds = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, WidgetSmallLeft.class));
        if (smallLeftIds != null && smallLeftIds.length > 0) {
            Intent intent = new Intent(application, WidgetSmallLeft.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, smallLeftIds);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Refreshes the stored times on a new thread so the database lookups stay off the caller's
     * thread. Each result reaches the subclass through handler.post. The call returns at once, and
     * the outcome arrives later as onTimeUpdate, onGetCoordinates or onManualNoChoose.
     */
    public void updateTimes() {
        // A plain Thread is started on every call. Two overlapping calls can therefore write
        // Preference and schedule alarms at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Preference preference = new Preference(context);
                // The saved detection time is a string of epoch milliseconds. Long.parseLong
                // throws NumberFormatException if it is not numeric. The threshold is 1800 * 1000
                // = 1,800,000 ms. For example, a fix saved 1,900,000 ms ago is stale, while one
                // saved 1,000,000 ms ago is still used.
                long autoDetectTime = Long.parseLong(preference.getAutoDetectTime());

                // Auto-detected location older than 30 minutes: request new coordinates
                if (preference.isAutoDetect() && Calendar.getInstance().getTimeInMillis() - (1800 * 1000) > autoDetectTime) {
                    // The subclass is asked for fresh coordinates on the Handler's thread. It is
                    // expected to call updateTimes again once they are saved.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onGetCoordinates();
                        }
                    });
                    // This return skips every path below, including the closing onTimeUpdate, so
                    // no times change until coordinates are refreshed.
                    return;
                }

                // One str_usr_city shape serves both modes, so the branches below can read
                // country, city and lat/lon the same way.
                final str_usr_city city;

                if (!preference.isAutoDetect()) {
                    city = databaseUserHandler.getCurrentCity();
                } else {
                    LatLng location = preference.getUserLatLng();
                    // In auto-detect mode the record is built from the location saved in
                    // Preference and not read from the database. Its coordinates are narrowed from
                    // double to float.
                    city = new str_usr_city(preference.getUserCountry(), preference.getUserCity(), preference.getUserCountryCode(), (float) location.latitude, (float) location.longitude);
                }

                // The pref_lat_lon_null sentinel marks a manual city without coordinates. Posting
                // onManualNoChoose does not end this run, so the code below still continues with
                // those values.
                if (!preference.isAutoDetect() && (city.getLat() == Preference.pref_lat_lon_null || city.getLon() == Preference.pref_lat_lon_null)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onManualNoChoose();
                        }
                    });
                }

                // Both countries are matched by name, ignoring case. They use their own cached
                // schedules, separate from the bundled prayers database used for the other
                // countries.
                if (city.getCountry().equalsIgnoreCase("Turkey") || city.getCountry().equalsIgnoreCase("Malaysia")) {
                    Log.i("DEBUG", "TURKEY | Malaysia start");
                    // Candidates come only from cities of the user's country, so a closer city
                    // across a border is never picked.
                    List<str_city> cityList = databasePrayersHandler.getCity(city.getCountry());
                    Log.i("DEBUG", "location: " + city.getCity() + " | " + city.getLat() + "," + city.getLon());
                    str_city nearby = null;
                    // Starting at Double.MAX_VALUE lets the first city under the limit always win.
                    // Later ones replace it only when strictly closer, so on a tie the earlier
                    // city in the list is kept.
                    double minDistance = Double.MAX_VALUE;
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getCountryId() != 36) { // Skip country id 36
                            double distance = Utils.distance(city.getLat(), city.getLon(), cityList.get(i).getLantitude(), cityList.get(i).getLongitude(), 'K');
                            Log.i("DEBUG", "DISTANCE: " + distance + " | city " + cityList.get(i).getName() + " | " + cityList.get(i).getLantitude() + "," + cityList.get(i).getLongitude());
                            // A city is accepted only if it is under 50 and closer than the best
                            // so far. For example, with cities at 12, 30 and 55, the one at 12 is
                            // chosen. With only 55, nearby stays null and the computed times are
                            // used.
                            if (distance < 50 && distance < minDistance) {
                                minDistance = distance;
                                nearby = cityList.get(i);
                            }
                        }
                    }

                    if (nearby == null) { // No nearby city found, fall back to calculated times
                        Log.i("DEBUG", "TURKEY | Malaysia not found");
                        addDefaultTimes(city.getCountry());
                    } else {
                        Log.i("DEBUG", "TURKEY | Malaysia found: " + nearby.toString());
                        // One Calendar serves both keys. It is moved forward a single day after
                        // the first lookup, so today's and tomorrow's keys stay consecutive across
                        // month and year ends.
                        Calendar cal = Calendar.getInstance();
                        str_monthly_schedule today = null;
                        str_monthly_schedule tomorrow = null;

                        if (city.getCountry().equalsIgnoreCase("Turkey")) {
                            // The key is built as year-MM-dd. Calendar.MONTH counts from 0, so 1
                            // is added and values below 10 get a leading "0". For example, month
                            // index 2 gives "03" and day 7 gives "07". Rows are looked up by the
                            // nearby city's name in the Turkey cache table.
                            today = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), nearby.getName(), "prayers_cache_turkey");
                            // Tomorrow may fall in another month or year. DAY_OF_YEAR arithmetic
                            // rolls those fields over, so the second key is still a valid date.
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                            tomorrow = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), nearby.getName(), "prayers_cache_turkey");
                            // If either day is missing, the fetch for the whole city is started.
                            // When today was found but tomorrow was not, the block below still
                            // saves today's values with tomorrow's slots set to "00:00".
                            if (today == null || tomorrow == null) {
                                Log.i("DEBUG", "TURKEY call api");
                                // The fetch runs apart from this thread. Its callback caches the
                                // rows, saves the times, schedules notifications and posts its own
                                // onTimeUpdate.
                                getPrayersTimeTurkey(nearby);
                            } else {
                                Log.i("DEBUG", "TURKEY from cache");
                            }
                        }

                        // Same lookup as the Turkey branch, but against the Malaysia cache table.
                        // The two country names are mutually exclusive, so cal is moved forward
                        // only once per run.
                        if (city.getCountry().equalsIgnoreCase("Malaysia")) {
                            today = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), nearby.getName(), "prayers_cache_malaysia");
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                            tomorrow = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), nearby.getName(), "prayers_cache_malaysia");
                            // A missing day starts the Malaysia fetch. The stored times are then
                            // replaced from its callback.
                            if (today == null || tomorrow == null) {
                                getPrayersTimeMalaysia(nearby);
                            } else {
                                Log.i("DEBUG", "Malaysia from cache");
                            }
                        }

                        // Without a cached row for today, nothing is written here. Preference
                        // keeps its earlier values until the fetch callback runs.
                        if (today != null) {
                            // A missing tomorrow row is saved as "00:00" in every tomorrow slot,
                            // here and in the same blocks below.
                            preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                            preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                            preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                            preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                            preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                            preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                            preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                            preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                            preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                            preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                            preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                            // Runs only after all eleven slots are written, because it reads them
                            // back from Preference.
                            setPrayersNotifications();
                        }
                    }
                } else {
                    // Every country other than Turkey and Malaysia uses the bundled prayers
                    // database, looked up through the user database's current selection.
                    Utils utils = new Utils(context);
                    // A non-null result can still be discarded by the method check below. In that
                    // case the schedule is found again from coordinates.
                    str_monthly_schedule today = databasePrayersHandler.getTodayPrayersTime(databaseUserHandler);
                    // No stored times, or the calculation method differs from the current one
                    if (today == null || (preference.getSettingsCalculationMethodId() != -1 && preference.getSettingsCalculationMethodId() != utils.getCalculationMethodIdCurrent(databasePrayersHandler, city))) {
                        // Starting from the sentinel means that a manual city without coordinates
                        // fails the check below and goes to the computed-time fallback.
                        float mLat = Preference.pref_lat_lon_null;
                        float mLon = Preference.pref_lat_lon_null;

                        // Auto-detect reads the saved LatLng again, narrowed to float, rather than
                        // the city record's copy of it.
                        if (preference.isAutoDetect()) {
                            LatLng location = preference.getUserLatLng();
                            mLat = (float) location.latitude;
                            mLon = (float) location.longitude;
                        } else {
                            mLat = city.getLat();
                            mLon = city.getLon();
                        }

                        // Both coordinates must be set, since either one equal to
                        // pref_lat_lon_null means the location is unknown.
                        if (mLat != Preference.pref_lat_lon_null && mLon != Preference.pref_lat_lon_null) {
                            // Stays null when the calculation method differs from the current one.
                            // That sends the run to computed times, which use the chosen method,
                            // rather than to a bundled schedule.
                            str_city nearby = null;
                            // Look up a nearby city only when the calculation method is unchanged
                            if (preference.getSettingsCalculationMethodId() == -1 || preference.getSettingsCalculationMethodId() == utils.getCalculationMethodIdCurrent(databasePrayersHandler, city)) {
                                // This overload has no country filter, so any bundled city outside
                                // country id 36 can match. The limit of 20 is tighter than the 50
                                // used for Turkey and Malaysia.
                                List<str_city> cityList = databasePrayersHandler.getCity();
                                double minDistance = Double.MAX_VALUE;
                                for (int i = 0; i < cityList.size(); i++) {
                                    if (cityList.get(i).getCountryId() != 36) { // Skip country id 36
                                        double distance = Utils.distance(mLat, mLon, cityList.get(i).getLantitude(), cityList.get(i).getLongitude(), 'K');
                                        // Same strict nearest-wins rule as above. For example,
                                        // with cities at 8 and 15, the one at 8 is kept. A city at
                                        // exactly 20 is rejected.
                                        if (distance < 20 && distance < minDistance) {
                                            minDistance = distance;
                                            nearby = cityList.get(i);
                                        }
                                    }
                                }
                            }

                            // Falls back to computed times at the user's coordinates, labelled
                            // with the user's own country.
                            if (nearby == null) {
                                addDefaultTimes(city.getCountry());
                            } else {
                                // The country row supplies the name for the schedule lookup and
                                // the ISO code stored with the location.
                                str_country country = databasePrayersHandler.getCountryByID(nearby.getCountryId());
                                // The first lookup of today was made against the user's stored
                                // selection. This one uses the matched city, whose schedule may
                                // differ.
                                today = databasePrayersHandler.getTodayPrayersTime(country.getName(), nearby.getName());
                                // The matched city's names are saved in the slot for the active
                                // mode, so later runs and the UI show the nearby city instead of
                                // raw coordinates.
                                if (preference.isAutoDetect()) {
                                    preference.setUserLocation(country.getName(), nearby.getName(), country.getISOcountryCode());
                                } else {
                                    preference.setUserManualLocation(country.getName(), nearby.getName(), country.getISOcountryCode());
                                }

                                // If the matched city has no row for today, its own coordinates
                                // are used for computed times. The country name comes from its
                                // country row.
                                if (today != null) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Adding a day to DAY_OF_YEAR also rolls the month and year,
                                    // so tomorrow's lookup works on the last day of a month or
                                    // year.
                                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                                    str_monthly_schedule tomorrow = databasePrayersHandler.getPrayerTimes(country.getName(), nearby.getName(), calendar);
                                    preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                                    preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                                    preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                                    preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                                    preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                                    preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                                    preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                                    preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                                    preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                                    preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                                    preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                                    setPrayersNotifications();
                                } else {
                                    // Uses the matched city's coordinates rather than the user's
                                    // own, so the computed times line up with the city name just
                                    // saved.
                                    addDefaultTimes(country.getName(), nearby.getLantitude(), nearby.getLongitude());
                                }
                            }
                        } else {
                            // Reached when no coordinates are known. addDefaultTimes(country)
                            // reads them again from Preference or the current city row.
                            addDefaultTimes(city.getCountry());
                        }
                    } else {
                        // The stored schedule is current and its method matches, so only
                        // tomorrow's row is fetched to complete the pair.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        // This overload finds the city through the user database, the same way the
                        // today lookup did.
                        str_monthly_schedule tomorrow = databasePrayersHandler.getPrayerTimes(calendar, databaseUserHandler);

                        preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                        preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                        preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                        preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                        preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                        preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                        preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                        preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                        preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                        preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                        preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                        // Runs after all eleven slots are written, as in the other branches.
                        setPrayersNotifications();
                    }
                }

                // Posted on every path after the early return. When a country fetch was started,
                // onTimeUpdate can therefore fire first here and again from the fetch callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUpdate();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the Indonesia fetch for one city and handles its result. The result path matches the
     * Malaysia and Turkey variants apart from the cache table and the fallback country name.
     */
    private void getPrayersTimeIndonesia(final str_city city) {
        new AsyncGetPrayersTimeIndonesia(context, city) {
            @Override
            public void onPostExecute(List<str_monthly_schedule> result) {
                // An empty list is taken as a failed download. The subclass is told through
                // internetError, and neither times nor onTimeUpdate are changed.
                if (result.size() == 0) {
                    internetError();
                    return;
                }

                // Every returned row is cached under the city's name in the Indonesia table before
                // the lookups below, which read from that table.
                for (int i = 0; i < result.size(); i++) {
                    databaseUserHandler.insertPrayer(result.get(i), city.getName(), "prayers_cache_indonesia");
                }

                Calendar cal = Calendar.getInstance();
                // The same zero-padded year-MM-dd key format as in updateTimes, so rows written
                // here are found by the same lookups.
                str_monthly_schedule today = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_indonesia");
                // One day is added to today's Calendar to build tomorrow's key, including across
                // month and year boundaries.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                str_monthly_schedule tomorrow = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_indonesia");
                // Rows were inserted, but none may match today, for example when the fetch
                // returned other dates. That case falls back to computed times.
                if (today != null) {
                    Preference preference = new Preference(PrayerCalculator.this.context);
                    preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                    preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                    preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                    preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                    preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                    preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                    preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                    setPrayersNotifications();
                } else {
                    // The computed fallback uses the user's own location, labelled with the fixed
                    // country name, not the fetched city's coordinates.
                    addDefaultTimes("Indonesia");
                }

                // The callback posts through the outer Handler, so the subclass is notified on the
                // Handler's thread whatever thread this callback runs on.
                PrayerCalculator.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUpdate();
                    }
                });
            }
        };
    }

    /**
     * Malaysia fetch, started from updateTimes when either cached day is missing for the nearby
     * city. Results are cached in the Malaysia table and then read back by date.
     */
    private void getPrayersTimeMalaysia(final str_city city) {
        new AsyncGetPrayersTimeMalaysia(context, city) {
            @Override
            public void onPostExecute(List<str_monthly_schedule> result) {
                // Empty results report internetError and return. Preference keeps whatever
                // updateTimes may already have written from a partial cache.
                if (result.size() == 0) {
                    internetError();
                    return;
                }
                // The rows are inserted one by one into the Malaysia table under the city's name,
                // which is the same key updateTimes uses on its next cache lookup.
                for (int i = 0; i < result.size(); i++) {
                    databaseUserHandler.insertPrayer(result.get(i), city.getName(), "prayers_cache_malaysia");
                }

                Calendar cal = Calendar.getInstance();
                str_monthly_schedule today = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_malaysia");
                cal.add(Calendar.DAY_OF_YEAR, 1);
                str_monthly_schedule tomorrow = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_malaysia");
                // When today's row is found, all eleven slots are saved, and tomorrow's slots
                // become "00:00" if tomorrow's row is missing.
                if (today != null) {
                    Preference preference = new Preference(PrayerCalculator.this.context);
                    preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                    preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                    preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                    preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                    preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                    preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                    preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                    setPrayersNotifications();
                } else {
                    // Falls back to computed times for the user's location when the fetched rows
                    // don't cover today.
                    addDefaultTimes("Malaysia");
                }

                PrayerCalculator.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUpdate();
                    }
                });
            }
        };
    }

    /**
     * Turkey fetch, started from updateTimes when either cached day is missing. Rows go into the
     * Turkey cache table keyed by the city's name, and today/tomorrow are then read back from it.
     */
    private void getPrayersTimeTurkey(final str_city city) {
        new AsyncGetPrayersTimeTurkey(context, city) {
            @Override
            public void onPostExecute(List<str_monthly_schedule> result) {
                // An empty result is reported through internetError with no save and no
                // onTimeUpdate.
                if (result.size() == 0) {
                    internetError();
                    return;
                }

                for (int i = 0; i < result.size(); i++) {
                    databaseUserHandler.insertPrayer(result.get(i), city.getName(), "prayers_cache_turkey");
                }

                Calendar cal = Calendar.getInstance();
                str_monthly_schedule today = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_turkey");
                cal.add(Calendar.DAY_OF_YEAR, 1);
                str_monthly_schedule tomorrow = databaseUserHandler.selectPrayersTimeByDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH), city.getName(), "prayers_cache_turkey");
                if (today != null) {
                    Preference preference = new Preference(PrayerCalculator.this.context);
                    preference.setPrayerTime(prayer_type.ID_SUNRISE, today.getSunrise(), tomorrow == null ? "00:00" : tomorrow.getSunrise());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB, today.getMaghrib(), tomorrow == null ? "00:00" : tomorrow.getMaghrib());
                    preference.setPrayerTime(prayer_type.ID_ISHA, today.getIsha(), tomorrow == null ? "00:00" : tomorrow.getIsha());
                    preference.setPrayerTime(prayer_type.ID_ASR, today.getAsr(), tomorrow == null ? "00:00" : tomorrow.getAsr());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR, today.getDhuhr(), tomorrow == null ? "00:00" : tomorrow.getDhuhr());
                    preference.setPrayerTime(prayer_type.ID_FAJR, today.getFajr(), tomorrow == null ? "00:00" : tomorrow.getFajr());
                    preference.setPrayerTime(prayer_type.ID_MAGHRIB_JAMAT, today.getMaghrib_jamat(), tomorrow == null ? "00:00" : tomorrow.getMaghrib_jamat());
                    preference.setPrayerTime(prayer_type.ID_ISHA_JAMAT, today.getIsha_jamat(), tomorrow == null ? "00:00" : tomorrow.getIsha_jamat());
                    preference.setPrayerTime(prayer_type.ID_ASR_JAMAT, today.getAsr_jamat(), tomorrow == null ? "00:00" : tomorrow.getAsr_jamat());
                    preference.setPrayerTime(prayer_type.ID_DHUDHR_JAMAT, today.getDhuhr_jamat(), tomorrow == null ? "00:00" : tomorrow.getDhuhr_jamat());
                    preference.setPrayerTime(prayer_type.ID_FAJR_JAMAT, today.getFajr_jamat(), tomorrow == null ? "00:00" : tomorrow.getFajr_jamat());

                    setPrayersNotifications();
                } else {
                    // Computed times for the user's location are used when the fetched data has no
                    // row for today.
                    addDefaultTimes("Turkey");
                }

                PrayerCalculator.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUpdate();
                    }
                });
            }
        };
    }

    /**
     * Works out which prayer is previous, current and next from the times in Preference and the
     * clock. It saves them locally and sends them to the wearable. Sunrise is not part of the
     * sequence, so the ids jump from 0 to 2.
     */
    public static void wearUpdate(Context context) {
        Log.i("UPDATE_WEAR", "WEAR UPDATE!!!!!!!!!!");

        Utils utils = new Utils(context);
        Preference preference = new Preference(context);

        // Defaults used only if no branch below assigns them. The cascade covers every case, so
        // each of them is always replaced.
        int mPrayerPreviousId = 0;
        int mPrayerCurrentId = 0;
        int mPrayerNextId = 0;
        String mPrayerPreviousTime = "";
        String mPrayerCurrentTime = "";
        String mPrayerNextTime = "";
        String mPrayerPreviousTitle = "";
        String mPrayerCurrentTitle = "";
        String mPrayerNextTitle = "";

        // Both the clock reading and the prayer times are in local time of day, so the comparisons
        // below ignore the date.
        Calendar cal = Calendar.getInstance();
        // Each time is first adjusted by getOffset for its prayer, then compared as seconds since
        // midnight. The adjusted string is what goes to the wearable.
        String mFajr = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTime(prayer_type.ID_FAJR));
        // Seconds since local midnight. For example, 04:30:15 gives 4*3600 + 30*60 + 15 = 16215.
        int times = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (cal.get(Calendar.MINUTE) * 60) + (cal.get(Calendar.SECOND));
        // The string must be "H:mm" or "HH:mm". Only the hour and minute parts are read, so the
        // seconds are 0. For example, "05:12" gives 18000 + 720 = 18720.
        int secondsFajr = (Integer.parseInt(mFajr.split(":")[0]) * 60 * 60) + (Integer.parseInt(mFajr.split(":")[1]) * 60);
        // Positive means the prayer is still ahead today. In the 04:30:15 example, 18720 - 16215 =
        // 2505, so Fajr is the upcoming one.
        secondsFajr -= times;
        String mDhuhr = utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTime(prayer_type.ID_DHUDHR));
        int secondsDhuhr = (Integer.parseInt(mDhuhr.split(":")[0]) * 60 * 60) + (Integer.parseInt(mDhuhr.split(":")[1]) * 60);
        secondsDhuhr -= times;
        String mAsr = utils.getOffset(prayer_type.ID_ASR, preference.getPrayerTime(prayer_type.ID_ASR));
        int secondsAsr = (Integer.parseInt(mAsr.split(":")[0]) * 60 * 60) + (Integer.parseInt(mAsr.split(":")[1]) * 60);
        secondsAsr -= times;
        String mMaghrib = utils.getOffset(prayer_type.ID_MAGHRIB, preference.getPrayerTime(prayer_type.ID_MAGHRIB));
        int secondsMaghrib = (Integer.parseInt(mMaghrib.split(":")[0]) * 60 * 60) + (Integer.parseInt(mMaghrib.split(":")[1]) * 60);
        secondsMaghrib -= times;
        String mIsha = utils.getOffset(prayer_type.ID_ISHA, preference.getPrayerTime(prayer_type.ID_ISHA));
        int secondsIsha = (Integer.parseInt(mIsha.split(":")[0]) * 60 * 60) + (Integer.parseInt(mIsha.split(":")[1]) * 60);
        secondsIsha -= times;

        // ID:
        // 0 => fajr
        // 2 => dhuhr
        // 3 => asr
        // 4 => maghrib
        // 5 => isha
        if (secondsFajr > 0) {
            // The first prayer still ahead is labelled current, the one after it next, and the one
            // before it previous. Before Fajr this gives current Fajr, next Dhuhr and previous
            // Isha.
            mPrayerNextId = 2;
            mPrayerNextTitle = context.getString(R.string.prayer_dhuhr);
            mPrayerCurrentId = 0;
            mPrayerCurrentTitle = context.getString(R.string.prayer_fajr);
            mPrayerPreviousId = 5;
            mPrayerPreviousTitle = context.getString(R.string.prayer_isha);
            mPrayerNextTime = mDhuhr;
            mPrayerCurrentTime = mFajr;
            mPrayerPreviousTime = mIsha;
        } else {
            // Fajr has passed. If Dhuhr is still ahead it becomes current, with Fajr as previous
            // and Asr as next.
            if (secondsDhuhr > 0) {
                mPrayerNextId = 3;
                mPrayerNextTitle = context.getString(R.string.prayer_asr);
                mPrayerCurrentId = 2;
                mPrayerCurrentTitle = context.getString(R.string.prayer_dhuhr);
                mPrayerPreviousId = 0;
                mPrayerPreviousTitle = context.getString(R.string.prayer_fajr);
                mPrayerNextTime = mAsr;
                mPrayerCurrentTime = mDhuhr;
                mPrayerPreviousTime = mFajr;
            } else {
                // A time exactly equal to now gives 0 and counts as passed, so at exactly Asr time
                // Asr is no longer current.
                if (secondsAsr > 0) {
                    mPrayerNextId = 4;
                    mPrayerNextTitle = context.getString(R.string.prayer_maghib);
                    mPrayerCurrentId = 3;
                    mPrayerCurrentTitle = context.getString(R.string.prayer_asr);
                    mPrayerPreviousId = 2;
                    mPrayerPreviousTitle = context.getString(R.string.prayer_dhuhr);
                    mPrayerNextTime = mMaghrib;
                    mPrayerCurrentTime = mAsr;
                    mPrayerPreviousTime = mDhuhr;
                } else {
                    // Maghrib is the current slot until its minute arrives, with Asr before it and
                    // Isha after it.
                    if (secondsMaghrib > 0) {
                        mPrayerNextId = 5;
                        mPrayerNextTitle = context.getString(R.string.prayer_isha);
                        mPrayerCurrentId = 4;
                        mPrayerCurrentTitle = context.getString(R.string.prayer_maghib);
                        mPrayerPreviousId = 3;
                        mPrayerPreviousTitle = context.getString(R.string.prayer_asr);
                        mPrayerNextTime = mIsha;
                        mPrayerCurrentTime = mMaghrib;
                        mPrayerPreviousTime = mAsr;
                    } else {
                        // When Isha is the last prayer left today, the next slot wraps to
                        // tomorrow's Fajr.
                        if (secondsIsha > 0) {
                            mPrayerNextId = 0;
                            mPrayerNextTitle = context.getString(R.string.prayer_fajr);
                            mPrayerCurrentId = 5;
                            mPrayerCurrentTitle = context.getString(R.string.prayer_isha);
                            mPrayerPreviousId = 4;
                            mPrayerPreviousTitle = context.getString(R.string.prayer_maghib);
                            // Tomorrow's stored Fajr gets the same getOffset adjustment as today's
                            // times. A tomorrow slot saved as "00:00" would be sent as that
                            // adjusted value.
                            mPrayerNextTime = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTimeTomorrow(prayer_type.ID_FAJR));
                            mPrayerCurrentTime = mIsha;
                            mPrayerPreviousTime = mMaghrib;
                        } else {
                            // Once Isha has passed, the slots match the before-Fajr case, with
                            // today's Isha and tomorrow's Fajr and Dhuhr times.
                            mPrayerNextId = 2;
                            // After Isha the ids and titles match the before-Fajr case, but the
                            // times come from tomorrow's stored values.
                            mPrayerNextTitle = context.getString(R.string.prayer_dhuhr);
                            mPrayerCurrentId = 0;
                            mPrayerCurrentTitle = context.getString(R.string.prayer_fajr);
                            mPrayerPreviousId = 5;
                            mPrayerPreviousTitle = context.getString(R.string.prayer_isha);
                            // Tomorrow's Dhuhr and Fajr are read from the tomorrow slots that
                            // every save path fills in, so they depend on those slots having been
                            // written.
                            mPrayerNextTime = utils.getOffset(prayer_type.ID_DHUDHR, preference.getPrayerTimeTomorrow(prayer_type.ID_DHUDHR));
                            mPrayerCurrentTime = utils.getOffset(prayer_type.ID_FAJR, preference.getPrayerTimeTomorrow(prayer_type.ID_FAJR));
                            mPrayerPreviousTime = mIsha;
                        }
                    }
                }
            }
        }

        // A local copy of the nine values is kept in a private "wearable_config" file, under the
        // same keys that are sent to the wearable.
        SharedPreferences sharedPref = context.getSharedPreferences("wearable_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPreferencesEditor = sharedPref.edit();

        // SharedPreferencesUtil.putObject takes both the int ids and the String titles and times,
        // so one call shape serves every key.
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_previous_id", mPrayerPreviousId);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_previous_title", mPrayerPreviousTitle);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_previous_time", mPrayerPreviousTime);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_current_id", mPrayerCurrentId);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_current_title", mPrayerCurrentTitle);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_current_time", mPrayerCurrentTime);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_next_id", mPrayerNextId);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_next_title", mPrayerNextTitle);
        SharedPreferencesUtil.putObject(mPreferencesEditor, "prayer_next_time", mPrayerNextTime);
        // apply() writes asynchronously and does not block this method, which is also called from
        // the worker thread in updateTimes.
        mPreferencesEditor.apply();

        // The same nine keys and values are packed into a nested DataMap, so the wearable receives
        // exactly what was saved locally.
        final DataMap configKeysToOverwrite = new DataMap();
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_previous_id", mPrayerPreviousId);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_previous_title", mPrayerPreviousTitle);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_previous_time", mPrayerPreviousTime);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_current_id", mPrayerCurrentId);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_current_title", mPrayerCurrentTitle);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_current_time", mPrayerCurrentTime);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_next_id", mPrayerNextId);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_next_title", mPrayerNextTitle);
        DataMapUtil.putObject(configKeysToOverwrite, "prayer_next_time", mPrayerNextTime);
        final DataMap dataMap = new DataMap();
        // The values sit under "prefs" in an outer map that also carries a timestamp.
        dataMap.putDataMap("prefs", configKeysToOverwrite);
        // The current time makes each payload differ from the last one, even when the prayer
        // values are unchanged.
        dataMap.putLong("timestamp", System.currentTimeMillis());

        // When no helper exists, the send waits for the connection callback. Otherwise the message
        // goes out at once on the existing helper.
        if (mWearableAPIHelper == null) {
            // The listener captures this call's dataMap, so the message sent on connect carries
            // the values computed by the call that created the helper.
            mWearableAPIHelper = new WearableAPIHelper(context, new WearableAPIHelper.WearableAPIHelperListener() {
                @Override
                public void onWearableAPIConnected(GoogleApiClient mGoogleApiClient) {
                    try {
                        // Any exception from the send is caught and printed, so a wearable problem
                        // never reaches the caller of wearUpdate.
                        mWearableAPIHelper.putMessage("/config_update/companion", dataMap.toByteArray(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWearableAPIConnectionFailed(ConnectionResult result) {
                    Log.i("WearableAPIHelper", "onWearableAPIConnectionFailed");
                    // Clearing the shared helper makes the next wearUpdate call build a fresh
                    // connection and not reuse a failed one.
                    mWearableAPIHelper = null;
                }

                @Override
                public void onWearableAPIConnectionSuspended(int cause) {
                    Log.i("WearableAPIHelper", "onWearableAPIConnectionSuspended");
                    // A suspended connection is also dropped, so later updates reconnect instead
                    // of sending through it.
                    mWearableAPIHelper = null;
                }
            });
        } else {
            // This send is not wrapped in try/catch, unlike the one in the connect callback.
            mWearableAPIHelper.putMessage("/config_update/companion", dataMap.toByteArray(), null);
        }
    }

    /**
     * Called on the Handler's thread after updateTimes finishes a pass, and again after any
     * country fetch has saved its results. It can therefore arrive more than once for one
     * updateTimes call.
     */
    public abstract void onTimeUpdate();

    /**
     * Called when auto-detect is on and the saved fix is older than 30 minutes. No times are
     * changed on that run.
     */
    public abstract void onGetCoordinates();

    /**
     * Called by the country fetch callbacks when the download returns no rows. The previously
     * stored times are left in place.
     */
    public abstract void internetError();

    /**
     * Called when manual mode is on and the chosen city has no coordinates. updateTimes still
     * continues after posting it.
     */
    public abstract void onManualNoChoose();

}
