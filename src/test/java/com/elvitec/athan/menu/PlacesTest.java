/*
 * Checks the places screen end to end. With fine location granted and a simulated fix in Paris,
 * the background search against the stub server fills the list with mosques. The spinner switches
 * the list to halal places, and tapping a row opens the place's website or shows a toast when none
 * is set. assertRows polls the RecyclerView until its rows read as expected or ten seconds pass.
 */
package com.elvitec.athan.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void listsMosquesOrHalalPlacesNearTheFixAndOpensTheirWebsite() throws Exception {
        // The stub server is running before the activity starts, so the search has something to
        // answer it.
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityPlaces places = Robolectric.buildActivity(ActivityPlaces.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // The fix is delivered after setup, once the activity is running to receive it.
        shadowOf((LocationManager) places.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(paris);

        RecyclerView list = places.findViewById(R.id.PLACES_RECYCLER);
        assertRows("[Grande Mosquée de Paris 1.64 km, Mosquée Omar 2.32 km]", list);

        ((Spinner) places.findViewById(R.id.spinner_nav)).setSelection(1);
        // Spinner position 1 lists halal places in the same RecyclerView, which is polled again.
        assertRows("[Le Comptoir Halal 1.02 km, Bistro Halal Belleville 2.49 km]", list);

        list.getChildAt(0).performClick();
        // The first halal row has no website, so the tap shows this toast instead of opening
        // anything.
        assertEquals("Web Site Not Set", ShadowToast.getTextOfLatestToast());
        ((Spinner) places.findViewById(R.id.spinner_nav)).setSelection(0);
        assertRows("[Grande Mosquée de Paris 1.64 km, Mosquée Omar 2.32 km]", list);
        list.getChildAt(0).performClick();
        Intent site = shadowOf(places).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://venues.example/grande-mosquee-de-paris", site.getDataString());

        shadowOf(places).clickMenuItem(1);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Waits for the search the activity runs in the background to show the rows. */
    private static void assertRows(String expected, RecyclerView list) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; !expected.equals(rows.toString()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round measures and lays out the list at a fixed 480 by 2000 pixels, so it binds
            // its row views without a real screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            // Rows are rebuilt from scratch each round, so the comparison sees only the current
            // list.
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.ITEM_TITLE)).getText() + " "
                        + ((TextView) row.findViewById(R.id.ITEM_DISTANCE)).getText());
            }
        }
        // After a timeout this reports the expected rows next to the last ones seen; toString
        // gives the "[a, b]" form the expected strings use.
        assertEquals(expected, rows.toString());
    }
}
