/*
 * Reacts to connectivity-change broadcasts by refreshing the activity's ConnectivityManager and
 * NetworkInfo, then enabling or disabling the locate button and location area to match. An
 * available active network enables both and shows locationText. Otherwise the button is disabled
 * with the ic_local_disable icon, and the label is hidden only when neither gpsEnabled nor
 * CompassUtils.isNetworkAvailable reports a way to locate.
 */
package com.pridelin.youbacompass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.pridelin.youbacompass.util.CompassUtils;

final class CompassNetworkReceiver extends BroadcastReceiver {

    final CompassActivity activity;

    CompassNetworkReceiver(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a null action would throw from equals.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            activity.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo can return null when no network is active, and the next check
            // treats that the same as unavailable.
            activity.networkInfo = activity.connectivityManager.getActiveNetworkInfo();
            if (activity.networkInfo != null && activity.networkInfo.isAvailable()) {
                activity.localButton.setEnabled(true);
                activity.localButton.setImageResource(R.drawable.ic_local);
                CompassActivity.locationText.setVisibility(View.VISIBLE);
                activity.locationLayout.setEnabled(true);
            } else {
                activity.localButton.setEnabled(false);
                activity.localButton.setImageResource(R.drawable.ic_local_disable);
                if(!(activity.gpsEnabled || CompassUtils.isNetworkAvailable(activity.context))) {
                    CompassActivity.locationText.setVisibility(View.INVISIBLE);
                    activity.locationLayout.setEnabled(false);
                }
            }
        }
    }
}
