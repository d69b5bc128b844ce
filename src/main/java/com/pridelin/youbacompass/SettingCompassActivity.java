/*
 * Settings screen that turns taps on its rows into actions: two on/off switches persisted to
 * SharedPreferences, the market page, a share chooser, the suggestion and about screens, and four
 * external web pages. onCreate binds every view and registers this activity as the click listener
 * for all of them. It greys out the direction switch when no network is available and restores
 * both switches from their stored flags. onClick then dispatches on the clicked view's id, and
 * Agent is told about each pause and resume.
 */
package com.pridelin.youbacompass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oxoer.sdk.Agent;
import com.pridelin.youbacompass.util.CompassUtils;

public class SettingCompassActivity extends Activity implements View.OnClickListener {

	LinearLayout backLayout;

	RelativeLayout changeDirectionLayout;
	LinearLayout versionLayout;
	LinearLayout scoreLayout;
	LinearLayout shareLayout;
	LinearLayout mailQuestionLayout;
	LinearLayout vibratorLayout;
	LinearLayout qrcodeLayout;
	LinearLayout flashlightLayout;
	LinearLayout starLuckLayout;
	LinearLayout xbqLayout;

	TextView trueNorthText;
	TextView changeText;

	CheckBox directionCheckBox;
	CheckBox vibratorCheckBox;

