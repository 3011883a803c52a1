/*
 * Tests choosing athan and pre-notification sounds for one prayer from the settings list. The
 * choose() helper walks from settings to the sounds screen, then to the prayer's choice screen.
 * There it previews and picks a sound, backs out, and hands the choice screen's result code back
 * to the sounds screen by hand through Robolectric. Each test then fires TimeAlarm directly with
 * that prayer's alarm id. It compares the sound of the posted notification's channel with the
 * chosen raw resource.
 */
package com.elvitec.athan.sounds;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityAthanSounds;
import com.elvitec.athan.activity.ActivityPreSoundsChoose;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.activity.ActivitySoundsChoose;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseSoundTest {

    /**
     * Created before any screen opens; the tests read playing() from it after the preview tap.
     */
    private final Sounds sounds = new Sounds();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Settings' athan sounds row: Dhuhr's sound is previewed and chosen, the row shows it, and
     * Dhuhr's notification rings with it.
     */
    @Test
    public void athanSoundOfAPrayerIsPreviewedChosenAndRungByItsNotification() {
        RecyclerView prayers = choose("Athan sounds", "Dhuhr", ActivitySoundsChoose.class, "Makkah");
        assertEquals(R.raw.mecque_full, sounds.playing());
        assertEquals("Makkah", Sounds.sub(Sounds.row(prayers, "Dhuhr")));

        // The receiver is called directly with the alarm id, with no wait on AlarmManager.
        new TimeAlarm().onReceive(app, new Intent(app, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, TimeAlarm.ID_ALARM_DHUHR));
        // The sound is set on the notification's channel, so the ring is read from the channel the
        // notification names. It is compared as a resource URI built from the package and raw id.
        assertEquals("android.resource://com.elvitec.athan/" + R.raw.mecque_full, ringOf(TimeAlarm.ID_ALARM_DHUHR));
    }

    /**
     * Settings' pre-notification sounds row: Asr's pre-notification sound is previewed, chosen and
     * rung before Asr.
     */
    @Test
    public void preNotificationSoundIsPreviewedChosenAndRungBeforeThePrayer() {
        // Gives a 10-minute pre-notification lead before the pre-Asr alarm fires.
        new Preference(app).setSettingsPreNotification(10);
        RecyclerView prayers = choose("Pre-notification sound", "Asr", ActivityPreSoundsChoose.class, "Chord");
        assertEquals(R.raw.notify_chord, sounds.playing());
        assertEquals("Chord", Sounds.sub(Sounds.row(prayers, "Asr")));

        new TimeAlarm().onReceive(app, new Intent(app, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, TimeAlarm.ID_ALARM_PRE_ASR));
        assertEquals("android.resource://com.elvitec.athan/" + R.raw.notify_chord, ringOf(TimeAlarm.ID_ALARM_PRE_ASR));
    }

    /** Opens the sounds from the settings row, then the prayer's choice; previews and picks the sound. */
    private RecyclerView choose(String setting, String prayer, Class<? extends android.app.Activity> screen, String sound) {
        ActivitySettings settings = Screens.open(ActivitySettings.class, new Intent(app, ActivitySettings.class));
        Screens.tap(Sounds.row((RecyclerView) settings.findViewById(R.id.SETTINGS_RECYCLER), setting));
        ActivityAthanSounds athan = Screens.next(settings, ActivityAthanSounds.class);
        RecyclerView prayers = (RecyclerView) athan.findViewById(R.id.ATHAN_SOUNDS_RECYCLER);
        Screens.tap(Sounds.row(prayers, prayer));

        // Peeked, not taken, so Screens.next can still follow the choice screen. The intent is
        // also kept so the result below is paired with this request.
        Intent request = shadowOf(athan).peekNextStartedActivity();
        android.app.Activity choice = Screens.next(athan, screen);
        View row = Sounds.row((RecyclerView) choice.findViewById(R.id.SOUND_RECYCLER), sound);
        // The play button previews the sound; tapping the row afterwards selects it.
        Screens.tap(row.findViewById(R.id.ITEM_PLAY));
        Screens.tap(row);
        choice.onBackPressed();
        // Robolectric does not route the result back by itself. The code is passed with null data,
        // so the sounds screen must go by the result code and what the choice screen stored.
        shadowOf(athan).receiveResult(request, shadowOf(choice).getResultCode(), null);
        return prayers;
    }

    private String ringOf(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // getNotification returns the notification posted under the alarm id, which serves as the
        // notification id.
        String channel = shadowOf(manager).getNotification(id).getChannelId();
        return manager.getNotificationChannel(channel).getSound().toString();
    }
}
