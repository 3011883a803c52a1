/*
 * Tests the sound download flow against StubServer. setUp opens the athan sounds screen with
 * permission to write external storage and lays it out at 480 by 800. It then waits for the server
 * page to list Athan Makkah. Tests run ServiceDownload from the intent the screen or test queued.
 * They watch its progress broadcasts, the download database queues and the saved file. They read
 * the server and saved pages through list(), which finds them as child fragments of the
 * f_athan_sounds fragment.
 */
package com.elvitec.athan.sounds;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityAthanSounds;
import com.elvitec.athan.fragment.FragmentSoundLocal;
import com.elvitec.athan.fragment.FragmentSoundServer;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.service.ServiceDownload;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.utils.DatabaseDownloadHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The saved file's name holds a space, taken from the sound's title.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Athan/Sounds/Athan Makkah.mp3");
    private ActivityAthanSounds athan;

    @Before
    public void setUp() {
        new Sounds();
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        athan = Screens.open(ActivityAthanSounds.class, new Intent(app, ActivityAthanSounds.class).putExtra("PreNotification", false));
        View decor = athan.getWindow().getDecorView();
        // Measuring and laying out the window gives the RecyclerViews a size. Without it they bind
        // no rows, and every row lookup would find nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Screens.waitFor(() -> Sounds.row(list(FragmentSoundServer.class), "Athan Makkah") != null);
    }

    /**
     * Server page: the service downloads the sound, telling its progress, then the saved page lists
     * it and it is chosen there as the prayers' sound.
     */
    @Test
    public void serverSoundIsDownloadedWithProgressListedAmongSavedSoundsAndChosen() {
        // Ticking the row queues a download request; startService then runs it.
        Screens.tap(Sounds.row(list(FragmentSoundServer.class), "Athan Makkah").findViewById(R.id.ITEM_CHECK));
        startService();
        DatabaseDownloadHandler db = DatabaseDownloadHandler.newInstance(app);
        // The download runs on the service's own worker, so this polls the database without
        // running the main looper. It waits until the DWN list holds one song.
        until(() -> db.selectSong(DatabaseDownloadHandler.song.DWN).size() == 1);

        String url = "https://content.appvendor.example/sounds/files/athan_makkah_full.mp3";
        boolean progress = false;
        // Looks through every broadcast for one reporting 6192 of 6192 for this sound's full file.
        // This shows progress was sent up to completion.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            progress |= "dwnl_act".equals(i.getAction()) && url.equals(i.getStringExtra("dwnl_url"))
                    && i.getIntExtra("dwnl_progress", 0) == 6192 && i.getIntExtra("dwnl_max", 0) == 6192;
        }
        assertTrue(progress);
        // The saved file's length equals the max the broadcast reported.
        assertEquals(6192, saved.length());

        Screens.idle();
        View row = Sounds.row(list(FragmentSoundLocal.class), "Athan Makkah");
        // The saved page shows the sound's length, "3:52", as the row's subtitle.
        assertEquals("3:52", Sounds.sub(row));
        Screens.tap(row);
        // Tapping a saved row stores its file name as the Isha sound.
        assertEquals("Athan Makkah.mp3", new Preference(app).getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_RES));
    }

    /** A sound the server does not have: three tries, then dropped from the queue and reported. */
    @Test
    public void failedDownloadIsTriedThreeTimesThenDroppedAndReported() {
        str_api_sound lost = new str_api_sound("Athan Lost", "https://content.appvendor.example/sounds/files/",
                "athan_lost_short", "athan_lost_full", "1:00", "mp3", "NO", "");
        // Robolectric only records this start; startService() below builds the service with it, as
        // it is the next download intent queued.
        app.startService(new Intent(app, ServiceDownload.class).putExtra("cmd", "cmd_add").putExtra("p_song", lost));
        startService();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Athan Lost could not be downloaded", ShadowToast.getTextOfLatestToast());
        // Each failed try logs an "error = " line under the runDownload tag, so counting them
        // gives the number of tries, 3.
        long tries = ShadowLog.getLogsForTag("runDownload").stream().filter(l -> l.msg.startsWith("error = ")).count();
        assertEquals(3, tries);
        // After the last failure the song must also be gone from the DWN_WAIT queue.
        assertTrue(DatabaseDownloadHandler.newInstance(app).selectSong(DatabaseDownloadHandler.song.DWN_WAIT).isEmpty());
    }

    /** The service's progress shows on the row of that sound only; its cancel goes to the service. */
    @Test
    public void progressShowsOnItsRowWhoseCancelGoesToTheService() {
        // Sends the progress broadcast the service would send: 3096 of 6192 is half, shown as
        // "Downloading 50%".
        app.sendBroadcast(new Intent("dwnl_act").putExtra("dwnl_cmd", "dwnl_cmd_dwnl").putExtra("dwnl_progress", 3096)
                .putExtra("dwnl_max", 6192).putExtra("dwnl_url", "https://content.appvendor.example/sounds/files/athan_makkah_full.mp3"));
        Screens.idle();
        RecyclerView server = list(FragmentSoundServer.class);
        View row = Sounds.row(server, "Athan Makkah");
        assertEquals("Downloading 50%", Sounds.sub(row));
        // Another row keeps its duration, so the progress shows only on the row whose address
        // matches.
        assertEquals("3:30", Sounds.sub(Sounds.row(server, "Athan Al-Aqsa")));

        // Ticking a row that is downloading sends cmd_sub for that song to the service, instead of
        // queueing it again.
        Screens.tap(row.findViewById(R.id.ITEM_CHECK));
        Intent cancel = nextService();
        assertEquals("cmd_sub", cancel.getStringExtra("cmd"));
        assertEquals("athan_makkah_full", ((str_api_sound) cancel.getSerializableExtra("p_song")).getLongversion());
    }

    /** A long press on a saved sound removes its file, whose name holds a space. */
    @Test
    public void savedSoundIsRemovedByALongPress() throws Exception {
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        RecyclerView server = list(FragmentSoundServer.class);
        // The file is created after the list was bound, so rebinding lets the row see it as saved
        // before the long press.
        server.getAdapter().notifyDataSetChanged();
        Sounds.row(server, "Athan Makkah").performLongClick();
        assertFalse(saved.exists());
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        // Both pages live inside the f_athan_sounds fragment, so they are searched among its child
        // fragments. The method returns null when no page of that class is present.
        Fragment host = athan.getSupportFragmentManager().findFragmentByTag("f_athan_sounds");
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (RecyclerView) f.getView();
        }
        return null;
    }

    /** Runs the download service the screen asked for, as the system would. */
    private void startService() {
        // Builds the service with the queued intent and delivers one start command with start id
        // 1.
        Robolectric.buildService(ServiceDownload.class, nextService()).create().startCommand(0, 1);
    }

    private Intent nextService() {
        Intent intent;
        do {
            // Skips other services the screen may have started; the non-null check makes an empty
            // queue fail here.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!intent.getComponent().getClassName().equals(ServiceDownload.class.getName()));
        return intent;
    }

    /** Waits for the service's worker without running the main thread. */
    private static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
