/*
 * Checks that the version check, the update service and the feedback form each stop short without
 * a connection. The two buttons show the retry toast, the service stops itself, and no prompt,
 * dialog or finish follows.
 */
package com.pridelin.youbacompass;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With no connection (the pom runs this class in a network namespace of its own): the checks
 * that need the servers say so or stop, and ask nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void updateChecksAndFeedbackNeedAConnection() {
		AboutCompassActivity about = Robolectric.buildActivity(AboutCompassActivity.class).setup().get();
		about.checkVersionButton.performClick();
		assertEquals(app.getString(R.string.retry_connect), ShadowToast.getTextOfLatestToast());

		// startCommand runs the service's start; it is expected to have called stopSelf and
		// started no activity.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());

		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		suggest.inputEdit.setText("指北针很准");
		suggest.sendButton.performClick();
		assertEquals(app.getString(R.string.retry_connect), ShadowToast.getTextOfLatestToast());
		// No submit dialog was created, so nothing was sent.
		assertNull(suggest.submitDialog);
		assertFalse(suggest.isFinishing());
	}
}
