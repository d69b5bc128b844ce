/*
 * Checks the update flow against the server: the about screen compares the offered version with
 * the installed one, the prompt downloads or postpones, and UpdateService prompts at most once a
 * day unless the update is forced. StandIn.offerUpdate rewrites what the server offers, and
 * installedVersion changes the installed name, so each check sees a new pair. Started activities
 * are read from the application shadow, so nextStarted also catches prompts started from the
 * service.
 */
package com.pridelin.youbacompass;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pridelin.youbacompass.util.AppPrefs;
import com.pridelin.youbacompass.util.AppUpdateReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServers() throws Exception {
		StandIn.start();
	}

	/**
	 * Polls until an activity has been started and returns it; the one-element array lets the
	 * lambda store the intent.
	 */
	Intent nextStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void aboutShowsTheVersionAndChecksForANewerOne() throws Exception {
		AboutCompassActivity about = Robolectric.buildActivity(AboutCompassActivity.class).setup().get();
		assertEquals(app.getString(R.string.version_name) + "1.0", about.versionText.getText().toString());

		// An offer equal to the installed 1.0 gives the new_version toast and no prompt.
		StandIn.offerUpdate("1.0", false);
		about.checkVersionButton.performClick();
		StandIn.waitFor(() -> app.getString(R.string.new_version).equals(ShadowToast.getTextOfLatestToast()));

		StandIn.offerUpdate("1.1", false);
		about.checkVersionButton.performClick();
		Intent prompt = nextStarted();
		assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(0, prompt.getIntExtra("update_type", -1));
		assertEquals("http://setup.market.example/compass-update.apk", prompt.getStringExtra("update_url"));

		// the parts are numbers: 1.10 is newer than 1.9
		installedVersion("1.9");
		// Compared part by part, 10 beats 9, while as strings "1.10" would sort before "1.9".
		StandIn.offerUpdate("1.10", false);
		about.checkVersionButton.performClick();
		assertEquals(UpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Changes the version name the package manager reports for this app, which the version checks
	 * read.
	 */
	void installedVersion(String versionName) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	UpdateActivity prompt(int type, String url) {
		Intent intent = new Intent(app, UpdateActivity.class).putExtra("update_type", type).putExtra("update_url", url);
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}

	@Test
	public void updateDownloadsTheApkWithANotificationAndStartsItsInstall() throws Exception {
		// The old file is removed so the length check sees only this download.
		new File(AppUpdateReceiver.UPDATE_APK_PATH + ".apk").delete();
		UpdateActivity activity = prompt(0, "http://setup.market.example/compass-update.apk");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// On this prompt the negative button starts the download.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		CompassActivityTest.idle(0);
		assertTrue(activity.isFinishing());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(AppUpdateReceiver.UPDATE_APK_PATH + ".apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file has the 65536 bytes that offerUpdate puts in apkSize.
		assertEquals(65536, apk.length());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("100%", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void closeSavesThePromptTimeAndAMissingUrlIsToldForced() {
		// The positive button postpones; it saves the prompt time, which must fall within the last
		// second.
		UpdateActivity later = prompt(0, "http://setup.market.example/compass-update.apk");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CompassActivityTest.idle(0);
		assertTrue(later.isFinishing());
		assertTrue(System.currentTimeMillis() - AppPrefs.getLastPromptTime(app) < 1000);

		// Type 1 with no URL gives a dialog that cannot be cancelled and says the update is
		// forced.
		UpdateActivity forced = prompt(1, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(app.getString(R.string.force_update), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		CompassActivityTest.idle(0);
		// With no URL, the download tap shows the failure toast and still closes the prompt.
		assertEquals(app.getString(R.string.getaddress_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(forced.isFinishing());
	}

	/**
	 * Runs one start of the service and waits until it stops itself, so the check has finished
	 * before the caller looks for a prompt.
	 */
	ServiceController<UpdateService> check() throws InterruptedException {
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		StandIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		return service;
	}

	@Test
	public void dailyCheckPromptsOnceADayAndAlwaysForAForcedUpdate() throws Exception {
		StandIn.offerUpdate("1.1", false);
		// A prompt time of 0 counts as long ago, so the next check prompts.
		AppPrefs.saveLastPromptTime(app, 0L);
		check();
		assertEquals(0, nextStarted().getIntExtra("update_type", -1));

		// A prompt time of now blocks a second prompt that day.
		AppPrefs.saveLastPromptTime(app, System.currentTimeMillis());
		check();
		assertNull(shadowOf(app).getNextStartedActivity());

		// A forced offer prompts with type 1 even though the prompt time is recent.
		StandIn.offerUpdate("1.1", true);
		check();
		assertEquals(1, nextStarted().getIntExtra("update_type", -1));

		// the parts are numbers: 1.9 is older than 1.10
		installedVersion("1.10");
		// The offer 1.9 is older than the installed 1.10, so no prompt appears even with the
		// prompt time reset.
		StandIn.offerUpdate("1.9", false);
		AppPrefs.saveLastPromptTime(app, 0L);
		check();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The server's data outlives this test, so the offer is set back to 1.0.
		StandIn.offerUpdate("1.0", false);
	}
}
