/*
 * Handles Update on the normal update dialog: with a non-empty updateUrl it broadcasts the
 * upgrade, turning any exception into an update_fail toast, and without one it shows
 * getaddress_fail. The activity finishes either way, and unlike Close, no prompt time is saved.
 */
package com.pridelin.youbacompass;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridelin.youbacompass.util.AppUpdateReceiver;

final class UpdateNowListener implements DialogInterface.OnClickListener {

	UpdateNowListener(UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!TextUtils.isEmpty(this.activity.updateUrl)) {
			try {
				AppUpdateReceiver
						.sendUpgradeBroadcast(this.activity.context,this.activity.updateUrl);
			} catch (Exception e) {
				Toast.makeText(this.activity.context, R.string.update_fail, Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(this.activity.context, R.string.getaddress_fail, Toast.LENGTH_SHORT)
					.show();
		}

		this.activity.finish();
	}

	final UpdateActivity activity;

}
