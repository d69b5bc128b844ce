/*
 * Passes network-provider fixes to CompassActivity.updateLocation, first logging latitude and
 * longitude through DebugLog. The provider-state and status callbacks take no action.
 */
package com.pridelin.youbacompass;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pridelin.recommand.DebugLog;

final class MainNetLocationListener implements LocationListener {

    final CompassActivity activity;

    MainNetLocationListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onLocationChanged(Location location) {
        // The log line reads from location before the locating check, so every fix is logged,
        // including ones that are then dropped.
        DebugLog.log("hello", (new StringBuilder("net   lat = ")).append(location.getLatitude()).append("long = ").append(location.getLongitude()).toString());
        // While locating is set, incoming fixes are dropped so the pass in progress keeps its
        // position.
        if (!activity.locating) {
            activity.updateLocation(location);
        }
    }

    public final void onProviderDisabled(String s) {
    }

    public final void onProviderEnabled(String s) {
    }

    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }

}