	/**
	 * Mirror the last value written to preferences; they stay false until a click updates them,
	 * since onCreate sets only the check boxes.
	 */
	boolean directionOn = false;
	boolean vibratorOn = false;
	/**
	 * Refers to this activity; set in onCreate and used as the Context for intents, toasts and the
	 * share chooser.
	 */
	Activity activity;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back: {
			finish();
		}
			break;
		// Tapping the row flips the check box by hand, then writes the new value under state in
		// checkSharedPreferences with a synchronous commit.
		case R.id.change_direction_layout: {
			if (directionCheckBox.isChecked()) {
				directionCheckBox.setChecked(false);
				directionOn = false;
			} else {
				directionCheckBox.setChecked(true);
				directionOn = true;
			}
			SharedPreferences directionsharedPreferences = getSharedPreferences(
					"checkSharedPreferences", MODE_PRIVATE);
			Editor directioneditor = directionsharedPreferences.edit();
			directioneditor.putBoolean("state", directionOn).commit();
			break;
		}
		// A CheckBox toggles itself before its click listener runs, so this case only copies the
		// already changed state into directionOn and the same preference.
		case R.id.check_btn: {
			if (directionCheckBox.isChecked()) {
				directionCheckBox.setChecked(true);
				directionOn = true;
			} else {
				directionCheckBox.setChecked(false);
				directionOn = false;
			}
			SharedPreferences directionsharedPreferences = getSharedPreferences(
					"checkSharedPreferences", MODE_PRIVATE);
			Editor directioneditor = directionsharedPreferences.edit();
			directioneditor.putBoolean("state", directionOn).commit();
			break;
		}
		// Same flip-and-store as the direction row, using vibrator_state in
		// vibrator_SharedPreferences.
		case R.id.vibrator_layout: {
			if (vibratorCheckBox.isChecked()) {
				vibratorCheckBox.setChecked(false);
				vibratorOn = false;
			} else {
				vibratorCheckBox.setChecked(true);
				vibratorOn = true;
			}
			SharedPreferences vibratorsharedPreferences = getSharedPreferences(
					"vibrator_SharedPreferences", MODE_PRIVATE);
			Editor vibratoreditor = vibratorsharedPreferences.edit();
			vibratoreditor.putBoolean("vibrator_state", vibratorOn).commit();
			break;
		}
		// As with check_btn, the box has already toggled itself; only its state is saved.
		case R.id.checkvibrator_btn: {
			if (vibratorCheckBox.isChecked()) {
				vibratorCheckBox.setChecked(true);
				vibratorOn = true;
			} else {
				vibratorCheckBox.setChecked(false);
				vibratorOn = false;
			}
			SharedPreferences vibratorsharedPreferences = getSharedPreferences(
					"vibrator_SharedPreferences", MODE_PRIVATE);
			Editor vibratoreditor = vibratorsharedPreferences.edit();
			vibratoreditor.putBoolean("vibrator_state", vibratorOn).commit();
			break;
		}
		// Ignores taps within 800 ms of the last accepted one; lastClickTime starts at 0, so the
		// first tap always passes. The field is shared with the share row, so e.g. a share tap at
		// 1,500 ms after a score tap at 1,000 ms is dropped.
		case R.id.score_layout: {
			long clickTime = System.currentTimeMillis();
			if ((clickTime - lastClickTime) >= 800) {
				lastClickTime = clickTime;
				// Opens the market details page for this app's own package; if no app handles the
				// market scheme, startActivity throws and the nomarket_app toast is shown.
				Uri uri = Uri.parse("market://details?id="
						+ "com.pridelin.youbacompass");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(SettingCompassActivity.this,
							R.string.nomarket_app, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case R.id.share_layout: {
			long clickTime1 = System.currentTimeMillis();
			if ((clickTime1 - lastClickTime) >= 800) {
				lastClickTime = clickTime1;
				String subject = getResources().getString(
						R.string.setting_share_title);
				// The shared text is the title followed directly by the suggestion string, with no
				// separator; the title also serves as the subject.
				String body = subject
						+ getString(R.string.setting_share_suggest);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				try {
					// Wrapping the intent in a chooser lets the user pick the target app each
					// time; a failure to start it shows noshare_app.
					activity.startActivity(Intent.createChooser(intent, "更多分享"));
				} catch (Exception e) {
					Toast.makeText(activity, R.string.noshare_app, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
		case R.id.mailquestion_layout:
			startActivity(new Intent(activity, SuggestActivity.class));
			break;
		case R.id.version_layout: {
			Intent intent = new Intent();
			intent.setClass(activity, AboutCompassActivity.class);
			startActivity(intent);
			break;
		}
		// Each of the four link rows builds an ACTION_VIEW intent for its page, then probes two
		// browser activities, the stock one first. Because the second probe overwrites the first,
		// the second browser wins when both resolve. When neither resolves, the intent stays
		// implicit and the system picks a handler.
		case R.id.btn_xbq:
			Uri uri = Uri.parse("http://app.market.example/view/5389.htm");
			Intent xbqintent = new Intent(Intent.ACTION_VIEW, uri);
			// fallIntent serves only as a probe for resolveActivity and is never started.
			Intent fallIntent = new Intent();
			fallIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent, 0) != null) {
				xbqintent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			}
			fallIntent.setClassName("com.yhqaxa.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent, 0) != null) {
				xbqintent.setClassName("com.yhqaxa.android.browser",
						"com.android.browser.BrowserActivity");
			}
			startActivity(xbqintent);
			break;
		// Same browser probing as btn_xbq, for a different page.
		case R.id.btn_qrcode:
			Uri uri2 = Uri.parse("http://app.market.example/view/1340.htm");
			Intent xbqintent2 = new Intent(Intent.ACTION_VIEW, uri2);
			Intent fallIntent2 = new Intent();
			fallIntent2.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent2, 0) != null) {
				xbqintent2.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			}
			fallIntent2.setClassName("com.yhqaxa.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent2, 0) != null) {
				xbqintent2.setClassName("com.yhqaxa.android.browser",
						"com.android.browser.BrowserActivity");
			}
			startActivity(xbqintent2);
			break;
		// Same browser probing as btn_xbq.
		case R.id.btn_flashlight:
			Uri uri3 = Uri.parse("http://app.market.example/view/207.htm");
			Intent xbqintent3 = new Intent(Intent.ACTION_VIEW, uri3);
			Intent fallIntent3 = new Intent();
			fallIntent3.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent3, 0) != null) {
				xbqintent3.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			}
			fallIntent3.setClassName("com.yhqaxa.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent3, 0) != null) {
				xbqintent3.setClassName("com.yhqaxa.android.browser",
						"com.android.browser.BrowserActivity");
			}
			startActivity(xbqintent3);
			break;
		// Same browser probing as btn_xbq.
		case R.id.btn_starluck:
			Uri uri4 = Uri.parse("http://app.market.example/view/1188.htm");
			Intent xbqintent4 = new Intent(Intent.ACTION_VIEW, uri4);
			Intent fallIntent4 = new Intent();
			fallIntent4.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent4, 0) != null) {
				xbqintent4.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			}
			fallIntent4.setClassName("com.yhqaxa.android.browser",
					"com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(fallIntent4, 0) != null) {
				xbqintent4.setClassName("com.yhqaxa.android.browser",
						"com.android.browser.BrowserActivity");
			}
			startActivity(xbqintent4);
			break;
		default:
			break;
		}
	}

	/**
	 * Time of the last accepted score or share tap, in milliseconds since the epoch.
	 */
	long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);
		activity = this;

		backLayout = (LinearLayout) findViewById(R.id.setting_back);
		scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		mailQuestionLayout = (LinearLayout) findViewById(R.id.mailquestion_layout);
		versionLayout = (LinearLayout) findViewById(R.id.version_layout);
		qrcodeLayout = (LinearLayout) findViewById(R.id.btn_qrcode);
		flashlightLayout = (LinearLayout) findViewById(R.id.btn_flashlight);
		starLuckLayout = (LinearLayout) findViewById(R.id.btn_starluck);
		xbqLayout = (LinearLayout) findViewById(R.id.btn_xbq);

		changeDirectionLayout = (RelativeLayout) findViewById(R.id.change_direction_layout);
		vibratorLayout = (LinearLayout) findViewById(R.id.vibrator_layout);
		directionCheckBox = (CheckBox) findViewById(R.id.check_btn);
		vibratorCheckBox = (CheckBox) findViewById(R.id.checkvibrator_btn);

		trueNorthText = (TextView) findViewById(R.id.true_north);
		changeText = (TextView) findViewById(R.id.txt_change);

		backLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		mailQuestionLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		qrcodeLayout.setOnClickListener(this);
		flashlightLayout.setOnClickListener(this);
		starLuckLayout.setOnClickListener(this);
		xbqLayout.setOnClickListener(this);

		changeDirectionLayout.setOnClickListener(this);
		vibratorLayout.setOnClickListener(this);
		directionCheckBox.setOnClickListener(this);
		vibratorCheckBox.setOnClickListener(this);
		// Checked only here, so if the network was down at creation the direction switch stays
		// disabled for the whole life of the screen, even after the network returns.
		if (!CompassUtils.isNetworkAvailable(activity)) {
			directionCheckBox.setClickable(false);
			directionCheckBox.setEnabled(false);
			trueNorthText
					.setTextColor(getResources().getColor(R.color.click_color));
			changeText.setTextColor(getResources().getColor(
					R.color.change_click_color));
			changeDirectionLayout.setClickable(false);
			changeDirectionLayout.setEnabled(false);
		} else {
			trueNorthText.setTextColor(getResources().getColor(
					R.color.northtxt_color));
			changeText.setTextColor(getResources().getColor(
					R.color.changetxt_color));
		}

		// Both switches are restored from the same files and keys that onClick writes, each
		// defaulting to off when nothing is stored.
		SharedPreferences directionsharedPreferences = getSharedPreferences(
				"checkSharedPreferences", MODE_PRIVATE);
		if (directionsharedPreferences.getBoolean("state", false)) {
			directionCheckBox.setChecked(true);
		} else {
			directionCheckBox.setChecked(false);
		}
		
		SharedPreferences vibratorsharedPreferences = getSharedPreferences(
				"vibrator_SharedPreferences", MODE_PRIVATE);
		if (vibratorsharedPreferences.getBoolean("vibrator_state", false)) {
			vibratorCheckBox.setChecked(true);
		} else {
			vibratorCheckBox.setChecked(false);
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
		// Exceptions from Agent.onResume are swallowed, so a failure there does not stop the
		// screen from resuming.
		try {
			Agent.onResume(this);
		} catch (Exception e) {
		}
	}
}
