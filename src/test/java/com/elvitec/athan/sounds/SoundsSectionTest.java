/*
 * Walks a new user from the main screen's toolbar to the menu and on to the athan sounds list,
 * using the Screens helpers to tap and to wait for each next activity. Sounds is made first, so
 * its listener records every player the app creates and playing() can report which raw sound is
 * running. One bundled sound is previewed, then a second choice is checked through the stored Fajr
 * sound preference and the latest progress dialog.
 */
package com.elvitec.athan.sounds;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityAthanSounds;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundsSectionTest {

    /**
     * The sounds section from the menu of a new user's main screen: Fajr gets a bundled sound,
     * previewed, then a server sound downloaded under a progress dialog.
     */
    @Test
    public void fajrGetsABundledSoundPreviewedThenAServerSoundDownloaded() {
        // Made before any screen opens, because players created before its create listener is set
        // are never recorded and playing() could not see them.
        Sounds sounds = new Sounds();
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's application denies a permission until it is granted through its shadow.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain main = NewUser.start("Casab", null);
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            // Every toolbar ImageButton is tapped, and Screens.next then expects ActivityMenu to
            // be the activity started.
            if (main.getToolbar().getChildAt(i) instanceof ImageButton) Screens.tap(main.getToolbar().getChildAt(i));
        }
        ActivityMenu menu = Screens.next(main, ActivityMenu.class);
        Screens.tap(Sounds.row((RecyclerView) menu.findViewById(R.id.MENU_RECYCLER), R.id.ITEM_NAME, "Athan sounds").findViewById(R.id.ITEM_ICON));
        ActivityAthanSounds athan = Screens.next(menu, ActivityAthanSounds.class);
        final RecyclerView list = (RecyclerView) athan.findViewById(R.id.SOUNDS_RECYCLER);
        // Each row() call lays the list out 480 by 8000 pixels, so a row far down becomes a child
        // once the adapter has its data.
        Screens.waitFor(() -> Sounds.row(list, "Athan Madinah") != null);

        Screens.tap(Sounds.row(list, "Anas Bourak"));
        Screens.tap(athan.findViewById(R.id.SOUNDS_PLAY));
        assertEquals(R.raw.anas_bourak, sounds.playing());
        assertEquals("Anas Bourak", ((TextView) athan.findViewById(R.id.SOUND_NAME)).getText().toString());

        Screens.tap(Sounds.row(list, "Athan Madinah"));
        Preference preference = new Preference(app);
        // The preference holds the file name with .mp3, not the title shown in the list.
        Screens.waitFor(() -> preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_RES).equals("Athan Madinah.mp3"));
        assertEquals("Athan Madinah", ((TextView) athan.findViewById(R.id.SOUND_NAME)).getText().toString());
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        // The check for a progress above 0 stops an untouched dialog, whose progress and max are
        // both 0, from passing.
        assertTrue(dialog.getProgress() > 0 && dialog.getProgress() == dialog.getMax());
        assertFalse(dialog.isShowing());
    }
}
