package com.pridelin.youbacompass;

final class CompassRotationRunnable implements Runnable {

	CompassRotationRunnable(CompassActivity paramCompassActivity) {
		this.compassActivity = paramCompassActivity;
	}

	@Override
	public final void run() {
		if ((this.compassActivity.compassPointer == null)
				|| (this.compassActivity.paused)) {
			return;
		}
		if (this.compassActivity.lastHeading != this.compassActivity.azimuth) {
			// Take the shorter way around the circle
			float target = this.compassActivity.azimuth;
			if (target - this.compassActivity.lastHeading > 180.0F)
				target -= 360.0F;
			else if (target - this.compassActivity.lastHeading < -180.0F)
				target += 360.0F;
			float step = target - this.compassActivity.lastHeading;
			if (Math.abs(step) > 1.0F)
				step = step > 0.0F ? 1.0F : -1.0F;

			CompassActivity activity = this.compassActivity;
			CompassActivity current = this.compassActivity;
			float heading = this.compassActivity.lastHeading;
			float delta = target - this.compassActivity.lastHeading;
			float factor = activity.interpolator
					.getInterpolation(Math.abs(step) > 1.0F ? 0.4F : 0.3F);
			activity.lastHeading = CompassActivity.normalizeDegrees(heading + delta * factor);

			this.compassActivity.compassPointer
					.setDirection(this.compassActivity.lastHeading);
		}

		CompassActivity.vibrateAtNorth(this.compassActivity);
		this.compassActivity.handler.postDelayed(
				this.compassActivity.refreshTask, 20L);
	}

	final CompassActivity compassActivity;

}
