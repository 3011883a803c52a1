/*
 * Covers the caller id opt-in and its settings rows. The opt-in dialog on the first start leads to
 * the settings screen's permission requests. The settings rows turn the feature on and off, which
 * the tests read back from the stored toggle and the PRIORITY broadcasts the app sends.
 * OptInReceiver reacts only to this app's own package update.
 */
package com.elvitec.athan.pro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.dialog.DialogCallerId;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.receiver.OptInReceiver;
import com.elvitec.athan.settings.SettingsPath;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    /**
     * The first start asks once; "Try it" opens the settings, which ask for the permissions the
     * caller id needs and for drawing over other apps.
     */
    @Test
    public void optInAskedOnceTryOpensItsPermissions() throws Exception {
        ActivityMain main = SettingsPath.start("Casab");
        DialogCallerId dialog = Pro.showing(DialogCallerId.class);
        assertNotNull(dialog);
        Screens.tap(dialog.findViewById(R.id.DIALOG_TRY));
        assertFalse(dialog.isShowing());

        ActivitySettings settings = Screens.next(main, ActivitySettings.class);
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        // A permission the manifest does not declare is refused without asking
        List<String> declared = Arrays.asList(settings.getPackageManager().getPackageInfo(settings.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : asked) assertTrue(permission, declared.contains(permission));
        // Drawing over other apps is granted through a system settings page, so the next started
        // activity is that page rather than a permission request.
        assertTrue(declared.contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());

        // The earlier dialog is already dismissed, so showing returns null unless this second
        // start shows a new one.
        Screens.open(ActivityMain.class, new Intent(main, ActivityMain.class));
        assertNull(Pro.showing(DialogCallerId.class));
    }

    /**
     * With its permissions given, the row turns caller id on, which brings the row of its
     * settings; tapped again it turns every caller feature off.
     */
    @Test
    public void rowsTurnCallerIdOnOpenItsSettingsAndTurnItOff() {
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        Application app = settings.getApplication();
        // Granting these, along with overlay drawing and a device id below, lets the row's tap go
        // straight to turning caller id on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Show prayer times on calls");
        // One second of idling lets the work started by the tap send its broadcast.
        Screens.idle(Duration.ofSeconds(1));
        // The latest PRIORITY broadcast carries wic true once the feature is on; the second tap
        // below must send another with false.
        assertEquals(true, priority(app).getBooleanExtra("wic", false));
        assertTrue(new Preference(app).getCallerIdToogle());

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Caller ID settings");
        // This row opens the caller id library's own settings screen.
        assertEquals(com.calldorado.android.ui.SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Show prayer times on calls");
        assertEquals(false, priority(app).getBooleanExtra("wic", true));
        assertFalse(new Preference(app).getCallerIdToogle());
    }

    /**
     * A permission request that comes back empty, as when it is interrupted, counts as refused:
     * caller id stays off.
     */
    @Test
    public void interruptedPermissionRequestLeavesCallerIdOff() {
        // Unlike the test above, no permissions are granted, so the tap makes the settings screen
        // ask.
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((TelephonyManager) settings.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Show prayer times on calls");
        settings.onRequestPermissionsResult(2, new String[0], new int[0]);
        Screens.idle(Duration.ofSeconds(1));
        assertFalse(new Preference(settings).getCallerIdToogle());
    }

    /**
     * An update of this app, for a user never asked, turns the caller features off, once.
     */
    @Test
    public void updateWithoutOptInTurnsCallerFeaturesOffOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // A replaced broadcast for another package must send nothing, so priority still finds no
        // PRIORITY intent.
        new OptInReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(priority(app));

        // Delivered twice for this app's own package, yet exactly one broadcast is expected below,
        // so the second delivery must send nothing.
        new OptInReceiver().onReceive(app, replaced);
        new OptInReceiver().onReceive(app, replaced);
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.calldorado.android.intent.PRIORITY".equals(intent.getAction())) sent.add(intent);
        }
        assertEquals(1, sent.size());
        // The default here is true, so a false can only come from the extra that was sent.
        assertFalse(sent.get(0).getBooleanExtra("completed_call", true));
    }

    private static Intent priority(Application app) {
        // Scans every broadcast and keeps the last PRIORITY one; null means none was sent.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.calldorado.android.intent.PRIORITY".equals(intent.getAction())) last = intent;
        }
        return last;
    }
}
