/*
 * Checks the feedback form: an empty message is refused with a toast, a blank one is sent and
 * fails, and a real one is posted to the server, shown as a success, saved to feedback.log, and
 * closes the form.
 */
package com.pridelin.youbacompass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
	@BeforeClass
	public static void startServers() throws Exception {
		StandIn.start();
	}

	@Test
	public void sendPostsTheMessageAndTellsHowItWent() throws Exception {
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		suggest.sendButton.performClick();
		assertEquals(suggest.getString(R.string.contant_is_null), ShadowToast.getTextOfLatestToast());

		// Spaces alone pass the empty check and open the submit dialog, but the server turns them
		// down and the form stays open.
		suggest.inputEdit.setText("   ");
		suggest.sendButton.performClick();
		assertEquals(suggest.getString(R.string.in_submit), suggest.submitDialog.getArguments().getString("info"));
		StandIn.waitFor(() -> suggest.getString(R.string.fail_netword).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(suggest.isFinishing());

		suggest.inputEdit.setText("指北针很准");
		suggest.sendButton.performClick();
		StandIn.waitFor(() -> suggest.getString(R.string.success_sug).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(suggest.isFinishing());
		String kept = new String(Files.readAllBytes(StandIn.DATA.resolve("feedback.log")), StandardCharsets.UTF_8);
		assertTrue(kept.contains("\\u6307") || kept.contains("指北针很准"));
	}
}
