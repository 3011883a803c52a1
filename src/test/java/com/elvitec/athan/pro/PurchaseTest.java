/*
 * Opens the remove-ads screen and the pro fragment directly and presses their buttons, then checks
 * that nothing ends up bought. bought looks in the shared preferences file for the ads-removed
 * key. Only the key's presence counts, not its value.
 */
package com.elvitec.athan.pro;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityRemoveAds;
import com.elvitec.athan.fragment.FragmentPro;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.settings.SettingsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every way in to these screens is closed while Preference.getAdsRemove() answers true, so they
 * are opened here as their entries open them; the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void removeAdsScreenShowsItsButtonOnceSetUpAndStaysUnpaid() {
        ActivityMain main = SettingsPath.start("Casab");
        ActivityRemoveAds screen = Screens.open(ActivityRemoveAds.class, new Intent(main, ActivityRemoveAds.class));

        assertEquals("Remove ads", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ADS_REMOVE).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ADS_PROGRESS).getVisibility());
        // getAdsRemove() answers true, so the button hides itself instead of buying
        Screens.tap(screen.findViewById(R.id.ADS_REMOVE));

        assertEquals(View.GONE, screen.findViewById(R.id.ADS_REMOVE).getVisibility());
        assertFalse(bought(main));
    }

    @Test
    public void proScreenPurchaseAndRestoreEndUnpaid() {
        ActivityMain main = SettingsPath.start("Casab");
        // The fragment goes into the main frame and onto the back stack. The commit runs
        // asynchronously, so Screens.idle runs it before its buttons are looked up.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentPro.newInstance(), "f_pro").addToBackStack("f_pro").commit();
        Screens.idle();

        Screens.tap(main.findViewById(R.id.PRO_BUY));
        Screens.tap(main.findViewById(R.id.PRO_RESTORE));

        // Each tap, buy and then restore, must send one ads_act broadcast with ads_cmd set to
        // ads_url, so 2 in all.
        int answers = 0;
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if ("ads_act".equals(sent.getAction()) && "ads_url".equals(sent.getStringExtra("ads_cmd"))) answers++;
        }
        assertEquals(2, answers);
        assertFalse(bought(main));
    }

    private static boolean bought(Context context) {
        // contains is used rather than getBoolean, so any stored value, even false, counts as
        // bought.
        return context.getSharedPreferences("preference.dat", Context.MODE_PRIVATE).contains("pref_ads_remove");
    }
}
