/*
 * Drives a new user's settings screen through its support rows and checks, under Robolectric, what
 * each tap launches. Share and contact go out as chooser intents, which chosen unwraps; the other
 * rows start an activity directly or open a settings page. Each check takes the next started
 * activity off the screen the tap came from, so every row is checked before the next row is
 * tapped.
 */
package com.elvitec.athan.pro;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.activity.ActivitySettingsPage;
import com.elvitec.athan.fragment.FragmentAboutUs;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.settings.SettingsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * The settings rows: share sends the store link, contact a mail to support, Twitter opens the
     * account, follow lists the accounts and opens the one tapped, about shows the app.
     */
    @Test
    public void shareContactFollowAndAboutOpenWhatTheyName() {
        // start runs the whole new-user flow for a searched city, and open goes on through the
        // main screen's menu; every row below is tapped on the settings activity it returns.
        ActivitySettings settings = SettingsPath.open(SettingsPath.start("Casab"));

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Share the app");
        // chosen takes the next started activity off the settings screen, so this check must come
        // right after its own tap.
        Intent share = chosen(settings);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.elvitec.athan"));

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Contact us");
        Intent mail = chosen(settings);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(settings.getString(R.string.mail_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Follow us on Twitter");
        assertEquals("twitter://user?user_id=1000000001", shadowOf(settings).getNextStartedActivity().getDataString());
        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Follow us");
        ActivitySettingsPage follow = Screens.next(settings, ActivitySettingsPage.class);
        assertEquals("Follow us", follow.getTitle().toString());
        RecyclerView accounts = (RecyclerView) follow.findViewById(R.id.FOLLOW_RECYCLER);
        // The first row of the accounts list opens as a view intent started by the follow page,
        // not by settings, so the next assertion reads the follow page's shadow.
        Screens.tap(accounts.getChildAt(0));
        assertEquals("https://www.facebook.com/exampleAppPage", shadowOf(follow).getNextStartedActivity().getDataString());

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "About");
        ActivitySettingsPage about = Screens.next(settings, ActivitySettingsPage.class);
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME) instanceof FragmentAboutUs);
        assertTrue(Screens.texts(about).contains(settings.getString(R.string.about_text)));
    }

    /**
     * Takes the next activity started by settings, asserts that it is a chooser and returns the
     * intent wrapped inside it; it fails if the tap started something else.
     */
    private static Intent chosen(ActivitySettings settings) {
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
