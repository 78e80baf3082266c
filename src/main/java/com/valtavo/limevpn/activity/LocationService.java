/*
 * Looks up one last known position in the constructor, asking the GPS provider first and then the
 * network provider, and keeps it for the getters. No updates are requested, so the value never
 * changes after construction. A missing manager, a disabled provider, a missing permission or no
 * stored fix all leave it null. Callers check canGetLocation before using the coordinates, and can
 * call showSettingsAlert to send the user to the system location settings.
 */
package com.valtavo.limevpn.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Reads the last known fix of the enabled GPS or network provider once, when it is made.
 */
public class LocationService {

    private Context context;
    /**
     * Null means no fix; canGetLocation is then false and both coordinate getters return 0.
     */
    private Location location = null;

    public LocationService(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // Without a location manager the object still works and reports that it has no
            // location.
            return;
        }
        // GPS is asked first; the network provider only when GPS gave no fix.
        location = lastKnownLocation(locationManager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Returns null when the provider is disabled, when it has no stored fix, or when the
     * permission check throws.
     */
    private Location lastKnownLocation(LocationManager locationManager, String provider) {
        try {
            if (locationManager.isProviderEnabled(provider)) {
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            // Location permission not granted
            e.printStackTrace();
        }
        return null;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        }
        // A real coordinate of 0 and a missing fix look the same here, so canGetLocation has to be
        // checked first.
        return 0;
    }

    public double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        }
        return 0;
    }

    // Only last known fixes are read, so no location updates are running to stop.
    public void stopUsingGps() {
    }

    public void showSettingsAlert() {
        // The dialog is built on the constructor's context, which needs to be an Activity for the
        // dialog to show.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Location is off");
        dialogBuilder.setMessage("Turn on location to find the nearest server. Open the location settings?");
        dialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }
}
