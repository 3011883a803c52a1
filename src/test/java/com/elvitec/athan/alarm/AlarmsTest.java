/*
 * Checks the prayer alarms and what they do once fired, starting each test from the Casablanca
 * state that Scheduled builds. Alarms are found by the id extra in their pending intent and fired
 * through Robolectric's alarm shadow. The main looper is then run forward to reach steps the
 * receivers post for later, such as the athan 60 s after the Fajr notice or the duaa 10 s after a
 * dismissal. Notifications are looked up by id, and each one's sound is read from the channel it
 * names and compared with a raw resource URI.
 */
package com.elvitec.athan.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityShareNotification;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.receiver.SalatReceiver;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.util.Preference.prayer_as;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private Scheduled s;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        s = new Scheduled();
        // Notifications are read back through this manager's shadow, and their sounds through its
        // channels.
        nm = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String text(int id) {
        return shadowOf(n(id)).getContentTitle().toString();
    }

    private Uri sound(int id) {
        // The sound is set on the channel rather than on the notification, so each check goes
        // through the notification's channel id.
        return nm.getNotificationChannel(n(id).getChannelId()).getSound();
    }

    private Uri raw(int res) {
        // Raw resources are compared as android.resource URIs built from the package and the
        // resource id.
        return Uri.parse("android.resource://com.elvitec.athan/" + res);
    }

    private Notification n(int id) {
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void alarmsFollowTheCityTimes() {
        String fajr = s.pref.getPrayerTime(prayer_type.ID_FAJR);
        String dhuhr = s.pref.getPrayerTime(prayer_type.ID_DHUDHR);
        // Comparing strings orders times correctly only because they are zero-padded 24-hour
        // HH:mm, which the TIME_12_24 setting in Scheduled fixes.
        assertTrue(fajr, fajr.compareTo("04:00") > 0 && fajr.compareTo("07:30") < 0);
        // Fajr rings a minute early (its athan follows 60 s later); pre-notices at the set 15 minutes
        assertEquals(new Utils(s.app).addTime(fajr, -1), Scheduled.hhmm(s.alarm(TimeAlarm.ID_ALARM_FAJR).triggerAtTime));
        // Dhuhr rings at its own time. With the pre-notification set to 15, its notice comes 15
        // minutes earlier, e.g. 13:25 for a 13:40 Dhuhr.
        assertEquals(dhuhr, Scheduled.hhmm(s.alarm(TimeAlarm.ID_ALARM_DHUHR).triggerAtTime));
        assertEquals(new Utils(s.app).addTime(dhuhr, -15), Scheduled.hhmm(s.alarm(TimeAlarm.ID_ALARM_PRE_DHUHR).triggerAtTime));
        // Prayer alarms repeat daily, and the Asr trigger is checked to lie in the future whatever
        // time of day the test runs.
        assertEquals(AlarmManager.INTERVAL_DAY, s.alarm(TimeAlarm.ID_ALARM_ISHA).interval);
        assertTrue(s.alarm(TimeAlarm.ID_ALARM_ASR).triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void preNotificationTimeBorrowsFromTheHour() {
        // With the 15-minute setting, 05:10 gives 04:55, and 00:05 goes back past midnight to
        // 23:50, so both the hour borrow and the day wrap are covered.
        assertEquals("04:55", new Utils(s.app).getPreNotificationTime("05:10"));
        assertEquals("23:50", new Utils(s.app).getPreNotificationTime("00:05"));
    }

    @Test
    public void fajrNoticeThenAthanThenDuaaAfter() throws Exception {
        // Firing Fajr first shows the before-Fajr notice as notification 4 with its own sound; the
        // athan later replaces it under the same id.
        s.fire(TimeAlarm.ID_ALARM_FAJR);
        assertEquals(s.app.getString(R.string.notification_before_title), shadowOf(n(4)).getContentTitle());
        assertEquals(raw(R.raw.before_fajr), sound(4));

        // Runs the main looper a minute forward to reach the posted athan step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String msg = "Fajr at " + s.pref.getPrayerTime(prayer_type.ID_FAJR) + " in Casablanca";
        assertEquals(msg, text(4));
        assertEquals(raw(R.raw.athan_maroc_full), sound(4));

        // Dismissing the athan asks for the duaa after it, 10 s later
        n(4).deleteIntent.send();
        // Ten seconds of looper time reach the duaa notice, which is posted under its own id
        // rather than 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(s.app.getString(R.string.notification_after_title), shadowOf(n(TimeAlarm.ID_ALARM_AFTER_FAJR)).getContentTitle());
        assertEquals(raw(R.raw.duaa_after_athan), sound(TimeAlarm.ID_ALARM_AFTER_FAJR));
    }

    @Test
    public void prayerAthanSharesItsText() throws Exception {
        // The Dhuhr athan is set to a raw resource by name, so the channel's sound has to follow
        // that choice.
        s.pref.setSound(prayer_type.ID_DHUDHR, prayer_as.ID_SOUND_RES, "mecque_full");
        s.fire(TimeAlarm.ID_ALARM_DHUHR);
        String msg = "Dhuhr at " + s.pref.getPrayerTime(prayer_type.ID_DHUDHR) + " in Casablanca";
        assertEquals(msg, text(6));
        assertEquals(raw(R.raw.mecque_full), sound(6));
        // Tapping the notification itself opens the splash screen.
        assertEquals(ActivitySplash.class.getName(), shadowOf(n(6).contentIntent).getSavedIntent().getComponent().getClassName());

        // The first action shares the text: it starts ActivityShareNotification, which passes the
        // same message to a chooser and then finishes.
        n(6).actions[0].actionIntent.send();
        Intent opened = shadowOf(s.app).getNextStartedActivity();
        ActivityShareNotification share = Robolectric.buildActivity(ActivityShareNotification.class, opened).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(msg, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void preNotificationWithItsSoundOnlyWhenSet() {
        s.fire(TimeAlarm.ID_ALARM_PRE_ASR);
        assertEquals("Pre-notification Asr at " + s.pref.getPrayerTime(prayer_type.ID_ASR) + " in Casablanca", text(TimeAlarm.ID_ALARM_PRE_ASR));
        // With no pre-sound set, the notify_input sound is used.
        assertEquals(raw(R.raw.notify_input), sound(TimeAlarm.ID_ALARM_PRE_ASR));
        // Another prayer's own pre-sound rings on its own channel, not on the one made first
        s.pref.setSound(prayer_type.ID_ISHA, prayer_as.ID_PRE_SOUND_RES, "notify_bamboo");
        s.fire(TimeAlarm.ID_ALARM_PRE_ISHA);
        assertEquals(raw(R.raw.notify_bamboo), sound(TimeAlarm.ID_ALARM_PRE_ISHA));

        // A pre-notification time of 0 turns the notices off, so firing the Maghrib one posts
        // nothing.
        s.pref.setSettingsPreNotification(0);
        s.fire(TimeAlarm.ID_ALARM_PRE_MAGHRIB);
        assertNull(n(TimeAlarm.ID_ALARM_PRE_MAGHRIB));
    }

    @Test
    public void locationAlarmFindsTheCityAndReschedules() throws Exception {
        // Boot sets the location alarms this test fires.
        s.boot();
        s.pref.setAutoDetect(true);
        // Auto-detect on with this time setting, both location permissions granted and the network
        // provider enabled let the location alarm go on to ask for a position.
        s.pref.setAutoDetectTime("0");
        shadowOf(s.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) s.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The Fajr alarm is cancelled, so its reappearance shows that rescheduling ran after the
        // city was found.
        new Utils(s.app).cancelAlarm(TimeAlarm.ID_ALARM_FAJR);

        s.fire(TimeAlarm.ID_UPDATE_LOCATION_10_00);
        Intent started = shadowOf(s.app).getNextStartedService();
        // The alarm starts ServiceAthan with the get_location command, and the test then runs that
        // service by hand.
        assertEquals("get_location", started.getStringExtra("command"));
        Robolectric.buildService(ServiceAthan.class, started).create().startCommand(0, 1);
        // A fix close to the coordinates Scheduled stored for Casablanca.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(33.58);
        here.setLongitude(-7.6);
        shadowOf(lm).simulateLocation(here);
        // Rescheduling finishes off the main thread, so the loop polls for up to 20 s, running the
        // looper a second at a time, until the Fajr alarm is back.
        long end = System.currentTimeMillis() + 20000;
        while (s.alarm(TimeAlarm.ID_ALARM_FAJR) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals("Casablanca", s.pref.getUserCity());
        assertEquals(new Utils(s.app).addTime(s.pref.getPrayerTime(prayer_type.ID_FAJR), -1), Scheduled.hhmm(s.alarm(TimeAlarm.ID_ALARM_FAJR).triggerAtTime));
    }

    @Test
    public void bootSetsLocationAndWidgetAlarms() {
        s.boot();
        // Boot sets three location checks, at 00:20, 10:00 and 18:00, and a 2-minute repeat
        // (120000 ms) for the left widget.
        assertEquals("00:20", Scheduled.hhmm(s.alarm(TimeAlarm.ID_UPDATE_LOCATION_00_20).triggerAtTime));
        assertEquals("10:00", Scheduled.hhmm(s.alarm(TimeAlarm.ID_UPDATE_LOCATION_10_00).triggerAtTime));
        assertEquals("18:00", Scheduled.hhmm(s.alarm(TimeAlarm.ID_UPDATE_LOCATION_18_00).triggerAtTime));
        assertEquals(120000, s.alarm(TimeAlarm.ID_UPDATE_WIDGET_LEFT).interval);
    }

    @Test
    public void salatModeSilencesForItsDurationThenRestores() {
        AudioManager audio = (AudioManager) s.app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is set first so the restored mode can be told apart from the default.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        s.pref.setSalatDuration(20);
        // The salat alarm is set five minutes ahead only so there is one to fire now.
        new Utils(s.app).setAlarm(System.currentTimeMillis() + 5 * 60 * 1000, TimeAlarm.ID_ALARM_SALAT_AUTO);
        s.fire(TimeAlarm.ID_ALARM_SALAT_AUTO);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(s.pref.getSalatEnable());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.app.getSystemService(Context.ALARM_SERVICE));
        ScheduledAlarm end = null;
        // The end of the silence is an alarm aimed at SalatReceiver, so it is found by its target
        // class.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(SalatReceiver.class.getName())) end = a;
        }
        // A 20-minute duration puts that alarm 1,200,000 ms ahead, with 5 s allowed for the time
        // the test takes to get here.
        assertEquals(20 * 60 * 1000, end.triggerAtTime - System.currentTimeMillis(), 5000);
        // Firing it brings back the vibrate mode saved earlier and clears the salat flag.
        alarms.fireAlarm(end);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(s.pref.getSalatEnable());
    }
}
