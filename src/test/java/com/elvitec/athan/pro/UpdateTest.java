/*
 * Checks the update prompt on a fresh start. It waits for an alert dialog and checks its message,
 * then follows the positive button to the store intent. It then starts the main screen a second
 * time and expects no dialog, because the daily check was already made on the first start.
 */
package com.elvitec.athan.pro;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.settings.SettingsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The update server lists a newer version of the app: it is offered, "Update" opens the
     * store; the next start the same day asks the server nothing.
     */
    @Test
    public void newerVersionOfferedOnceADay() {
        ActivityMain main = SettingsPath.start("Casab");
        // The dialog only shows up after the server has answered, so the test waits for it instead
        // of asserting right after the start.
        Screens.waitFor(() -> Pro.showing(AlertDialog.class) != null);
        AlertDialog update = Pro.showing(AlertDialog.class);
        assertEquals("Version 2.5.38 of the app is out. Update now?", ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        Screens.tap(update.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elvitec.athan", store.getDataString());

        // This second main screen opens within the same test run, which makes it a start on the
        // same day.
        Screens.open(ActivityMain.class, new Intent(main, ActivityMain.class));
        // settle lets pending work run, so a missing dialog means none was offered and not that it
        // is merely late.
        Pro.settle();
        assertNull(Pro.showing(AlertDialog.class));
    }
}
