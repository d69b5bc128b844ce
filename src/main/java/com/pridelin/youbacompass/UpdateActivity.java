/*
 * Shows the update prompt chosen by the launching intent: update_type 0 gives a cancelable dialog
 * with Close and Update buttons, and update_type 1 gives a non-cancelable forced-update dialog.
 * Any other value shows nothing. The button listeners read context and updateUrl from this
 * activity, and each one finishes it.
 */
package com.pridelin.youbacompass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oxoer.sdk.Agent;

public class UpdateActivity extends Activity {

	Context context = null;

	String updateUrl;
	Dialog dialog = null;

	int updateType = 0;
	long updateTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		updateType = intent.getIntExtra("update_type", 0);
		// May be null when the sender had no URL; the Update listeners then show getaddress_fail.
		updateUrl = intent.getStringExtra("update_url");
		if (updateType == 0) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.tip_update)
					.setPositiveButton(R.string.close,
							new PostponeUpdateListener(this))
					.setNegativeButton(R.string.update,
							new UpdateNowListener(this)).create();
			dialog.show();
		} else if (updateType == 1) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.force_update)
					.setPositiveButton(R.string.close,
							new ForcePostponeListener(this))
					.setNegativeButton(R.string.update,
							new ForceUpdateListener(this)).create();
			// Non-cancelable, so back or an outside tap cannot dismiss the forced prompt; only its
			// two buttons close it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Agent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Agent.onResume(this);
		} catch (Exception e) {
		}
	}
}
