/*
 * Handles Close on the normal update dialog: records the current time through saveLastPromptTime
 * and finishes UpdateActivity, with no update started.
 */
package com.pridelin.youbacompass;

import android.content.DialogInterface;

import com.pridelin.youbacompass.util.AppPrefs;

final class PostponeUpdateListener implements DialogInterface.OnClickListener {

	PostponeUpdateListener(UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		AppPrefs.saveLastPromptTime(this.activity.context, System.currentTimeMillis());
		this.activity.finish();
	}

	final UpdateActivity activity;

}
