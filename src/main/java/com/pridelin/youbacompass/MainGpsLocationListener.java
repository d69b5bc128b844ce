/*
 * Location listener for the GPS provider. It forwards each fix to CompassActivity.updateLocation
 * unless locating is set, and reports a disabled provider as a null location.
 */
package com.pridelin.youbacompass;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

final class MainGpsLocationListener implements LocationListener {

    final CompassActivity activity;

    MainGpsLocationListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onLocationChanged(Location location) {
        // Removing networkListener happens on every fix, ahead of the locating check, so once a
        // fix arrives here network-provider updates end.
        activity.networkManager.removeUpdates(activity.networkListener);
        if (!activity.locating)
            activity.updateLocation(location);
    }

    public final void onProviderDisabled(String provider) {
        // A disabled provider is reported by passing null, which updateLocation has to handle.
        activity.updateLocation(null);
    }

    public final void onProviderEnabled(String s) {
    }

    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // An out-of-service provider shows the cannot-locate message.
        if (status == LocationProvider.OUT_OF_SERVICE)
            CompassActivity.locationText.setText(R.string.cannot_get_location);
    }
}
