/*
 * Follows a tap on the menu's qibla item through the interstitial counter. The test reaches the
 * menu from the main screen's toolbar and checks that the stored count goes from 0 to 1 on the
 * tap. It then checks that the qibla screen runs with its ad view gone.
 */
package com.elvitec.athan.pro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityMenu;
import com.elvitec.athan.activity.ActivityQibla;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.settings.SettingsPath;
import com.elvitec.athan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * A menu entry behind the interstitial gate counts the tap and opens its screen at once (no
     * interstitial while ads are removed); the screen runs with its ad hidden.
     */
    @Test
    public void gatedEntryCountsAndOpensItsScreenWithoutAd() {
        ActivityMain main = SettingsPath.start("Casab");
        Toolbar toolbar = main.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is tapped, so the navigation button is found
            // wherever it sits.
            if (toolbar.getChildAt(i) instanceof ImageButton) Screens.tap(toolbar.getChildAt(i));
        }
        ActivityMenu menu = Screens.next(main, ActivityMenu.class);
        Preference preference = new Preference(main);
        assertEquals(0, preference.isAdsShow());

        // The item is found by its shown name in the grid and tapped on its icon.
        Screens.tap(SettingsPath.row(menu, R.id.MENU_RECYCLER, R.id.ITEM_NAME, "Qibla").findViewById(R.id.ITEM_ICON));
        assertEquals(1, preference.isAdsShow());
        ActivityQibla qibla = Screens.next(menu, ActivityQibla.class);
        assertEquals(View.GONE, qibla.findViewById(R.id.adView).getVisibility());
    }
}
