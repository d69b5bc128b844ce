/*
 * Animates compassPointer toward the activity's azimuth one frame at a time. Each run moves
 * lastHeading a fraction of the way to the target, then calls vibrateAtNorth and reposts
 * refreshTask on the handler 20 ms later. Runs stop rescheduling once compassPointer is null or
 * paused is set.
 */
package com.pridelin.youbacompass;

import com.pridelin.youbacompass.util.CompassUtils;

final class MainRotationTask implements Runnable {

    final CompassActivity activity;

    MainRotationTask(CompassActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.compassPointer == null || activity.paused) {
            return;
        }
        if (activity.lastHeading != activity.azimuth) {
            // take the shorter way round the circle
            float target = activity.azimuth;
            // Example: heading 10 and azimuth 350 give a gap of 340, so the target becomes -10 and
            // the pointer turns 20 degrees back across north.
            if (target - activity.lastHeading > 180F)
                target -= 360F;
            else
            if (target - activity.lastHeading < -180F)
                target += 360F;
            float step = target - activity.lastHeading;
            // After this clamp |step| is at most 1, so the next line passes 0.3 to the
            // interpolator, and a 20 degree gap moves lastHeading by 20 times
            // getInterpolation(0.3).
            if (Math.abs(step) > 1F)
            {
                if (step > 0.0F)
                    step = 1.0F;
                else
                    step = -1F;
            }
            activity.lastHeading = CompassActivity.normalizeDegrees(activity.lastHeading + (target - activity.lastHeading) * activity.interpolator.getInterpolation(Math.abs(step) <= 1F ? 0.3F : 0.4F));
            // The heading is checked through its string form, and a value isNumeric rejects resets
            // lastHeading to 0 instead of reaching the pointer.
            if (CompassUtils.isNumeric(String.valueOf(activity.lastHeading))) {
                activity.compassPointer.setDirection(activity.lastHeading);
            } else {
                activity.lastHeading = 0F;
            }
        }
        // vibrateAtNorth and the repost run even when the heading is unchanged, which keeps the
        // loop going.
        CompassActivity.vibrateAtNorth(activity);
        activity.handler.postDelayed(activity.refreshTask, 20L);
    }

}
