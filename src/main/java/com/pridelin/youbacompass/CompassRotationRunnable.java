/*
 * Animates the compass needle: each run eases lastHeading toward the sensor azimuth, pushes it to
 * compassPointer, checks the north vibration and re-posts refreshTask 20 ms later on the
 * activity's handler.
 */
package com.pridelin.youbacompass;

final class CompassRotationRunnable implements Runnable {

	CompassRotationRunnable(CompassActivity compassActivity) {
		this.compassActivity = compassActivity;
	}

	@Override
	public final void run() {
		if ((this.compassActivity.compassPointer == null)
				|| (this.compassActivity.paused)) {
			// Returning here skips the re-post, so the loop ends once the pointer is missing or
			// the activity is paused.
			return;
		}
		if (this.compassActivity.lastHeading != this.compassActivity.azimuth) {
			// Take the shorter way around the circle
			float target = this.compassActivity.azimuth;
			// E.g. lastHeading 350 and azimuth 10: 10 - 350 = -340 < -180, so target becomes 370
			// and the needle moves up through 360 instead of back down through 180.
			if (target - this.compassActivity.lastHeading > 180.0F)
				target -= 360.0F;
			else if (target - this.compassActivity.lastHeading < -180.0F)
				target += 360.0F;
			float step = target - this.compassActivity.lastHeading;
			if (Math.abs(step) > 1.0F)
				step = step > 0.0F ? 1.0F : -1.0F;

			float factor = this.compassActivity.interpolator
					.getInterpolation(Math.abs(step) > 1.0F ? 0.4F : 0.3F);
			this.compassActivity.lastHeading = CompassActivity.normalizeDegrees(this.compassActivity.lastHeading + (target - this.compassActivity.lastHeading) * factor);

			this.compassActivity.compassPointer
					.setDirection(this.compassActivity.lastHeading);
		}

		CompassActivity.vibrateAtNorth(this.compassActivity);
		this.compassActivity.handler.postDelayed(
				this.compassActivity.refreshTask, 20L);
	}

	final CompassActivity compassActivity;

}
