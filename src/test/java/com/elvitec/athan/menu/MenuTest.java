/*
 * Drives the menu screen through Robolectric. The main screen's toolbar button starts the menu for
 * a result. The menu's grid items start the qibla, places and store screens, and its header shows
 * the next prayer. Each test builds its activities and idles the main looper so posted work runs
 * before views are read. The helper tap finds a grid item by its shown name and clicks its icon.
 * The burger test also waits for a static image the main screen fills before the menu is created.
 */
package com.elvitec.athan.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.activity.ActivityPlaces;
import com.elvitec.athan.activity.ActivityQibla;
import com.elvitec.athan.util.Preference;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * The menu as the main screen's burger opens it, and what its items of this area open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp", shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class MenuTest {

    /** Places is offered on devices with OpenGL ES 2.0, as phones have; Robolectric reports none. */
    @Before
    public void setUp() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    @Test
    public void burgerOpensTheMenuWhoseItemsOpenTheirScreens() throws InterruptedException {
        // Clearing the static image first keeps an image left by an earlier test from ending the
        // wait below too soon.
        ActivityMenu.setBlurredImage(null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Toolbar toolbar = main.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityMenu.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(123, opened.requestCode);

        // The main screen blurs its wallpaper for the menu's background, ready as the menu starts.
        for (long end = System.currentTimeMillis() + 10000; ReflectionHelpers.getStaticField(ActivityMenu.class, "mBlurredImage") == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each round idles the main looper so work the main screen posted can run. The loop
            // gives up after 10 seconds, so a missing image fails at the assertion below instead
            // of hanging.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The menu is built from the exact intent the main screen sent. It is only created here,
        // so the background can be checked before the rest of the lifecycle runs.
        ActivityController<ActivityMenu> controller = Robolectric.buildActivity(ActivityMenu.class, opened.intent).create();
        assertNotNull(((ImageView) controller.get().findViewById(R.id.MENU_BACKGROUND)).getDrawable());

        ActivityMenu menu = controller.start().postCreate(null).resume().visible().get();
        tap(menu, R.string.menu_qibla);
        // getNextStartedActivity takes intents off a queue, so each check sees only what the tap
        // just before it started.
        assertEquals(ActivityQibla.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Location permissions are granted before the places tap; without them the menu asks for
        // them instead, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(menu, R.string.menu_places);
        assertEquals(ActivityPlaces.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        tap(menu, R.string.menu_quran);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.quran", store.getDataString());
    }

    @Test
    public void placesWithoutLocationAsksAndExplainsARefusal() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        tap(menu, R.string.menu_places);
        assertEquals(2, shadowOf(menu).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric does not answer a permission request itself, so the refusal is delivered by
        // calling the handler directly.
        menu.onRequestPermissionsResult(56, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.dialog_menu_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Robolectric records the permission request as a started activity with this action, so it
        // comes off the queue first. The null after it shows that the refusal opened no other
        // screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    /** A screen that changed the wallpaper answers RESULT_OK; the menu hands it on to the main screen. */
    @Test
    public void wallpaperChangeIsHandedBackToTheMainScreen() {
        ActivityController<ActivityMenu> controller = Robolectric.buildActivity(ActivityMenu.class).setup();
        ActivityMenu menu = controller.get();
        tap(menu, R.string.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
        // receiveResult hands the menu a RESULT_OK for the settings intent it started, as if the
        // settings screen had answered.
        shadowOf(menu).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
    }

    /** The header shows the first prayer still to come, with the user's correction; after Isha, Fajr. */
    @Test
    public void headerShowsTheNextPrayer() {
        // Only in the day's last minute is no time still to come.
        Assume.assumeTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE) < 23 * 60 + 59);
        // Forcing the 24-hour setting fixes the time format that the expected strings use.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        // Every time except Isha is midnight, so past the day's first minute only Isha can still
        // be to come. Its 23:44 plus the 15-minute correction gives the 23:59 expected, and the
        // guard above keeps that time ahead.
        preference.setPrayerTime(Preference.prayer_type.ID_FAJR, "00:00").setPrayerTime(Preference.prayer_type.ID_DHUDHR, "00:00")
                .setPrayerTime(Preference.prayer_type.ID_ASR, "00:00").setPrayerTime(Preference.prayer_type.ID_MAGHRIB, "00:00")
                .setPrayerTime(Preference.prayer_type.ID_ISHA, "23:44").setOffsetPrayer(Preference.prayer_type.ID_ISHA, 15);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        assertEquals("ISHA 23:59", header(menu));

        // With every time at midnight and no correction, no prayer is left today, so the header
        // wraps to the next day's Fajr.
        preference.setPrayerTime(Preference.prayer_type.ID_ISHA, "00:00").setOffsetPrayer(Preference.prayer_type.ID_ISHA, 0);
        menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        assertEquals("FAJR 00:00", header(menu));
    }

    private static String header(ActivityMenu menu) {
        // Title and time are joined with one space, so each header check is a single string such
        // as "ISHA 23:59".
        return ((TextView) menu.findViewById(R.id.MENU_TITLE)).getText() + " " + ((TextView) menu.findViewById(R.id.MENU_TIME)).getText();
    }

    private static void tap(ActivityMenu menu, int title) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = menu.findViewById(R.id.MENU_RECYCLER);
        String name = menu.getString(title);
        // Only children the RecyclerView has attached are searched, so an item must be laid out on
        // screen to be found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.ITEM_NAME)).getText())) {
                item.findViewById(R.id.ITEM_ICON).performClick();
                return;
            }
        }
        // Passing null always fails this assertion, reporting which item was missing.
        assertNotNull("no menu item " + name, null);
    }
}
