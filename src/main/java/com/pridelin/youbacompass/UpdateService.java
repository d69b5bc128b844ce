/*
 * Runs one update check per start: onStart stops at once when getLocalIpAddress returns an empty
 * value. Otherwise it launches ServiceUpdateTask with the once-per-day limit on, and that task
 * stops the service when done.
 */
package com.pridelin.youbacompass;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pridelin.youbacompass.util.AppPrefs;
import com.pridelin.youbacompass.util.CompassItem;

public class UpdateService extends Service {

	Context context;

	CompassItem updateInfo;

	boolean updating = false;

	Dialog dialog = null;

	final int TYPE_NORMAL = 0;

	final int TYPE_FORCE = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context = this;
		String ipAddress = AppPrefs.getLocalIpAddress();

		if (TextUtils.isEmpty(ipAddress)) {
			stopSelf();
			return;
		}

		ServiceUpdateTask checkTask = new ServiceUpdateTask(this, true);
		checkTask.execute(new String[] { "" });
	}

}
