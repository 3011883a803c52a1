package com.elvitec.athan.content;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityPictureOfTheDay;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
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
     * The day's picture from the server, once shown, is saved, shared, set as the device wallpaper
     * and as the app's, which the main screen then shows.
     */
    @Test
    public void savesSharesAndSetsTheDaysPicture() throws Exception {
        Content.setUp();
        ActivityMain main = NewUser.start("Casab", new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        Application app = RuntimeEnvironment.getApplication();
        String link = app.getString(R.string.picture_of_the_day_phone, new SimpleDateFormat("dMyyyy", Locale.ENGLISH).format(new Date()));
        byte[] picture = Content.cacheImage(link);

        // Not made visible: the picture view would decode the image through Fresco.
        ActivityPictureOfTheDay screen = Robolectric.buildActivity(ActivityPictureOfTheDay.class,
                new Intent(app, ActivityPictureOfTheDay.class)).create().start().resume().get();

        shadowOf(screen).clickMenuItem(R.id.ACTION_SAVE_WALLPAPER);
        File[] saved = Content.storage(R.string.storage_app_dir_wallpaper).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        assertEquals(app.getString(R.string.picture_saved, saved[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.ACTION_SHARE);
        assertArrayEquals(picture, Files.readAllBytes(Content.sharedFile(screen).toPath()));

        shadowOf(screen).clickMenuItem(R.id.ACTION_SET_DEVICE_WALLPAPER);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(screen).clickMenuItem(R.id.ACTION_SET_APP_WALLPAPER);
        String wallpaper = new Preference(app).getAppWallpaper();
        assertArrayEquals(picture, Files.readAllBytes(new File(wallpaper).toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Back on the main screen through the menu, which passes the result on.
        Screens.tap(navigation(main.getToolbar()));
        Intent menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, null);
        Screens.idle();
        assertEquals(new File(wallpaper), shownBy((ImageView) main.findViewById(R.id.MAIN_BACKGROUND)));
    }

    private static View navigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /**
     * What the view's image request loads (Glide keeps the request in the view's tag).
     */
    private static Object shownBy(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
