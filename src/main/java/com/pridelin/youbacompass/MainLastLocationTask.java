/*
 * Seeds CompassActivity with cached provider positions when no fix has arrived yet, treating
 * latitude and longitude both equal to 0.0 as unset.
 */
package com.pridelin.youbacompass;

import android.location.Location;

final class MainLastLocationTask implements Runnable {

    final CompassActivity activity;

    MainLastLocationTask(CompassActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.latitude == 0.0D && activity.longitude == 0.0D) {
            Location location;
            if (activity.gpsProvider != null) {
                location = activity.gpsManager.getLastKnownLocation(activity.gpsProvider);
                if (location != null)
                    activity.updateLocation(location);
            }
            // The network fix, when present, is applied after the GPS one. A missing network
            // provider ends the run after the GPS step.
            if (activity.networkProvider == null)
                return;
            location = activity.networkManager.getLastKnownLocation(activity.networkProvider);
            if (location != null)
                activity.updateLocation(location);
        }
    }
}
