/*
 * Shows a qibla compass: orientation sensor readings rotate a compass image and a second image
 * offset by angleGps, the qibla bearing from north. In manual mode angleGps comes from the stored
 * city's coordinates. In auto-detect mode getGps checks location permissions; if they are missing
 * it shows a permission panel whose button requests them, and the permission result runs getGps
 * again. Once permissions are granted, getLocation registers network and/or GPS listeners and uses
 * the last known fix. Each fix recomputes angleGps and builds a reverse lookup that fills the city
 * and country labels. setUserVisibleHint drives onResume and onPause, so the sensor listener runs
 * only while the page is both resumed and visible, and onDestroyView removes the location
 * listeners.
 */
package com.elvitec.athan.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.async.AsyncGetCountryByLocation;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.ui.CompassImage;
import com.elvitec.athan.util.QiblaDirectionCalculator;

import java.util.ArrayList;

public class FragmentMainQibla extends Fragment {

    /**
     * Log tag used by the location listeners.
     */
    private final String TAG = "FragmentMainQibla";


    /**
     * Minimum of 60,000 ms, one minute, between location updates; it is passed together with the
     * 10 m minimum distance.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    /**
     * Both images are turned by the sensor listener: the compass by the negative heading, and the
     * qibla image by the negative heading plus angleGps.
     */
    private CompassImage ivCompass, ivQibla;


    private TextView tvAngle, tvCountry, tvCity;
    private RelativeLayout llQibla;


    protected LocationManager locationManager;
    /**
     * Qibla bearing from north in whole degrees, truncated by the int cast. It stays 0 until a fix
     * or a stored city supplies coordinates.
     */
    private int angleGps = 0;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Set to true by getLocation once either provider is enabled and never reset here; getGps
     * shows the settings dialog while it is still false.
     */
    boolean canGetLocation = false;

    private LinearLayout llPermission;
    /**
     * The latest fix, taken from a last known location or a listener callback; getLocation returns
     * it unchanged when permissions are missing or no provider is enabled.
     */
    private Location location;


    public FragmentMainQibla() {
    }

