/*
 * Shows a compass dial and a qibla arrow that turn with the device's orientation sensor, and
 * labels them with the current heading and the qibla bearing. At creation the activity applies the
 * saved locale, sets up the toolbar and ad banner, then calls gpsData, which polls a GPSTracker
 * every five seconds until it gets a non-zero fix. That fix sets angleGps, which the sensor
 * listener reads on every event, and starts a background geocoder lookup that fills the location
 * label. The sensor listener is registered in onResume and removed in onStop, and onDestroy
 * cancels pending polls and stops the tracker. The map menu item opens ActivityMapQibla once both
 * location permissions are granted.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.R;
import com.elvitec.athan.service.GPSTracker;
import com.elvitec.athan.ui.CompassImage;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.QiblaDirectionCalculator;
import com.elvitec.athan.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityQibla extends AppCompatActivity {

    /**
     * Latest GPS fix, reset to null by gpsData and set again by each checkGPS attempt.
     */
    private LatLng myPlaces;
    private GPSTracker gps;
    /**
     * Qibla bearing in whole degrees. It stays 0 until a fix arrives, so until then the arrow
     * points the same way as the dial's north.
     */
    private int angleGps = 0;
    /**
     * Written by the geocoder task on a background thread and read on the UI thread in
     * onPostExecute.
     */
    private String strLocaton;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Last orientation reading; for TYPE_ORIENTATION, values[0] is the azimuth in degrees.
     */
    private float[] mValues;
    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            mValues = event.values;
            if (ivCompass != null) {
                // Rotating the dial by the negative azimuth keeps its north mark on real north,
                // and adding angleGps to the arrow's rotation turns it toward the qibla bearing.
                ivCompass.setAngle(-mValues[0]);
                ivQibla.setAngle(-mValues[0] + angleGps);
                // wrap the difference into [0, 360)
                int _angle = Math.round(mValues[0]) - angleGps;
                // Any difference in (-360, 360) ends up in range. Azimuth 10 with angleGps 60
                // gives -50, then 310, which the second test keeps. Azimuth 100 gives 40, then
                // 400, then back to 40.
                if (_angle < 360) {
                    _angle += 360;
                }
                if (_angle >= 360) {
                    _angle -= 360;
                }
                tvCompass.setText(getString(R.string.map_angle, Integer.valueOf(Math.round(_angle))));
                tvQibla.setText(getString(R.string.map_angle, String.valueOf(angleGps)));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private TextView tvLocation, tvQibla, tvCompass;
    private CompassImage ivCompass, ivQibla;
    /**
     * True from the start of gpsData until checkGPS accepts a fix.
     */
    private boolean isGpsData = false;
    /**
     * Created on the UI thread, so the delayed checkGPS retries run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Used as both the menu item id and its order in onCreateOptionsMenu.
     */
    private final int MENU_MAPS = 7;
    /**
     * Request code that onRequestPermissionsResult matches to open the map.
     */
    private final int LOACTION_PERMISSION = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and strings follow the saved locale rather than the system one.
        Preference PREFERENCE = new Preference(this.getApplicationContext());
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Locale locale = PREFERENCE.getLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLayoutDirection(locale);
        }
        this.getApplicationContext().getResources().updateConfiguration(config, dm);
        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17 and above, mirrors the whole window according to Utils.isRtl.
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        setContentView(R.layout.activity_qibla);

        Typeface fontNormal = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        Typeface fontThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Thin.otf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An alpha of 76 out of 255 leaves the toolbar background about 30% opaque.
        toolbar.getBackground().setAlpha(76);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils UTILS = new Utils(this);
        TextView textViewActionBar = UTILS.getActionBarTitleView(toolbar);
        textViewActionBar.setAlpha(0.7f);
        textViewActionBar.setTypeface(fontNormal);
        UTILS.getNavigationBarHeight(getResources().getConfiguration().orientation);
        int statusBarHeight = UTILS.getStatusBarHeight(getResources());
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.MENU_CONTENT);
        LinearLayout.LayoutParams yLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        // A top margin the height of the status bar pushes the content below it.
        yLayoutParams.setMargins(0, statusBarHeight , 0, 0);
        ivCompass = (CompassImage) findViewById(R.id.COMPASS);
        ivQibla = (CompassImage) findViewById(R.id.COMPASS_ARROW);
        tvQibla = (TextView) findViewById(R.id.COMPASS_LOCATION_QIBLA);
        tvCompass = (TextView) findViewById(R.id.COMPASS_ANGLE);
        tvLocation = (TextView) findViewById(R.id.COMPASS_LOCATION);
        tvQibla.setTypeface(fontThin);
        tvCompass.setTypeface(fontThin);
        tvLocation.setTypeface(fontNormal);

        Preference PREFERENCES = new Preference(getApplicationContext());
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // When the saved preference removes ads, the banner is hidden and no ad request is made.
        if(PREFERENCES.getAdsRemove()){
            mAdView.setVisibility(View.GONE);
            Log.i("ads", "disable");
        }else{
            Log.i("ads", "enable");
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
        }

        // Location work starts only after the views exist, because a fix leads to the geocoder
        // task, which writes to tvLocation.
        gpsData();
    }

    /**
     * If the tracker reports it cannot get a location, only the settings dialog is shown and no
     * polling is scheduled.
     */
    public void gpsData() {
        isGpsData = true;
        myPlaces = null;
        Log.i("gps", "start");
        gps = new GPSTracker(this);

        if (gps.canGetLocation()) {
            checkGPS();

        } else {
            gps.showSettingsAlert();
            Log.i("gps", "error");
        }
    }

    private void checkGPS() {
        // Each retry re-enters here, so this check ends the polling and releases the tracker once
        // the activity is leaving.
        if (this.isFinishing()) {
            Log.i("gps", "stop");
            gps.stopUsingGPS();
        } else {
            Log.i("gps LAT", " " + gps.getLatitude());
            Log.i("gps LNG", " " + gps.getLongitude());
            myPlaces = new LatLng(gps.getLatitude(), gps.getLongitude());
            // A latitude or longitude of exactly 0 counts as no fix, so a real position on the
            // equator or prime meridian keeps polling.
            if (myPlaces != null && myPlaces.latitude != 0 && myPlaces.longitude != 0) {
                Log.i("gps", "stop");
                gps.stopUsingGPS();
                // The int cast truncates the calculator's double result, for example 135.9 becomes
                // 135.
                angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(myPlaces.latitude, myPlaces.longitude);
                Log.i("Compass", "GPS Angle: " + angleGps);
                getCountryByLocation(myPlaces);
                isGpsData = false;
            } else {
                // Polling: re-request a location and check again every 5000 ms until a non-zero
                // fix arrives or the activity is finishing or destroyed.
                gps.getLocation();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkGPS();
                    }
                }, 5000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener only runs while the activity sits between onResume and onStop, with the
        // faster SENSOR_DELAY_GAME rate so the dial turns smoothly.
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(mListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending checkGPS retry so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (gps != null) {
            gps.stopUsingGPS();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is always shown as a toolbar icon rather than in the overflow menu.
        menu.add(1, MENU_MAPS, MENU_MAPS, getString(R.string.action_map)).setIcon(R.mipmap.ic_map_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Index 0 is the map item, because it is the only item added here. An alpha of 178 makes
        // the icon about 70% opaque.
        menu.getItem(0).getIcon().setAlpha(178);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_MAPS:
                List<String> permissionsNeeded = new ArrayList<String>();
                // Each permission is checked on its own and only the missing ones are requested.
                // The answer arrives in onRequestPermissionsResult, which then opens the map.
                if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                    permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                    permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (permissionsNeeded.size() != 0) {
                    ActivityCompat.requestPermissions(ActivityQibla.this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), LOACTION_PERMISSION);
                }else {
                    startActivity(new Intent(getApplicationContext(), ActivityMapQibla.class));
                }
                break;
            case android.R.id.home:
                // Home finishes the activity; onDestroy then drops a pending GPS retry.
                finish();
                break;
        }
        // The superclass is still called for both handled ids.
        return super.onOptionsItemSelected(item);
    }

    private void getCountryByLocation(final LatLng location) {
        // execute AsyncTask
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                // An English locale keeps place names in English whatever language the app uses.
                Geocoder geocoder = new Geocoder(ActivityQibla.this, Locale.ENGLISH);
                List<Address> addresses = null;
                try {
                    // Asks for at most one result. An empty list makes get(0) throw, which the
                    // second catch handles, so strLocaton keeps its earlier value.
                    addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    String cityName = addresses.get(0).getLocality();
                    String countryName = addresses.get(0).getCountryName();
                    // For example, locality "Cairo" and country "Egypt" give "Cairo, Egypt". With
                    // no locality, only the country name is used.
                    strLocaton = cityName != null ? cityName + ", " + countryName : countryName;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 3;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Runs on the UI thread and shows whatever strLocaton holds, skipping the update
                // if the activity is finishing.
                if(!isFinishing()){
                    tvLocation.setText(strLocaton);
                }
            }
        };
        // The thread pool executor lets this lookup run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOACTION_PERMISSION:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // The map opens only when every requested permission is granted.
                boolean allowed = grantResults.length > 0;
                for (int i = 0; allowed == true && i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                    }
                }
                if (allowed) startActivity(new Intent(getApplicationContext(), ActivityMapQibla.class));
                break;
        }
    }

}
