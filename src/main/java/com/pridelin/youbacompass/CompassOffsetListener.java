/*
 * Takes a declination value, makes it the activity's calibrationOffset, which the sensor listener
 * subtracts from each reading, and saves it with a synchronous commit.
 */
package com.pridelin.youbacompass;

import android.content.Context;

import com.pridelin.youbacompass.util.DeclinationListener;

final class CompassOffsetListener implements DeclinationListener {

    final CompassActivity activity;

    CompassOffsetListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onDegreeReceived(float degrees) {
        activity.calibrationOffset = degrees;
        activity.getSharedPreferences("cipianjiao", Context.MODE_PRIVATE).edit().putFloat("cipianjiao", degrees).commit();
    }
}
