/*
 * Exercises the qibla compass. setUp grants location, enables the network provider and registers
 * an orientation sensor, so the activity has both a fix and a heading source. One test sets a last
 * known fix in Paris, waits for the city name, sends a heading and checks the bearing and compass
 * angle. The other turns every provider off and expects the dialog that points to the location
 * settings.
 */
package com.elvitec.athan.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMapQibla;
import com.elvitec.athan.activity.ActivityQibla;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    /**
     * Kept as a field so each test can change the providers and the last known fix after setUp.
     */
    private LocationManager locationManager;
    private Sensor orientation;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Robolectric's SensorManager lists no sensors until one is added, so the activity would
        // otherwise find no orientation sensor.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
    }

    @Test
    public void showsTheQiblaBearingAndTheCityOfTheFix() throws Exception {
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris);

        ActivityQibla qibla = Robolectric.buildActivity(ActivityQibla.class).setup().get();
        TextView city = qibla.findViewById(R.id.COMPASS_LOCATION);
        // Polls for up to 5 seconds, idling the main looper, until the city label gets any text.
        for (long end = System.currentTimeMillis() + 5000; city.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Paris, France", city.getText().toString());

        // The qibla from Paris lies 119 degrees from north; the device heads due east (azimuth 90).
        SensorManager sensors = (SensorManager) qibla.getSystemService(Context.SENSOR_SERVICE);
        // values[0] of an orientation event is the azimuth in degrees, so this reports the device
        // pointing east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        assertEquals("119°", ((TextView) qibla.findViewById(R.id.COMPASS_LOCATION_QIBLA)).getText().toString());
        // The expected angle fits the heading minus the bearing, brought into 0 to 360: 90 − 119 =
        // −29, plus 360 gives 331.
        assertEquals("331°", ((TextView) qibla.findViewById(R.id.COMPASS_ANGLE)).getText().toString());

        shadowOf(qibla).clickMenuItem(7);
        assertEquals(ActivityMapQibla.class.getName(), shadowOf(qibla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationTurnedOffOffersTheLocationSettings() {
        // The network provider enabled in setUp is turned off again, along with GPS, so no
        // provider is left.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        ActivityQibla qibla = Robolectric.buildActivity(ActivityQibla.class).setup().get();
        // The dialog appears during setup, so it is already the latest one when read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(qibla.getString(R.string.gps_settings_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
