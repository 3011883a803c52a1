/*
 * One Robolectric flow for the picture-of-the-day screen. A new user reaches the main screen, then
 * the picture screen loads today's link, and the test waits for Fresco to show and cache it. Each
 * menu action is then checked against those same bytes: the saved file and its toast, the shared
 * file, the device wallpaper on the shadow manager, and the app wallpaper path in Preference
 * together with RESULT_OK. Finally the result is handed to the main screen through its menu, and
 * the main background must load the new file.
 */
package com.elvitec.athan.content;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityPictureOfTheDay;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.host.ShadowWallpaperManagerStub;
import com.elvitec.athan.util.Preference;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureOfTheDayTest {

    /**
     * The day's picture from the server, once the screen shows it, is saved, shared, set as the
     * device wallpaper and as the app's, which the main screen then shows.
     */
    @Test
    public void savesSharesAndSetsTheDaysPicture() throws Exception {
        Content.setUp();
        // The null stream drops the screen descriptions that NewUser prints.
        ActivityMain main = NewUser.start("Casab", new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        Application app = RuntimeEnvironment.getApplication();
        // The link resource is formatted with today's day, month and year, with no zero padding.
        // The fifth of March, for example, gives "53" followed by the four-digit year.
        String link = app.getString(R.string.picture_of_the_day_phone, new SimpleDateFormat("dMyyyy", Locale.ENGLISH).format(new Date()));
        ActivityPictureOfTheDay screen = Screens.open(ActivityPictureOfTheDay.class, new Intent(app, ActivityPictureOfTheDay.class));
        SimpleDraweeView shown = (SimpleDraweeView) screen.findViewById(R.id.PICTURE_IMAGE);
        Screens.waitFor(() -> shown.getHierarchy().hasImage());
        byte[] picture = Content.cachedByTheApp(link);

        shadowOf(screen).clickMenuItem(R.id.ACTION_SAVE_WALLPAPER);
        // Exactly one file is expected, so nothing else may be written to the wallpaper folder
        // earlier in this test.
        File[] saved = Content.storage(R.string.storage_app_dir_wallpaper).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        assertEquals(app.getString(R.string.picture_saved, saved[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.ACTION_SHARE);
        assertArrayEquals(picture, Files.readAllBytes(Content.sharedFile(screen).toPath()));

        shadowOf(screen).clickMenuItem(R.id.ACTION_SET_DEVICE_WALLPAPER);
        assertNotNull(ShadowWallpaperManagerStub.getSystemWallpaper());

        shadowOf(screen).clickMenuItem(R.id.ACTION_SET_APP_WALLPAPER);
        String wallpaper = new Preference(app).getAppWallpaper();
        assertArrayEquals(picture, Files.readAllBytes(new File(wallpaper).toPath()));
        // Setting the app wallpaper leaves RESULT_OK as the screen's result, which is what the
        // main screen is later handed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Back on the main screen through the menu, which passes the result on.
        Screens.tap(WallpapersTest.navigation(main.getToolbar()));
        Intent menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, null);
        Screens.idle();
        // shownBy reads the model of the Glide request kept in the view's tag, so this compares
        // the file being loaded, not pixels.
        assertEquals(new File(wallpaper), WallpapersTest.shownBy((ImageView) main.findViewById(R.id.MAIN_BACKGROUND)));
    }
}
