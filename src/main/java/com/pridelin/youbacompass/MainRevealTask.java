/*
 * Reveals the compass after calibration. It resumes through unpause, schedules refreshTask in 20
 * ms, swaps calibrationView for compassPointer, logs the change and stores the current time as the
 * last show time.
 */
package com.pridelin.youbacompass;

import android.view.View;

import com.pridelin.recommand.DebugLog;
import com.pridelin.youbacompass.util.AppPrefs;

final class MainRevealTask implements Runnable {

    final CompassActivity activity;

    MainRevealTask(CompassActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        CompassActivity.unpause(activity);
        activity.handler.postDelayed(activity.refreshTask, 20L);
        activity.calibrationView.setVisibility(View.GONE);
        activity.compassPointer.setVisibility(View.VISIBLE);
        DebugLog.log("tag",(new StringBuilder("tree this is run it view visible")).toString());
        AppPrefs.saveLastShowTime(activity.context, System.currentTimeMillis());
    }
}
