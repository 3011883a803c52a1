/*
 * Finds the device position by querying the network and GPS location providers at the same time
 * and reporting through abstract callbacks that a subclass implements. findCoordination checks
 * permissions and provider state, reports any cached network fix at once, then registers one
 * listener and one timeout Runnable for each enabled provider. The field isEnable counts the
 * provider requests still pending. Each listener fix or timeout lowers it, and when it reaches
 * zero onDisable is posted 500 ms later. While requests are pending, another findCoordination call
 * only replays the last stored fix.
 */
package com.elvitec.athan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public abstract class Gps {
    private final String TAG = "Gps";

    /**
     * Tags where a reported fix came from: TYPE_PROVIDER_LAST_KNOW for the cached network location
     * read at the start of a round, the other two for live fixes from the listeners.
     */
    public enum TypeProvider {
        TYPE_PROVIDER_LAST_KNOW, TYPE_PROVIDER_NETWORK, TYPE_PROVIDER_GPS
    }

    private static final long GPS_TIME_OUT = 1;
    /**
     * 60000 ms, used both as the minimum update interval and as the delay before each provider's
     * timeout runs, so each provider gets one minute to deliver a fix.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * Minimum movement in metres, passed to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private Context context;
    private LocationManager locationManager;
    private Location last_location;
    private TypeProvider last_provider;
    /**
     * Shared by both providers and reset at the start of each round. A fix from either listener
     * sets it, which stops both timeouts from calling onNotFound.
     */
    private boolean isFound;
    private long startTime;
    /**
     * Number of provider requests still pending: 0, 1 or 2. Zero means idle, and only then does
     * findCoordination start a new round.
     */
    private int isEnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every posted callback runs on that thread.
     */
    private Handler handler = new Handler();

    public Gps(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isEnable = 0;
    }

    /**
     * Starts a location round, or replays the stored fix if a round is still running.
     */
    public void findCoordination() {
        // A round is in progress, so the last fix is reported again instead of registering
        // listeners twice. Nothing is reported if no fix has arrived yet.
        if (isEnable != 0) {
            if (last_location != null) {
                onDetect(last_provider, last_location);
            }
            return;
        }

        isFound = false;

        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Both the coarse and the fine location permissions must be granted. The two flags are
        // only combined, so which variable holds which check does not change the outcome.
        boolean fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean courseLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Example: permissions are granted but both providers are off, so onProviderDisabled is
        // posted, then onDisable 500 ms later. isEnable stays 0, so the next call retries from
        // scratch.
        if (!fineLocationPermissionGranted || !courseLocationPermissionGranted || !(isGpsProviderEnabled || isNetworkProviderEnabled)) {
            if (!fineLocationPermissionGranted || !courseLocationPermissionGranted) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermission();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProviderDisabled();
                    }
                });
            }

            // onDisable follows the specific failure callback in both failure cases, so the
            // subclass sees the round end either way.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDisable();
                }
            }, 500);

            return;
        }

        startTime = System.currentTimeMillis();

        // The cached network fix is reported immediately so the caller gets a position before live
        // updates arrive. This local shadows the field, which is why the field is assigned
        // explicitly below.
        Location last_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last_location != null) {
            onDetect(TypeProvider.TYPE_PROVIDER_LAST_KNOW, last_location);
            this.last_provider = TypeProvider.TYPE_PROVIDER_LAST_KNOW;
            this.last_location = last_location;
        }

        // First get location from Network Provider
        if (isNetworkProviderEnabled) {
            Log.d(TAG, "find by networks");
            // The counter is raised before registering, so it matches the requests that a listener
            // or timeout will later settle.
            isEnable++;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerNetwork);
            handler.postDelayed(timeoutNetwork, MIN_TIME_BW_UPDATES);
        }

        // if GPS Enabled get lat/long using GPS Services
        if (isGpsProviderEnabled) {
            Log.d(TAG, "find by gps");
            isEnable++;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerGps);
            handler.postDelayed(timeoutGps, MIN_TIME_BW_UPDATES);
        }
    }

    public abstract void onDisable();

    public abstract void onProviderDisabled();

    public abstract void onPermission();

    public abstract void onDetect(TypeProvider type, Location location);

    public abstract void onNotFound(TypeProvider type);

    /**
     * Handles the first network fix: it stops its own updates and timeout, reports the fix, and
     * then settles its pending request.
     */
    private LocationListener locationListenerNetwork = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "networks: onLocationChanged " + location.toString());

            boolean fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean courseLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Without both permissions the fix is ignored and the updates stay registered until
            // timeoutNetwork runs.
            if (!fineLocationPermissionGranted || !courseLocationPermissionGranted) {
                return;
            }

            locationManager.removeUpdates(locationListenerNetwork);
            handler.removeCallbacks(timeoutNetwork);
            onDetect(TypeProvider.TYPE_PROVIDER_NETWORK, location);
            isFound = true;

            // A stored GPS fix is never replaced by a network fix, so replays prefer GPS.
            if(last_provider != TypeProvider.TYPE_PROVIDER_GPS) {
                last_provider = TypeProvider.TYPE_PROVIDER_NETWORK;
                last_location = location;
            }

            // When this was the last pending request, the round ends and onDisable follows after
            // 500 ms.
            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDisable();
                    }
                }, 500);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "networks: onProviderDisabled: " + provider);

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "networks: onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "networks: onStatusChanged: " + provider);
        }

    };

    /**
     * Handles a GPS fix, which ends the whole round, including any network request still pending.
     */
    private LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            Log.d(TAG, "gps: onLocationChanged " + location.toString());

            boolean fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean courseLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!fineLocationPermissionGranted || !courseLocationPermissionGranted) {
                return;
            }

            locationManager.removeUpdates(locationListenerGps);
            handler.removeCallbacks(timeoutGps);

            // Example: both providers are enabled, so isEnable is 2. A GPS fix drops it to 1, and
            // the network request is then cancelled, dropping it to 0, so onDisable is posted
            // once. If the network fix came first, the count goes from 1 to 0 with no second
            // cancel.
            isEnable--;
            if (isEnable > 0) {
                isEnable--;
                locationManager.removeUpdates(locationListenerNetwork);
                handler.removeCallbacks(timeoutNetwork);
            }

            onDetect(TypeProvider.TYPE_PROVIDER_GPS, location);
            isFound = true;

            last_provider = TypeProvider.TYPE_PROVIDER_GPS;
            last_location = location;

            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDisable();
                    }
                }, 500);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "gps: onProviderDisabled: " + provider);

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "gps: onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "gps: onStatusChanged: " + provider);
        }

    };

    /**
     * Runs 60 s after the network request unless the listener cancels it. It removes the updates,
     * reports onNotFound only if no fix arrived from either provider, and settles the request.
     * Exceptions from the permission check or removeUpdates are printed, and the code below still
     * runs.
     */
    private Runnable timeoutNetwork = new Runnable() {
        @Override
        public void run() {
            try {
                boolean fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean courseLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (!fineLocationPermissionGranted || !courseLocationPermissionGranted) {
                    return;
                }

                locationManager.removeUpdates(locationListenerNetwork);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A GPS fix cancels this Runnable, so this check only matters when no fix has arrived
            // at all.
            if (!isFound) {
                onNotFound(TypeProvider.TYPE_PROVIDER_NETWORK);
            }

            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDisable();
                    }
                }, 500);
            }
        }
    };

    /**
     * Same as timeoutNetwork, for the GPS request.
     */
    private Runnable timeoutGps = new Runnable() {
        @Override
        public void run() {
            try {
                boolean fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean courseLocationPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (!fineLocationPermissionGranted || !courseLocationPermissionGranted) {
                    return;
                }

                locationManager.removeUpdates(locationListenerGps);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: a network fix arrives but GPS gives none within the minute, so isFound is
            // true and onNotFound(GPS) is skipped. The count drops from 1 to 0 and onDisable is
            // posted.
            if (!isFound) {
                onNotFound(TypeProvider.TYPE_PROVIDER_GPS);
            }

            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDisable();
                    }
                }, 500);
            }
        }
    };
}
