/*
 * Turns orientation sensor readings into the activity's azimuth.
 */
package com.pridelin.youbacompass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MainSensorListener implements SensorEventListener {

    final CompassActivity activity;

    MainSensorListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    public final void onSensorChanged(SensorEvent event) {
        // The reading is negated and the calibrationOffset subtracted, so 30 with offset 5 gives
        // -35 before normalizeDegrees.
        float heading = event.values[0] * -1F;
        activity.azimuth = CompassActivity.normalizeDegrees(heading - activity.calibrationOffset);
    }
}
