package com.pridelin.youbacompass;

import com.pridelin.youbacompass.util.AddressListener;

/**
 * Shows the geocoded address in locationText and uses geocodeFlag to tell a first null
 * result from a repeated one.
 */
final class MainAddressListener implements AddressListener {

    final CompassActivity activity;

    MainAddressListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onAddressReceived(String s) {
        activity.lastAddress = s;
        // Results that arrive outside a locating pass are only stored in lastAddress and never
        // shown.
        if (activity.locating)
            if (s == null && activity.geocodeFlag) {
                s = activity.getString(R.string.address_fail);
                CompassActivity.locationText.setText(s);
            } else if (s == null)
                activity.geocodeFlag = true;
            else {
                // On success the flag is reset, and the current coordinates become the last
                // resolved ones.
                activity.geocodeFlag = false;
                activity.lastLatitude = activity.latitude;
                activity.lastLongitude = activity.longitude;
                CompassActivity.locationText.setText(s);
            }
    }

}
