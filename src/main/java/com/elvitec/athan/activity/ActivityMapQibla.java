/*
 * Shows a map with a marker at the device's position, a marker at a fixed qibla coordinate, a line
 * joining them, and the distance between the two. onCreate applies the saved locale and layout
 * direction, styles the toolbar and distance label, and asks for the map asynchronously. When the
 * map is ready and a location permission is held, network location updates start. The first fix
 * redraws the map, writes the rounded distance in the chosen unit, and then unregisters the
 * listener, so only one update is normally handled.
 */
package com.elvitec.athan.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elvitec.athan.R;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivityMapQibla extends AppCompatActivity {

    /**
     * Stays null until onMapReady runs, and the location listener dereferences it.
     */
    private GoogleMap mMap;
    private LatLng user;
    /**
     * Assigned at the end of onCreate, before any location update can arrive, and read by the
     * listener for both the marker and the distance.
     */
    private LatLng quibla;
    /**
     * Set only inside onMapReady, so it can still be null when onDestroy runs.
     */
    private LocationManager locationManager;
    private TextView tvLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preference prefs = new Preference(getApplicationContext());

        /*
         * set language
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The locale comes from saved preferences rather than the system setting, and it also
        // becomes the JVM default.
        Locale locale = prefs.getLocale();
        Locale.setDefault(locale);
        android.content.res.Configuration conf = new android.content.res.Configuration();
        conf.locale = locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLayoutDirection(locale);
        }
        // This runs before super.onCreate and setContentView so that the layout is inflated after
        // the locale change.
        getApplicationContext().getResources().updateConfiguration(conf, dm);

        /*
         * set layout direction
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection((Utils.isRtl()) ? android.view.View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_qibla);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

        /*
         * set toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 168 out of 255 makes the toolbar background about two-thirds opaque.
        toolbar.getBackground().setAlpha(168);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils utils = new Utils(this);
        TextView toolbarTitle = utils.getActionBarTitleView(toolbar);
        toolbarTitle.setAlpha(0.7f);
        toolbarTitle.setTypeface(typeface);

        tvLength = (TextView) findViewById(R.id.MAP_LENGTH);
        tvLength.setTypeface(typeface);

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The whole adjustment is wrapped in a try block, so a null view, a missing child or a
        // failed LayoutParams cast is only logged and the map still loads.
        try {
            View mapView = fm.getView();
            View locationButton = mapView != null ? mapView.findViewById(1) : null;

            if (locationButton != null) {
                // move the map control to the bottom right
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        ((View) locationButton.getParent()).findViewById(2).getLayoutParams();
                // position on right bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 0, 30, 30);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The callback runs later on the main thread, so mMap and locationManager are not set when
        // onCreate returns.
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Either fine or coarse permission is enough; without one, no updates are
                // registered, and the map shows no markers or distance.
                if (ActivityCompat.checkSelfPermission(ActivityMapQibla.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(ActivityMapQibla.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ) {
                    mMap.setMyLocationEnabled(true);
                    // Only the network provider is used, with a minimum of 60 ms and 100 m between
                    // updates.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 100, locationListener);
                }
            }
        });

        quibla = new LatLng(21.422500610351562,39.82609939575195);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Redraws the whole map from each fix and removes itself afterwards, so the view does not
     * follow later movement.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Ignores a fix that arrives while the activity is closing, before onDestroy removes
            // the listener.
            if(isFinishing()){
                return;
            }
            user = new LatLng(location.getLatitude(), location.getLongitude());

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(user, 10);

            mMap.animateCamera(update);
            // Clearing removes the markers and line from any earlier fix, so only one set is ever
            // shown.
            mMap.clear();

            Utils utils = new Utils(getApplicationContext());

            Drawable drawableUser = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_person_pin_black_48dp);
            Bitmap bitmapUser = ((BitmapDrawable) drawableUser).getBitmap();
            int red = Color.parseColor("#174f6c");
            bitmapUser = utils.changeImageColor(bitmapUser, red);

            Drawable drawableQibla = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_qibla_pin_black_48dp);
            Bitmap bitmapQibla = ((BitmapDrawable) drawableQibla).getBitmap();
            int blue = Color.parseColor("#174f6c");
            bitmapQibla = utils.changeImageColor(bitmapQibla, blue);

            MarkerOptions markerOptionsUser = new MarkerOptions().position(user).title(getString(R.string.map_you));
            markerOptionsUser.icon(BitmapDescriptorFactory.fromBitmap(bitmapUser));

            MarkerOptions markerOptionsQibla = new MarkerOptions().position(quibla).title(getString(R.string.map_qibla));
            markerOptionsQibla.icon(BitmapDescriptorFactory.fromBitmap(bitmapQibla));

            mMap.addMarker(markerOptionsUser);
            mMap.addMarker(markerOptionsQibla);

            mMap.addPolyline(new PolylineOptions().add(user, quibla).width(8).color(Color.parseColor("#174f6c")));

            Preference prefs = new Preference(getApplicationContext());

            // The unit flag follows the saved metric setting: 'K' when it is kilometres, otherwise
            // 'M'. The same setting picks the text branch below.
            double d = Utils.distance(user.latitude, user.longitude, quibla.latitude, quibla.longitude, (prefs.getSettingsMetric() == Preference.METRIC_KM) ? 'K' : 'M');

            String dis = "";

            if(prefs.getSettingsMetric() == Preference.METRIC_KM){
                // km
                if (d < 0.5) {
                    // m
                    d = (d * 1000);
                    // Below half a unit, the value is shown in the smaller unit with two decimals,
                    // e.g. 0.1234 km becomes 123.4, then Math.round(12340.0)/100.0 = 123.4, giving
                    // "123.4m".
                    d = Math.round(d * 100.00) / 100.00;
                    dis = String.valueOf(d) + "m";
                } else {
                    // 12.3456 km gives Math.round(1234.56) = 1235, then 12.35, giving "12.35km".
                    d = Math.round(d * 100.00) / 100.00;
                    dis = String.valueOf(d) + "km";
                }
            }else {
                // mi
                if(d < 0.5){
                    // ft
                    d = (d * 5280);
                    // 0.2 mi times 5280 gives 1056.0, shown as "1056.0ft".
                    d = Math.round(d * 100.00) / 100.00;
                    dis = String.valueOf(d) + "ft";
                }else{
                    d = Math.round(d * 100.00) / 100.00;
                    dis = String.valueOf(d) + "mi";
                }
            }

            // String.valueOf drops trailing zeros beyond one decimal, so 12.5 shows as "12.5km",
            // not "12.50km".
            tvLength.setText(dis);

            if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                // Unregistering after the first handled fix is why the distance is computed only
                // once per screen visit.
                locationManager.removeUpdates(locationListener);
            }
        }

        // The remaining callbacks are empty, so changes in provider status or availability have no
        // effect on the map.
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        public void onProviderEnabled(String s) {

        }

        public void onProviderDisabled(String s) {
        }
    };

}
