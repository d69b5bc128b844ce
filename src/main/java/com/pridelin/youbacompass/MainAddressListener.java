package com.pridelin.youbacompass;

import net.v490a1.f759ec0syt.R;

import com.pridelin.youbacompass.util.AddressListener;

/**
 * Shows the geocoded address in locationLabel and uses addressRequested to tell a first null
 * result from a repeated one.
 */
final class MainAddressListener implements AddressListener {

    final MainActivity activity;

    MainAddressListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onAddressChanged(String s) {
        activity.lastAddress = s;
        // Results that arrive outside a locating pass are only stored in lastAddress and never
        // shown.
        if (activity.isLocating)
            if (s == null && activity.addressRequested) {
                s = activity.getString(R.string.address_fail);
                activity.locationLabel.setText(s);
            } else if (s == null)
                activity.addressRequested = true;
            else {
                // On success the flag is reset, and the current coordinates become the last
                // resolved ones.
                activity.addressRequested = false;
                activity.lastLatitude = activity.latitude;
                activity.lastLongitude = activity.longitude;
                activity.locationLabel.setText(s);
            }
    }

}
