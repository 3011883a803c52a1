/*
 * Keeps a current Location from the network and GPS providers. Construction calls getLocation,
 * which registers this object for updates on each enabled provider and fills the fix from a last
 * known location if there is none yet; onLocationChanged then overwrites it. Callers read it
 * through getLatitude and getLongitude, which give 0 without a fix. They check canGetLocation
 * before showSettingsAlert and end the updates with stopUsingGPS.
 */
package com.elvitec.athan.service;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.elvitec.athan.R;

/**
 * Follows the device location through the network and GPS providers of the LocationManager. The
 * last known fix is taken at once and replaced by each new one until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    /**
     * One minute between updates, in milliseconds.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * Metres the device must move before an update is sent.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context context;
    private LocationManager locationManager;
    private Location location;
    /**
     * Set on each getLocation call to whether either provider is enabled; it says nothing about
     * permission.
     */
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Asks the enabled providers for updates (again) and returns the best fix known so far. With no
     * provider enabled, canGetLocation turns false; without a location permission nothing is asked.
     */
    public Location getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        canGetLocation = network || gps;
        // && binds tighter than ||, so this returns early when no provider is enabled, or when
        // neither fine nor coarse permission is granted. Either permission is enough to continue.
        if (!canGetLocation
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns the fix held so far, possibly null, without registering for updates.
            return location;
        }
        if (network) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            // Filled only when empty, so a fix already held is not replaced by a cached one. The
            // network provider is tried before GPS.
            if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (gps) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            // With both providers enabled, the GPS last known value is used only when the network
            // provider had none.
            if (location == null) location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 while there is no fix.
     */
    public double getLatitude() {
        // A missing fix gives 0, which a caller cannot tell from a real latitude of 0 by this
        // value alone.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            // Removes this listener from every provider at once; location keeps the last fix.
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Tells that location is off and offers the system's location settings.
     */
    public void showSettingsAlert() {
        // The AppCompat builder needs an activity context with an AppCompat theme.
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.gps_settings_cancel, null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update replaces the fix, whichever provider sent it, with no accuracy comparison.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider changes are not followed; a newly enabled provider is used only on the next
     * getLocation call.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
