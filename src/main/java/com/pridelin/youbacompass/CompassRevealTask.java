/*
 * Ends the calibration screen. It resumes the activity through unpause, schedules refreshTask
 * after 20 ms, hides calibrationView, shows compassPointer and records the current time as the
 * last show time.
 */
package com.pridelin.youbacompass;

import android.view.View;

import com.pridelin.youbacompass.util.AppPrefs;

final class CompassRevealTask implements Runnable {

    final CompassActivity activity;

    CompassRevealTask(CompassActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        CompassActivity.unpause(activity);
        activity.handler.postDelayed(activity.refreshTask, 20L);
        activity.calibrationView.setVisibility(View.GONE);
        activity.compassPointer.setVisibility(View.VISIBLE);
        AppPrefs.saveLastShowTime(activity.context, System.currentTimeMillis());
    }

}