    public static FragmentMainQibla newInstance() {
        Bundle args = new Bundle();
        FragmentMainQibla fragment = new FragmentMainQibla();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_qibla, null);
        // The sensor manager and sensor fields survive view recreation, so they are looked up only
        // the first time.
        if (mSensorManager == null)
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensor == null)
            mSensor = mSensorManager.getDefaultSensor(
                    Sensor.TYPE_ORIENTATION);

        tvCountry = (TextView) rootView.findViewById(R.id.QIBLA_COUNTRY);
        tvCity = (TextView) rootView.findViewById(R.id.QIBLA_CITY);
        AppCompatButton btnPermission = (AppCompatButton) rootView.findViewById(R.id.QIBLA_PERMISSION_ALLOW);
        llPermission = (LinearLayout) rootView.findViewById(R.id.QIBLA_PERMISSION);
        llQibla = (RelativeLayout) rootView.findViewById(R.id.QIBLA_VIEW);
        tvAngle = (TextView) rootView.findViewById(R.id.QIBLA_ANGLE);
        ivCompass = (CompassImage) rootView.findViewById(R.id.QIBLA_COMPASS);
        ivQibla = (CompassImage) rootView.findViewById(R.id.QIBLA_QIBLA);


        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks only for the permissions not yet granted; the answer arrives in
                // onRequestPermissionsResult under LOCATION_PERMISSION.
                ArrayList<String> permiss = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permiss.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permiss.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
                requestPermissions(permiss.toArray(new String[permiss.size()]), LOCATION_PERMISSION);
            }
        });


        if (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect()) {
            getGps(false);
            // city and country keep the last lookup result, so a recreated view shows it at once;
            // before any lookup they are null and the labels show nothing.
            tvCity.setText(city);
            tvCountry.setText(country);
        } else {
            // Manual mode hides the permission panel and uses the stored city. An empty country
            // leaves the labels and angleGps as they are.
            llPermission.setVisibility(View.GONE);
            str_usr_city c = ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity();
            if (!c.getCountry().equals("")) {
                tvCity.setText(c.getCity());
                tvCountry.setText(c.getCountry());
                angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(c.getLat(), c.getLon());
            }
        }
        return rootView;
    }

    /**
     * Filled in by the reverse lookup callback and kept across view recreation.
     */
    private String country;
    private String city;

    @Override
    public void onDestroyView() {
        // Removes the location listeners so that fixes no longer update views that are gone.
        stopUsingGPS();
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        Log.i("DEBUG", "onPause");
        // mSensorManager is null until onCreateView, and setUserVisibleHint can call this method
        // earlier; the empty catch absorbs that case and any unregister error.
        try {
            mSensorManager.unregisterListener(mListener);
        } catch (Exception e) {
        }
        super.onPause();
    }


    private final static int LOCATION_PERMISSION = 1;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION) {
            // Runs getGps again without requesting, so a denial shows the permission panel instead
            // of asking again in a loop.
            getGps(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A hidden page does not start the sensor; setUserVisibleHint calls onResume later, when
        // the page becomes visible.
        if (!getUserVisibleHint()) {
            return;
        }

        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        Log.i("DEBUG", "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calls the lifecycle methods directly. onResume is called only when the fragment is
        // resumed, because that is when the sensor fields are set.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (isResumed()) {
                onResume();
            }
        }

        if (!isVisibleToUser) {
            onPause();
        }
    }


    private SensorEventListener mListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //Nothing to do here
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the heading in degrees. For example, a heading of 90 and an angleGps of
            // 135 turn the compass to -90 and the qibla image to 45.
            mValues = event.values;
            if (ivCompass != null) {
                ivCompass.setAngle(-mValues[0]);
                ivQibla.setAngle(-mValues[0] + angleGps);

                int angle = (Math.round(mValues[0]) - angleGps);
                if (angle < 360) angle += 360;

                // The label shows angleGps formatted through the qibla_angle string.
                tvAngle.setText(getString(R.string.qibla_angle, String.valueOf(angleGps)));
            }
        }
    };

    private float[] mValues;


    /**
     * Builds an AsyncGetCountryByLocation for the fix; its callbacks update the labels and the
     * stored names.
     */
    private void getCountryByLocation(Location l) {
        new AsyncGetCountryByLocation(getActivity(), l) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String region, String country, String city, String lc) {
                // The result can arrive after the activity has gone; this check skips any view
                // work in that case.
                if (getActivity() == null || getActivity().isFinishing()) return;

                FragmentMainQibla.this.country = region;
                FragmentMainQibla.this.city = country;
                tvCity.setText(country);
                tvCountry.setText(region);
            }

            @Override
            public void onPostError() {
                if (getActivity() == null || getActivity().isFinishing()) return;
                Toast.makeText(getActivity(), R.string.qibla_internet_error, Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Shown by getGps when neither provider was enabled; the positive button opens the system
     * location settings.
     */
    public void showSettingsAlert() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogAlert);

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.qibla_dialog_gps_title));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.qibla_dialog_gps_message));

        // On pressing Settings button
        alertDialog.setPositiveButton(getString(R.string.qibla_dialog_gps_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.qibla_dialog_gps_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Does nothing until getLocation has fetched the LocationManager; it removes both listeners.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationNetworkListener);
            locationManager.removeUpdates(locationGpsListener);
        }
    }

    /**
     * Tries the network provider first and uses GPS only if no fix is held yet. Listeners are
     * registered before reading the last known location, so a later fix still arrives through
     * them. Exceptions are printed, and the current location is returned.
     */
    public Location getLocation() {
        final ArrayList<String> permiss = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permiss.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permiss.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permiss.size() != 0) {
            return location;
        }

        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                return location;
            } else {
                this.canGetLocation = true;


                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, locationNetworkListener);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(location.getLatitude(), location.getLongitude());
                            Log.i("Compass", "GPS Angle: " + angleGps);
                            getCountryByLocation(location);
                        }
                    }
                }
                if (isGPSEnabled) {
                    // location persists across calls, so once any fix is stored, GPS updates are
                    // no longer requested here.
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, locationGpsListener);

                        Log.d("GPS Enabled", "GPS Enabled");

                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(location.getLatitude(), location.getLongitude());
                                Log.i("Compass", "GPS Angle: " + angleGps);
                                getCountryByLocation(location);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;


    /**
     * With isRequest true it asks for the missing permissions; otherwise it shows the permission
     * panel. Both calls here pass false.
     */
    private void getGps(boolean isRequest) {

        ArrayList<String> permiss = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permiss.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permiss.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permiss.size() != 0) {
            if (isRequest) {
                requestPermissions(permiss.toArray(new String[permiss.size()]), LOCATION_PERMISSION);
            } else {
                llPermission.setVisibility(View.VISIBLE);

                llQibla.setVisibility(View.GONE);
                tvCity.setVisibility(View.INVISIBLE);
                tvCountry.setVisibility(View.INVISIBLE);
            }
            return;
        } else {
            llPermission.setVisibility(View.GONE);

            llQibla.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            tvCountry.setVisibility(View.VISIBLE);
            getLocation();
            // Shows the settings dialog when no getLocation call so far has found an enabled
            // provider.
            if (!canGetLocation) showSettingsAlert();
        }

    }

    /**
     * Removes only itself after the first fix, making network updates one-shot, then recomputes
     * angleGps and starts the label lookup.
     */
    private LocationListener locationNetworkListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {

            location = loc;
            Log.i(TAG, "locationNetworkListener.stop");
            if (locationManager != null) {
                locationManager.removeUpdates(locationNetworkListener);
            }
            angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(loc.getLatitude(), loc.getLongitude());
            Log.i("Compass", "GPS Angle: " + angleGps);

            getCountryByLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            //Nothing to do here
        }

        @Override
        public void onProviderEnabled(String provider) {
            //Nothing to do here
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            //Nothing to do here
        }
    };

    /**
     * After the first fix it calls stopUsingGPS, which removes both the GPS and the network
     * listener.
     */
    private LocationListener locationGpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {

            location = loc;
            Log.i(TAG, "locationGpsListener.stop");
            stopUsingGPS();


            angleGps = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(loc.getLatitude(), loc.getLongitude());
            Log.i("Compass", "GPS Angle: " + angleGps);


            getCountryByLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            //Nothing to do here
        }

        @Override
        public void onProviderEnabled(String provider) {
            //Nothing to do here
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            //Nothing to do here
        }
    };


}
