/*
 * Tests the promotion shown on repeated starts of the main screen. A promotion appears as a
 * started ActivityPromo whose intent carries the app to show. promoted drains the application's
 * queue of started activities looking for one, and waitForPromo polls it. The tests open that
 * intent as a screen to press its buttons, and decline an app through Preference to see the next
 * one chosen.
 */
package com.elvitec.athan.pro;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityPromo;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.settings.SettingsPath;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    /**
     * The second start of the main screen promotes the first app of the server's list (its own
     * entry left out); install opens its link, remind closes, no thanks stores the choice.
     */
    @Test
    public void promotedAppShowsAndItsButtonsAct() {
        ActivityMain first = SettingsPath.start("Casab");
        // settle waits out the first start's background requests, so the null below means the
        // first start promotes nothing, not that the promotion has not arrived yet.
        Pro.settle();
        assertNull(promoted(first));

        ActivityMain second = Screens.open(ActivityMain.class, new Intent(first, ActivityMain.class));
        Intent promo = waitForPromo(second);

        // The same intent is opened three times, one screen per button, since each button finishes
        // its screen.
        ActivityPromo install = show(promo);
        assertEquals("Quran Reader", ((TextView) install.findViewById(R.id.PROMO_HEADER)).getText().toString());
        Screens.tap(install.findViewById(R.id.PROMO_DOWNLOAD));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quranreader", shadowOf(install).getNextStartedActivity().getDataString());
        assertTrue(install.isFinishing());

        ActivityPromo remind = show(promo);
        Screens.tap(remind.findViewById(R.id.PROMO_REMIND));
        assertTrue(remind.isFinishing());
        Preference preference = new Preference(first);
        assertFalse(preference.getNotThanks("com.example.quranreader"));

        ActivityPromo noThanks = show(promo);
        Screens.tap(noThanks.findViewById(R.id.PROMO_NO_THANKS));
        assertTrue(noThanks.isFinishing());
        assertTrue(preference.getNotThanks("com.example.quranreader"));
    }

    /**
     * Every third start only; an app declined is passed over for the next one.
     */
    @Test
    public void everyThirdStartTheFirstAppNotDeclined() {
        ActivityMain main = SettingsPath.start("Casab");
        new Preference(main).setNotThanks("com.example.quranreader", true);
        // This is the second start, so a promotion is due; the first app is declined, so the next
        // one is expected.
        Screens.open(ActivityMain.class, new Intent(main, ActivityMain.class));
        assertEquals("com.example.tasbeehcounter", app(waitForPromo(main)));

        // Starts 3 and 4 promote nothing; start 5, three after start 2, promotes again.
        for (int start = 3; start <= 4; start++) {
            Screens.open(ActivityMain.class, new Intent(main, ActivityMain.class));
            Pro.settle();
            assertNull(promoted(main));
        }
        Screens.open(ActivityMain.class, new Intent(main, ActivityMain.class));
        assertEquals("com.example.tasbeehcounter", app(waitForPromo(main)));
    }

    private static Intent waitForPromo(Activity main) {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] found = new Intent[1];
        Screens.waitFor(() -> (found[0] = promoted(main)) != null);
        return found[0];
    }

    private static Intent promoted(Activity activity) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so other started activities are
        // dropped while searching and a promotion found is not seen again.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ActivityPromo.class.getName())) return intent;
        }
        return null;
    }

    private static String app(Intent promo) {
        // The promoted app travels as a serializable extra named app.
        return ((com.elvitec.athan.struct.str_app_promo) promo.getSerializableExtra("app")).getPackage_name();
    }

    private static ActivityPromo show(Intent promo) {
        return Screens.open(ActivityPromo.class, promo);
    }
}
