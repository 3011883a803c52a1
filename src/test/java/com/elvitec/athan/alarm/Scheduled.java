package com.elvitec.athan.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The state a user reaches after the start: Casablanca chosen by hand (the city the prayer
 * database holds times for), then the app's own scheduling through ServiceAthan "update", as a
 * settings screen sends it.
 */
class Scheduled {

    final Application app = RuntimeEnvironment.getApplication();
    final Preference pref = ((AppAthan) app).getPreference();

    Scheduled() throws InterruptedException {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        ((AppAthan) app).getDatabaseUserHandler().removeAllCities();
        ((AppAthan) app).getDatabaseUserHandler().insertCity(new str_usr_city(1, "Morocco", "Casablanca", null, "MA", 1, 33.5731f, -7.5898f));
        pref.setUserManualLocation("Morocco", "Casablanca", "MA");
        pref.setUserManualLatLng(new LatLng(33.5731, -7.5898));
        pref.setAutoDetect(false);
        pref.setSettingsPreNotification(15);

        Robolectric.buildService(ServiceAthan.class, new Intent().putExtra("command", "update")).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // The calculator thread sets the Dhuhr pre-notice last, then posts its callback
        while ((alarm(TimeAlarm.ID_ALARM_PRE_DHUHR) == null || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra(TimeAlarm.ID_ALARM, -1) == id) return a;
        }
        return null;
    }

    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the alarm as the system would, then runs what the receiver posted for later. */
    void fire(int id) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String hhmm(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Index 0..4 (Fajr, Dhuhr, Asr, Maghrib, Isha) of the next prayer, as the widgets count. */
    int next() {
        Calendar now = Calendar.getInstance();
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        Preference.prayer_type[] five = {Preference.prayer_type.ID_FAJR, Preference.prayer_type.ID_DHUDHR,
                Preference.prayer_type.ID_ASR, Preference.prayer_type.ID_MAGHRIB, Preference.prayer_type.ID_ISHA};
        for (int i = 0; i < five.length; i++) {
            String[] t = pref.getPrayerTime(five[i]).split(":");
            if (Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 > seconds) return i;
        }
        return 0;
    }
}
