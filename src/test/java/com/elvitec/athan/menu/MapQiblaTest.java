/*
 * Tests the map qibla screen: a simulated location fix should place a marker for the user and one
 * for the Kaaba, draw a line between them and show the distance. fix builds the screen, feeds it
 * one network location and runs the main looper so that the map and location callbacks arrive.
 * googleMap gets the map through getMapAsync and reads its markers and polylines by reflection.
 * The distance label switches to metres or feet under half a unit, and to feet after the metric
 * setting changes.
 */
package com.elvitec.athan.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMapQibla;
import com.elvitec.athan.util.Preference;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapQiblaTest {

    @Before
    public void setUp() {
        // The screen only asks for location updates when fine location has been granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void showsYouAndTheKaabaAndTheDistance() {
        ActivityMapQibla map = fix(48.8566, 2.3522);

        List<String> markers = new ArrayList<>();
        // Reads the map's markers and their options by reflection, since the test has no public
        // accessor for them.
        for (Object marker : (List<?>) ReflectionHelpers.getField(googleMap(map), "markers")) {
            Object options = ReflectionHelpers.getField(marker, "options");
            LatLng at = ReflectionHelpers.getField(options, "position");
            markers.add(ReflectionHelpers.getField(options, "title") + " " + at.latitude + "," + at.longitude);
        }
        // The Kaaba values are float constants widened to double, for example 21.4225f becomes
        // 21.422500610351562.
        assertEquals("[You 48.8566,2.3522, Kaaba 21.422500610351562,39.82609939575195]", markers.toString());
        // A single line joins the two markers.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(googleMap(map), "polylines")).size());
        // Paris to the Kaaba is about 4,500 km along the great circle.
        String distance = ((TextView) map.findViewById(R.id.MAP_LENGTH)).getText().toString();
        assertEquals("km", distance.substring(distance.length() - 2));
        assertEquals(4500, Double.parseDouble(distance.substring(0, distance.length() - 2)), 30);
    }

    /** Under half a unit the distance is given in the small unit: metres, or feet with miles. */
    @Test
    public void nearTheKaabaTheDistanceIsInMetresOrFeet() {
        // The point is a thousandth of a degree north of the Kaaba marker, about 111 m away, which
        // is far below half a kilometre, so the label is in metres.
        assertEquals("111.19m", text(fix(21.4235006, 39.8260994)));
        // Changes the stored unit setting before a new screen is built, so that fix reads it.
        new Preference(RuntimeEnvironment.getApplication()).setSettingsMetric(1);
        assertEquals("364.79ft", text(fix(21.4235006, 39.8260994)));
    }

    private static ActivityMapQibla fix(double lat, double lon) {
        ActivityMapQibla map = Robolectric.buildActivity(ActivityMapQibla.class).setup().get();
        // Runs the queued setup work, such as the map and location requests, before the fix is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the simulated location and the redraw that follows it.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static String text(ActivityMapQibla map) {
        return ((TextView) map.findViewById(R.id.MAP_LENGTH)).getText().toString();
    }

    private static GoogleMap googleMap(ActivityMapQibla activity) {
        // A one-element array lets the anonymous callback hand the map back.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The callback is posted to the main looper, so the map is only set once the looper has
        // idled; map[0] stays null if it never arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
