/*
 * Runs a location search when started with the get-my-location command and reports each outcome as
 * a broadcast with action "ServiceGPS". findCoordination checks permissions and provider state,
 * sends the network provider's last known fix at once, then starts a network search and a GPS
 * search with a one-minute timeout each. Each search that ends, by a fix or by its timeout, lowers
 * the shared isEnable counter; at zero a search-disabled broadcast follows 500 ms later. One wake
 * lock and one Wi-Fi lock reference are taken per started search and given back when it ends.
 * Lifecycle calls, handler runnables and listener callbacks all run on the main thread, so the
 * shared fields are not touched concurrently.
 */
package com.elvitec.athan.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class ServiceGPS extends Service {

    /**
     * Intent extra keys: TYPE_PROVIDER holds a TYPE_PROVIDER_* value on results, TYPE_NOT_FOUND
     * holds a TYPE_NOTFOUND_* reason on failures.
     */
    public static final String TYPE_PROVIDER = "type_provider";
    public static final String TYPE_NOT_FOUND = "type_notfound";

    /**
     * The same COMMAND key is read from incoming start intents and written into every outgoing
     * broadcast.
     */
    public static final String COMMAND = "command";
    public static final String COMMAND_LOCATION = "cmd_location";
    public static final String COMMAND_NOT_FOUND = "cmd_notfound";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    /**
     * Values for the TYPE_PROVIDER extra; last_provider stores one of them so a replayed fix keeps
     * its source.
     */
    public static final int TYPE_PROVIDER_LAST_KNOW = 0;
    public static final int TYPE_PROVIDER_NETWORK = 1;
    public static final int TYPE_PROVIDER_GPS = 2;
    /**
     * Reasons carried in the TYPE_NOT_FOUND extra of a COMMAND_NOT_FOUND broadcast.
     */
    public static final int TYPE_NOTFOUND_PERMISSION = 0;
    public static final int TYPE_NOTFOUND_DISABLE = 1;
    public static final int TYPE_NOTFOUND_TIMEOUT = 2;

    public static final String GET_MY_LOCATION = "get_my_loc";
    public static final String COMMAND_ACTION = "ServiceGPS";
    /**
     * Broadcast 500 ms after no search is left running, whether it ended by a fix, a timeout or an
     * early refusal.
     */
    public static final String COMMAND_DISABLED = "search_disabled";
    private final String TAG = "ServiceGPS";
    private WifiManager wm;
    private WifiManager.WifiLock wwl;
    private PowerManager pm;
    private PowerManager.WakeLock pwl;
    private LocationManager locationManager;
    /**
     * 1000 * 60 = 60000 ms; used both as the minimum update interval and as the delay of each
     * provider's timeout runnable.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000L * 60;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long GPS_TIME_OUT = 1;
    // Number of providers whose search is still running
    private int isEnable;
    private Handler handler;
    /**
     * Newest fix and its source, replayed to callers that ask while a search is still running.
     */
    private Location last_location;
    private int last_provider;
    /**
     * Reset when a new search starts and set by either listener's fix, so a later timeout of the
     * other provider does not report a failure.
     */
    private boolean isFound;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread in onCreate, so the timeouts and delayed broadcasts run on
        // the same thread as the listener callbacks.
        handler = new Handler();
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        isEnable = 0;
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wwl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AthanGPSLockWiFi");
        // Reference counted: every acquire needs its own release, so with both searches started
        // the lock is held until both have released it.
        wwl.setReferenceCounted(true);
        pwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "AthanGPSLockPower");
        pwl.setReferenceCounted(true);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service on its own; no search is
        // started then.
        if (intent == null) {
            Log.i(TAG, "start up!");
            return super.onStartCommand(null, flags, startId);
        }
        // Only GET_MY_LOCATION does anything; other commands fall through to the default return.
        switch (intent.getStringExtra(COMMAND)) {
            case GET_MY_LOCATION:
                findCoordination();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("MissingPermission")
    private void findCoordination() {
        // A new search starts only when none is running; otherwise the call just replays the last
        // fix, if there is one.
        if (isEnable == 0) {
            isFound = false;
            boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean usePermission = true;
            // Both coarse and fine location permission must be granted; either one missing counts
            // as no permission.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }

            // Missing permission is reported as TYPE_NOTFOUND_PERMISSION even when providers are
            // off; with permission but both providers off the reason is TYPE_NOTFOUND_DISABLE.
            if (!usePermission || (!isGPSEnable && !isNetworkEnable)) {
                Intent i = new Intent(COMMAND_ACTION);
                i.putExtra(COMMAND, COMMAND_NOT_FOUND);
                i.putExtra(TYPE_NOT_FOUND, ((usePermission)?(TYPE_NOTFOUND_DISABLE):(TYPE_NOTFOUND_PERMISSION)));
                this.sendBroadcast(i);
                // The disabled broadcast follows 500 ms later, as it does after a normal search,
                // so receivers always see the search end.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(COMMAND_ACTION);
                        i.putExtra(COMMAND, COMMAND_DISABLED);
                        ServiceGPS.this.sendBroadcast(i);
                    }
                }, 500);
                return;
            }

            this.startTime = System.currentTimeMillis();
            // The network provider's cached fix goes out at once as TYPE_PROVIDER_LAST_KNOW so the
            // caller has a value before a fresh fix; it does not count as a running search.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Intent i = new Intent(COMMAND_ACTION);
                i.putExtra(COMMAND, COMMAND_LOCATION);
                i.putExtra(TYPE_PROVIDER, TYPE_PROVIDER_LAST_KNOW);
                i.putExtra(LAT, location.getLatitude());
                i.putExtra(LON, location.getLongitude());
                i.setPackage(getPackageName());
                this.sendBroadcast(i);
                this.last_provider = TYPE_PROVIDER_LAST_KNOW;
                this.last_location = location;
            }
            // Each enabled provider adds one to the counter and one reference to each lock; with
            // both enabled the counter is 2 and both locks are held twice.
            if (isNetworkEnable) {
                powerLock(true);
                wifiLock(true);
                Log.d(TAG, "find by networks");
                isEnable++;
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerNetwork);
                handler.postDelayed(timeoutNetwork, MIN_TIME_BW_UPDATES);
            }
            if (isGPSEnable) {
                powerLock(true);
                wifiLock(true);
                Log.d(TAG, "find by gps");
                isEnable++;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerGps);
                handler.postDelayed(timeoutGps, MIN_TIME_BW_UPDATES);
            }
        } else if (last_location != null) {
            Intent i = new Intent(COMMAND_ACTION);
            i.putExtra(COMMAND, COMMAND_LOCATION);
            i.putExtra(TYPE_PROVIDER, last_provider);
            i.putExtra(LAT, last_location.getLatitude());
            i.putExtra(LON, last_location.getLongitude());
            i.setPackage(getPackageName());
            this.sendBroadcast(i);
        }
    }

    private long startTime;
    /**
     * Ends the network search on its first fix: stops updates, cancels the timeout, broadcasts the
     * position, counts the search down and releases this search's lock references.
     */
    private LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "networks: onLocationChanged " + location.toString());
            boolean usePermission = true;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }
            // Without permissions the fix is dropped and the updates and timeout stay registered.
            if (!usePermission) return;
            // Removing updates and the pending timeout here keeps this search from being counted
            // down a second time by timeoutNetwork.
            locationManager.removeUpdates(locationListenerNetwork);
            handler.removeCallbacks(timeoutNetwork);
            Intent i = new Intent(COMMAND_ACTION);
            i.putExtra(COMMAND, COMMAND_LOCATION);
            i.putExtra(TYPE_PROVIDER, TYPE_PROVIDER_NETWORK);
            i.putExtra(LAT, location.getLatitude());
            i.putExtra(LON, location.getLongitude());
            i.setPackage(ServiceGPS.this.getPackageName());
            ServiceGPS.this.sendBroadcast(i);
            isFound = true;
            last_provider = TYPE_PROVIDER_NETWORK;
            last_location = location;
            // Example: both searches running, counter 2 → 1 here, and GPS keeps running; with only
            // the network search it reaches 0 and the disabled broadcast is scheduled.
            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(COMMAND_ACTION);
                        i.putExtra(COMMAND, COMMAND_DISABLED);
                        ServiceGPS.this.sendBroadcast(i);
                    }
                }, 500);
            }
            // Gives back the lock references taken for the network search in findCoordination.
            powerLock(false);
            wifiLock(false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "networks: onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "networks: onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "networks: onProviderDisabled: " + provider);
        }
    };

    /**
     * Fires 60000 ms after the network search starts unless a network fix or a GPS fix cancelled
     * it first.
     */
    private Runnable timeoutNetwork = new Runnable() {
        @Override
        public void run() {
            try {
                boolean usePermission = true;
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        usePermission = false;
                }
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        usePermission = false;
                }
                if (!usePermission) return;
                locationManager.removeUpdates(locationListenerNetwork);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If GPS has already found a position, the network timeout stops quietly and sends no
            // failure.
            if (!isFound) {
                Intent i = new Intent(COMMAND_ACTION);
                i.putExtra(COMMAND, COMMAND_NOT_FOUND);
                i.putExtra(TYPE_NOT_FOUND, TYPE_NOTFOUND_TIMEOUT);
                i.putExtra(TYPE_PROVIDER, TYPE_PROVIDER_NETWORK);
                ServiceGPS.this.sendBroadcast(i);
            }
            // The timeout ends this search just like a fix would, so the counter and locks go down
            // by one here.
            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(COMMAND_ACTION);
                        i.putExtra(COMMAND, COMMAND_DISABLED);
                        ServiceGPS.this.sendBroadcast(i);
                    }
                }, 500);
            }
            powerLock(false);
            wifiLock(false);
        }
    };

    /**
     * Ends the GPS search on its first fix and also ends a still-running network search, since GPS
     * is taken as the better source.
     */
    private LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "gps: onLocationChanged " + location.toString());
            boolean usePermission = true;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    usePermission = false;
            }
            if (!usePermission) return;
            locationManager.removeUpdates(locationListenerGps);
            handler.removeCallbacks(timeoutGps);
            Intent i = new Intent(COMMAND_ACTION);
            i.putExtra(COMMAND, COMMAND_LOCATION);
            i.putExtra(TYPE_PROVIDER, TYPE_PROVIDER_GPS);
            i.putExtra(LAT, location.getLatitude());
            i.putExtra(LON, location.getLongitude());
            i.setPackage(ServiceGPS.this.getPackageName());
            ServiceGPS.this.sendBroadcast(i);
            isFound = true;
            last_provider = TYPE_PROVIDER_GPS;
            last_location = location;
            isEnable--;
            // A GPS fix also ends the still running network search
            if (isEnable > 0) {
                // Takes the network search's slot and its lock references; the releases after this
                // block are for GPS's own. Example: counter 2 → 1 for GPS → 0 here, so the
                // disabled broadcast is scheduled at once.
                isEnable--;
                locationManager.removeUpdates(locationListenerNetwork);
                handler.removeCallbacks(timeoutNetwork);
                powerLock(false);
                wifiLock(false);
            }
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(COMMAND_ACTION);
                        i.putExtra(COMMAND, COMMAND_DISABLED);
                        ServiceGPS.this.sendBroadcast(i);
                    }
                }, 500);
            }
            powerLock(false);
            wifiLock(false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "gps: onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "gps: onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "gps: onProviderDisabled: " + provider);
        }
    };

    /**
     * Fires 60000 ms after the GPS search starts unless a GPS fix cancelled it first; a network
     * fix does not cancel it.
     */
    private Runnable timeoutGps = new Runnable() {
        @Override
        public void run() {
            try {
                boolean usePermission = true;
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        usePermission = false;
                }
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        usePermission = false;
                }
                if (!usePermission) return;
                locationManager.removeUpdates(locationListenerGps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a network fix isFound is true, so a GPS timeout sends no failure and only
            // counts the search down.
            if (!isFound) {
                Intent i = new Intent(COMMAND_ACTION);
                i.putExtra(COMMAND, COMMAND_NOT_FOUND);
                i.putExtra(TYPE_NOT_FOUND, TYPE_NOTFOUND_TIMEOUT);
                i.putExtra(TYPE_PROVIDER, TYPE_PROVIDER_GPS);
                ServiceGPS.this.sendBroadcast(i);
            }
            // Example: network already finished (counter 1), GPS times out: counter 0, disabled
            // broadcast follows.
            isEnable--;
            if (isEnable == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(COMMAND_ACTION);
                        i.putExtra(COMMAND, COMMAND_DISABLED);
                        ServiceGPS.this.sendBroadcast(i);
                    }
                }, 500);
            }
            powerLock(false);
            wifiLock(false);
        }
    };

    /**
     * Acquires or releases one reference of the Wi-Fi lock; a release without a matching acquire
     * throws, which is caught and logged here.
     */
    private void wifiLock(boolean enable) {
        if (wwl == null) return;
        try {
            if (enable) {
                wwl.acquire();
            } else {
                wwl.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acquires or releases one reference of the partial wake lock, keeping the CPU awake while any
     * search runs; an unmatched release is caught and logged.
     */
    private void powerLock(boolean enable) {
        if (pwl == null) return;
        try {
            if (enable) {
                pwl.acquire();
            } else {
                pwl.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
