package com.pridelin.youbacompass.util;

import android.os.Handler;
import android.os.Message;

/**
 * Ignores the message content and always passes the last stored degrees.
 */
final class DegreeNotifyHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		GeoHttpClient.degreeCallback.onDegreeReceived(GeoHttpClient.degrees);
	}
}
