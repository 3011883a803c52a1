/*
 * Checks the phone side of the wear link through the Watch shadows, which connect the app's
 * GoogleApiClient and keep each sent message in Watch.inbox. The settings screens are opened from
 * the intent a wear companion app sends; they show the prayers held in the wearable_config
 * preferences and send a tapped background on /config_update/companion. The listener service
 * stores the prefs of a message that arrives on the watch's path, and PrayerCalculator sends the
 * prayers and chooses the previous, current and next ones. The inbox is static, so it is cleared
 * before each test and before each step that expects a single new message.
 */
package com.elvitec.athan.wear;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.PrayerCalculator;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.internal.zzfj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * The wear part: the watch-face settings screens the wear companion app opens, the service that
 * hears the watch, and the prayers the calculator sends it. The watch is the Watch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Client.class, Watch.Nodes.class, Watch.Messages.class})
public class WearTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences wearable = app.getSharedPreferences("wearable_config", 0);

    @Before
    public void setUp() {
        // Fixes the system clock setting at 24 hours, so every run sees the same setting.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The inbox is static, so messages left by an earlier test would otherwise be read here.
        Watch.inbox.clear();
    }

    /** The screen the wear companion app opens for a watch face whose settings action is given. */
    private <T extends Activity> T open(Class<T> type, String action) {
        Intent intent = new Intent(action)
                .addCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION")
                .putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", new ComponentName(app, "WatchFace"));
        // Finds the activity the manifest declares for this action and category; if none is
        // declared, screen is null and the next line throws.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        return Screens.open(type, intent.setClassName(app, screen.activityInfo.name));
    }

    private static List<String> drawn(View preview) {
        List<String> texts = new ArrayList<>();
        // The canvas keeps only the strings passed to drawText(String, float, float, Paint) and
        // drops everything else, so no bitmap is needed.
        preview.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The "prefs" of the one message the watch gets next, sent on the path given. */
    private static DataMap received(String path) {
        Screens.waitFor(() -> !Watch.inbox.isEmpty());
        // The oldest message is taken, so any others that arrived stay in the inbox for the next
        // call.
        MessageEvent message = Watch.inbox.remove(0);
        assertEquals(path, message.getPath());
        return DataMap.fromByteArray(message.getData()).getDataMap("prefs");
    }

    private DataMap pick(Activity screen, int background) {
        // Cleared so that the one message read afterwards is the one the tap sends.
        Watch.inbox.clear();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.WEAR_RECYCLER);
        ImageView thumbnail = (ImageView) list.getChildAt(background).findViewById(R.id.ITEM_ICON);
        Screens.waitFor(() -> thumbnail.getDrawable() != null);
        Screens.tap(thumbnail);
        return received("/config_update/companion");
    }

    private List<String> wearPrayers(String... slots) {
        List<String> out = new ArrayList<>();
        for (String s : slots) {
            // A missing key gives null, so an unset slot shows up in the list as null values.
            out.add(wearable.getString("prayer_" + s + "_title", null));
            out.add(wearable.getString("prayer_" + s + "_time", null));
        }
        return out;
    }

    @Test
    public void theSettingsScreensShowThePrayersAndSendTheChosenBackground() {
        NewUser.start("Casab", null);
        List<String> prayers = wearPrayers("previous", "current", "next");

        CompanionConfigActivity one = open(CompanionConfigActivity.class, "com.elvitec.athan.wear.CONFIG_1");
        // Index 3 is the current prayer's time, and after the first screen opens, companion_config
        // holds the same value.
        assertEquals(prayers.get(3), app.getSharedPreferences("companion_config", 0).getString("prayer_current_time", null));
        List<String> shown = drawn(one.findViewById(R.id.WEAR_PREVIEW));
        assertTrue(shown + " " + prayers, shown.containsAll(prayers));
        // Child 1 of the list sends ic_wear_background_2 and nothing else, and the same value is
        // kept in wearable_config under wear_background_v1.
        assertEquals("{wear_background_v1=ic_wear_background_2}", pick(one, 1).toString());
        assertEquals("ic_wear_background_2", wearable.getString("wear_background_v1", null));

        CompanionConfigActivity_2 two = open(CompanionConfigActivity_2.class, "com.elvitec.athan.wear.CONFIG_2");
        shown = drawn(two.findViewById(R.id.WEAR_PREVIEW));
        // Indexes 2 and 3 are the current prayer's title and time, the only entries checked in the
        // second face's preview.
        assertTrue(shown + " " + prayers, shown.containsAll(prayers.subList(2, 4)));
        // Child 2 gives ic_wear_background_3, under this face's key wear_background_v2.
        assertEquals("ic_wear_background_3", pick(two, 2).getString("wear_background_v2"));
    }

    @Test
    public void aMessageFromTheWatchUpdatesWearableConfig() {
        Uri uri = Uri.parse("wear://" + Watch.NODE.getId() + "/config_update/wearable");
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", uri);
        ResolveInfo listener = app.getPackageManager().resolveService(intent, 0);
        WearableConfigListenerService service = Robolectric.buildService(WearableConfigListenerService.class,
                intent.setClassName(app, listener.serviceInfo.name)).create().get();
        DataMap prefs = new DataMap();
        prefs.putString("wear_background_v2", "ic_wear_background_4");
        prefs.putInt("weather_temp", 21);
        DataMap config = new DataMap();
        config.putDataMap("prefs", prefs);

        // Only the watch's path is stored, not the one the phone sends on
        service.onMessageReceived(new zzfj(1, "/config_update/companion", config.toByteArray(), Watch.NODE.getId()));
        // weather_temp is absent after the message on the companion path, so that message stored
        // nothing.
        assertFalse(wearable.contains("weather_temp"));
        // uri.getPath() is /config_update/wearable, the path the watch sends on.
        service.onMessageReceived(new zzfj(2, uri.getPath(), config.toByteArray(), Watch.NODE.getId()));
        assertEquals("ic_wear_background_4", wearable.getString("wear_background_v2", null));
        assertEquals(21, wearable.getInt("weather_temp", 0));
    }

    @Test
    public void aTimeUpdateSendsThePrayersToTheWatch() {
        ActivityMain main = NewUser.start("Casab", null);
        // Starting the main screen may already have sent messages, and clearing leaves only what
        // updateTimes sends.
        Watch.inbox.clear();
        main.getPrayerCalculator().updateTimes();

        DataMap prefs = received("/config_update/companion");
        // Nine keys in all, and the six title and time entries are checked against
        // wearable_config.
        assertEquals(9, prefs.size());
        assertEquals(wearPrayers("previous", "current", "next"), Arrays.asList(
                prefs.getString("prayer_previous_title"), prefs.getString("prayer_previous_time"),
                prefs.getString("prayer_current_title"), prefs.getString("prayer_current_time"),
                prefs.getString("prayer_next_title"), prefs.getString("prayer_next_time")));
        Preference preference = new Preference(app);
        // The current time that was sent must be one of the five stored prayer times.
        assertTrue(Arrays.asList(preference.getPrayerTime(prayer_type.ID_FAJR), preference.getPrayerTime(prayer_type.ID_DHUDHR),
                preference.getPrayerTime(prayer_type.ID_ASR), preference.getPrayerTime(prayer_type.ID_MAGHRIB),
                preference.getPrayerTime(prayer_type.ID_ISHA)).contains(prefs.getString("prayer_current_time")));
    }

    /**
     * The current prayer is the first one still ahead today, a prayer at this very minute counting
     * as passed; after Isha it is tomorrow's Fajr.
     */
    @Test
    public void theCurrentPrayerIsTheFirstStillAhead() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Keeps minute-2 through minute+2 on today's clock and ensures it is at least 00:05, so
        // the 00:00 to 00:04 times set later have all passed; otherwise the test is skipped.
        assumeTrue(minute >= 5 && minute < 24 * 60 - 2);
        Preference preference = new Preference(app);
        prayer_type[] five = {prayer_type.ID_FAJR, prayer_type.ID_DHUDHR, prayer_type.ID_ASR, prayer_type.ID_MAGHRIB, prayer_type.ID_ISHA};
        for (int i = 0; i < 5; i++) {
            // For 10:00, which is minute 600, Fajr to Isha become 09:58, 09:59, 10:00, 10:01 and
            // 10:02. Asr at this very minute counts as passed, so previous is Asr and current is
            // Maghrib.
            String time = String.format("%02d:%02d", (minute + i - 2) / 60, (minute + i - 2) % 60);
            preference.setPrayerTime(five[i], time, time);
        }

        PrayerCalculator.wearUpdate(app);
        // Asr at this minute, Maghrib in a minute, then Isha
        assertEquals(3, wearable.getInt("prayer_previous_id", -1));
        assertEquals(4, wearable.getInt("prayer_current_id", -1));
        assertEquals(preference.getPrayerTime(prayer_type.ID_MAGHRIB), wearable.getString("prayer_current_time", null));
        assertEquals(5, wearable.getInt("prayer_next_id", -1));

        // The first times are 00:00 to 00:04, all passed, and the second times are 00:10 to 00:14.
        // After Isha, current and next show their second times (Fajr 00:10, Dhuhr 00:11), while
        // the previous prayer, Isha, keeps its first time, 00:04.
        for (int i = 0; i < 5; i++) preference.setPrayerTime(five[i], "00:0" + i, "00:1" + i);
        PrayerCalculator.wearUpdate(app);
        assertEquals(Arrays.asList(5, 0, 2), Arrays.asList(wearable.getInt("prayer_previous_id", -1),
                wearable.getInt("prayer_current_id", -1), wearable.getInt("prayer_next_id", -1)));
        assertEquals(Arrays.asList("Isha", "00:04", "Fajr", "00:10", "Dhuhr", "00:11"), wearPrayers("previous", "current", "next"));
    }
}
