/*
 * Shows the app's version name on an about screen and lets the user go back or start a version
 * check. onCreate binds the views and click listeners, and onClick runs an AboutUpdateTask only
 * when a local IP address is found. onResume and onPause call resumeAnalytics and pauseAnalytics.
 * startUpdateActivity opens UpdateActivity with the URL from updateInfo, or with null when there
 * is none.
 */
package com.pridelin.youbacompass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.youbacompass.util.AppPrefs;
import com.pridelin.youbacompass.util.CompassItem;

public class AboutCompassActivity extends Activity implements View.OnClickListener {

	Activity activity;
	LinearLayout backButton;
	LinearLayout checkVersionButton;
	TextView versionText;

	/**
	 * Read by startUpdateActivity; when it is null or its url is empty, the update screen is given
	 * a null URL.
	 */
	CompassItem updateInfo;
	/**
	 * Used as the getPackageInfo flags, so only the basic package data is requested.
	 */
	final int zeroValue = 0;
	final int oneValue = 1;

	// Opens the update screen, passing the known update URL if there is one
	static void startUpdateActivity(AboutCompassActivity aboutActivity) {
		// Example: a null updateInfo or an empty url both give null here, so the extra is put as
		// null.
		String updateUrl = aboutActivity.updateInfo != null
				&& !TextUtils.isEmpty(aboutActivity.updateInfo.url) ? aboutActivity.updateInfo.url
				: null;
		Intent intent = new Intent(aboutActivity.activity, UpdateActivity.class);
		intent.putExtra("update_type", 0);
		intent.putExtra("update_url", updateUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aboutActivity.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		pauseAnalytics();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeAnalytics();
	}

	private void resumeAnalytics() {
		try {
			// Exceptions from this call are swallowed here, unlike in pauseAnalytics, where they
			// reach onPause.
			com.oxoer.a.a.b(AboutCompassActivity.this);
		} catch (Exception e1) {
		}
	}

	private void pauseAnalytics() {

		com.oxoer.a.a.a(AboutCompassActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			this.finish();
			break;
		case R.id.checkversion_id:
			// An empty local address is taken to mean no connection, so the check is skipped and a
			// retry hint shown.
			if (!TextUtils.isEmpty(AppPrefs.getLocalIpAddress())) {
				AboutUpdateTask aboutUpdateTask = new AboutUpdateTask(
						AboutCompassActivity.this, false);
				aboutUpdateTask.execute("");
			} else {
				Toast.makeText(activity,
						getString(R.string.retry_connect),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutactivity);

		// Kept as the Context for the toast and the package manager lookup.
		activity = AboutCompassActivity.this;
		backButton = (LinearLayout) findViewById(R.id.back_id);
		checkVersionButton = (LinearLayout) findViewById(R.id.checkversion_id);
		versionText = (TextView) findViewById(R.id.version_txt);
		backButton.setOnClickListener(this);
		checkVersionButton.setOnClickListener(this);

		// 获取版本名称
		String versionName = "";
		PackageManager packageManager = activity.getPackageManager();
		try {
			// Flags of 0 still return versionName, which is all this screen reads.
			PackageInfo info = packageManager.getPackageInfo(
					activity.getPackageName(), zeroValue);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// If the lookup fails, versionName keeps its initial value and the label is shown with no
		// version appended.
		versionText.setText(getString(R.string.version_name) + versionName);
	}

}
