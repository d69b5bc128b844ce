/*
 * Checks the settings screen: each switch is stored as a boolean preference whether its row or its
 * box is tapped, and a new screen shows the stored state. It also checks the true-north row
 * without a network, and that each row or link starts the expected intent, with a toast when no
 * market app can take the rating link.
 */
package com.pridelin.youbacompass;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingCompassActivityTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds a fresh activity, so it reads the preferences as they stand.
	 */
	SettingCompassActivity open() {
		return Robolectric.buildActivity(SettingCompassActivity.class).setup().get();
	}

	/**
	 * A missing key reads as false.
	 */
	boolean saved(String file, String key) {
		return context.getSharedPreferences(file, 0).getBoolean(key, false);
	}

	@Test
	public void eachSwitchIsSavedFromItsRowOrItsBoxAndShownAgain() {
		SettingCompassActivity settings = open();
		// The box and its row toggle the same value: box on, row off, row on for vibration, box
		// off.
		settings.directionCheckBox.performClick();
		assertTrue(saved("checkSharedPreferences", "state"));
		settings.changeDirectionLayout.performClick();
		assertFalse(saved("checkSharedPreferences", "state"));
		settings.vibratorLayout.performClick();
		assertTrue(saved("vibrator_SharedPreferences", "vibrator_state"));
		settings.vibratorCheckBox.performClick();
		assertFalse(saved("vibrator_SharedPreferences", "vibrator_state"));
		// This last tap turns true north on again, which the reopened screen must show.
		settings.changeDirectionLayout.performClick();

		SettingCompassActivity again = open();
		assertTrue(again.directionCheckBox.isChecked());
		assertFalse(again.vibratorCheckBox.isChecked());
	}

	@Test
	public void withoutNetworkTheTrueNorthRowIsGreyedAndDoesNothing() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline before the screen is built.
		shadowOf(manager).setActiveNetworkInfo(null);
		SettingCompassActivity settings = open();
		assertFalse(settings.directionCheckBox.isEnabled());
		assertEquals(context.getResources().getColor(R.color.click_color), settings.trueNorthText.getCurrentTextColor());
		assertFalse(settings.changeDirectionLayout.isEnabled() || settings.changeDirectionLayout.isClickable());
	}

	@Test
	public void rowsOpenTheMarketShareFeedbackAboutAndTheAppLinks() {
		SettingCompassActivity settings = open();
		settings.shareLayout.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
		settings.mailQuestionLayout.performClick();
		assertEquals(SuggestActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.versionLayout.performClick();
		assertEquals(AboutCompassActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Each link must open a view intent whose address ends in a numbered page.
		int[] links = { R.id.btn_xbq, R.id.btn_qrcode, R.id.btn_flashlight, R.id.btn_starluck };
		for (int link : links) {
			settings.findViewById(link).performClick();
			Intent browser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString().matches("http://app\\.market\\.example/view/\\d+\\.htm"));
		}

		SettingCompassActivity rate = open();
		rate.scoreLayout.performClick();
		assertEquals("market://details?id=com.pridelin.youbacompass", shadowOf(rate).getNextStartedActivity().getDataString());
		SettingCompassActivity noMarket = open();
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// rating tap falls back to the no-market toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		noMarket.scoreLayout.performClick();
		assertEquals(context.getString(R.string.nomarket_app), ShadowToast.getTextOfLatestToast());
	}
}
