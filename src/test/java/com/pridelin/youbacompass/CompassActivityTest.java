/*
 * Drives the compass screen under Robolectric with fake orientation readings, GPS fixes and
 * connectivity changes, then steps the main looper and checks the views and fields. setUpHost adds
 * an orientation sensor and enables GPS before each test, so each activity built afterwards finds
 * both. The helpers sense, fix, idle and setNetwork each push one event and run the looper.
 * Address and declination answers come from the server StandIn starts, on other threads, so those
 * checks poll with StandIn.waitFor instead of idling a fixed time.
 */
package com.pridelin.youbacompass;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;

import com.pridelin.youbacompass.util.GeoHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
	/**
	 * Set up anew before each test; the sensor is added to the shadow manager before any activity
	 * is built, so the activity can find it when it registers.
	 */
	Context context;
	SensorManager sensors;
	Sensor orientation;
	LocationManager locations;

	@BeforeClass
	public static void startServers() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUpHost() {
		context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Sends one reading to every registered listener, with the azimuth as the first value and
	 * pitch and roll at 0. It does not run the looper, so any turning it starts waits for idle.
	 */
	void sense(float azimuth) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { azimuth, 0F, 0F }).build());
	}

	/**
	 * Delivers one GPS fix and runs the tasks already due on the main looper; a lookup it starts
	 * may still finish later on another thread.
	 */
	void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locations).simulateLocation(location);
		idle(0);
	}

	/**
	 * Moves the main looper's clock forward by millis and runs every task due by then, so idle(0)
	 * runs only what is already due; it is static so UpdateTest can reuse it.
	 */
	static void idle(long millis) {
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String shownLocation() {
		return CompassActivity.locationText.getText().toString();
	}

	/**
	 * The shadow change alone reaches no receiver, so the CONNECTIVITY_ACTION broadcast is what
	 * tells the activity; a null network reads as offline.
	 */
	void setNetwork(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
	}

	@Test
	public void pointerShowsAfterCalibrationTurnsTheShortWayAndStopsWhenLeft() {
		ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
		CompassActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.calibrationView.getVisibility());
		assertEquals(View.INVISIBLE, activity.compassPointer.getVisibility());
		idle(CompassActivity.REVEAL_DELAY);
		assertEquals(View.GONE, activity.calibrationView.getVisibility());
		assertEquals(View.VISIBLE, activity.compassPointer.getVisibility());

		// The pointer aims at 360 minus the azimuth, so a reading of 10 aims at 350; from 10 the
		// short way is 20 degrees down through 0, not 340 up, hence a heading just under 10 after
		// 20 ms.
		activity.lastHeading = 10F;
		sense(10F);
		idle(20);
		assertTrue("turns back across north", activity.lastHeading < 10F && activity.lastHeading > 0F);
		idle(3000);
		assertEquals(350F, activity.lastHeading, 0.1F);
		assertEquals(activity.lastHeading, activity.compassPointer.direction, 0F);

		// a reading that is not a number is not drawn, and the heading starts again from north
		sense(Float.NaN);
		idle(100);
		assertEquals(0F, activity.lastHeading, 0F);
		assertEquals(350F, activity.compassPointer.direction, 0.1F);
		// From the reset heading of 0, a reading of 350 aims at 10, which the next three seconds
		// reach.
		sense(350F);
		idle(3000);

		// Pausing removes the listener and stops the turning: with the azimuth forced to 100, the
		// heading stays at 10 instead of moving toward it.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity.sensorListener));
		activity.azimuth = 100F;
		idle(1000);
		assertEquals(10F, activity.lastHeading, 0.1F);
	}

	@Test
	public void locatingShowsTheAddressTheNearestCityOfflineAndFailures() throws Exception {
		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		assertEquals(context.getString(R.string.locating), shownLocation());
		fix(39.93, 116.41);
		// The address comes back from the server on another thread, so the test polls until the
		// Beijing district name appears.
		StandIn.waitFor(() -> shownLocation().equals("北京市东城区"));

		// a fix far from every known place: the first failed lookup keeps the line, the second says so
		activity.localButton.performClick();
		fix(5.0, 5.0);
		// The test polls on geocodeFlag because the text stays the same after this first failure,
		// so there is no new text to wait for.
		StandIn.waitFor(() -> activity.geocodeFlag);
		assertEquals(context.getString(R.string.locating), shownLocation());
		activity.localButton.performClick();
		fix(5.0, 5.0);
		StandIn.waitFor(() -> shownLocation().equals(context.getString(R.string.address_fail)));

		// Offline the button is disabled, yet a fix still names the nearest known city without the
		// server; the Tianjin name shows right after the fix, with no polling.
		setNetwork(false);
		assertFalse(activity.localButton.isEnabled());
		activity.localButton.performClick();
		fix(39.12, 117.20);
		assertEquals("天津市和平区", shownLocation());
		setNetwork(true);
		assertTrue(activity.localButton.isEnabled());

		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(0);
		assertEquals(context.getString(R.string.cannot_get_location), shownLocation());
	}

	@Test
	public void buttonsGiveHintsOpenSettingsAndTheScreenStartsTheUpdateCheckOnce() {
		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		// Building the activity starts UpdateService once: the first started-service intent names
		// it and no other follows.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedService());

		// The hints appear in the activity's own toastText view, which the test reads directly.
		activity.localButton.performLongClick();
		assertEquals(context.getString(R.string.long_location), activity.toastText.getText().toString());
		View settings = activity.findViewById(R.id.setting_button);
		settings.performLongClick();
		assertEquals(context.getString(R.string.long_setting), activity.toastText.getText().toString());
		settings.performClick();
		assertEquals(SettingCompassActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trueNorthTurnsTheHeadingByTheDeclinationOnlyWhenOn() throws Exception {
		// With the true-north switch unset, a reading of 0 gives an azimuth of 0 even after the
		// fix.
		CompassActivity off = Robolectric.buildActivity(CompassActivity.class).setup().get();
		fix(39.93, 116.41);
		StandIn.waitFor(() -> shownLocation().equals("北京市东城区"));
		sense(0F);
		assertEquals(0F, off.azimuth, 0F);

		context.getSharedPreferences("checkSharedPreferences", 0).edit().putBoolean("state", true).commit();
		CompassActivity on = Robolectric.buildActivity(CompassActivity.class).setup().get();
		fix(39.93, 116.41);
		// The declination arrives after the fix, so the test polls until the offset is nonzero;
		// this works only because the expected -7.5 is not 0.
		StandIn.waitFor(() -> on.calibrationOffset != 0F);
		assertEquals(-7.5F, on.calibrationOffset, 0.001F);
		assertEquals(-7.5F, context.getSharedPreferences("cipianjiao", 0).getFloat("cipianjiao", 0F), 0.001F);
		// The azimuth is the reading minus the offset: 0 minus -7.5 gives 7.5.
		sense(0F);
		assertEquals(7.5F, on.azimuth, 0.001F);

		// an answer without the degree and minute marks gives no declination, and crashes nothing
		Throwable[] crash = new Throwable[1];
		// crash[0] catches any exception that escapes a worker thread, which would otherwise not
		// fail the test; the finally block clears the handler again.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			GeoHttpClient.requestDegrees(context, "http://setup.market.example/compass.xml", on.declinationListener);
			// Joins each live thread whose class is named DegreeFetchThread, so the assertions run
			// after the request ends; a thread that has already ended is not listed and needs no
			// wait.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getClass().getSimpleName().equals("DegreeFetchThread"))
					thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertNull(crash[0]);
		assertEquals(-7.5F, on.calibrationOffset, 0.001F);
	}

	@Test
	public void vibratesOnceAtNorthOnlyWhenOn() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
		CompassActivity activity = controller.get();
		idle(CompassActivity.REVEAL_DELAY);
		// A reading of 0 aims at 0, so a heading of 20 swings back to north; with the switch off,
		// no vibration is recorded.
		activity.lastHeading = 20F;
		sense(0F);
		idle(3000);
		assertEquals(0F, activity.lastHeading, 0.5F);
		assertEquals(0L, shadowOf(vibrator).getMilliseconds());

		context.getSharedPreferences("vibrator_SharedPreferences", 0).edit().putBoolean("vibrator_state", true).commit();
		// The switch is written after setup, so the activity is paused and resumed before the
		// pointer is turned again.
		controller.pause().resume();
		idle(CompassActivity.REVEAL_DELAY);
		// The last azimuth of 0 still holds, so moving the heading to 20 brings another swing to
		// north, which now vibrates for 100 ms and has stopped by the end.
		activity.lastHeading = 20F;
		idle(20);
		idle(3000);
		assertEquals(100L, shadowOf(vibrator).getMilliseconds());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void drawerOpensAndClosesWithAnAnimationAndIgnoresTapsWhileLocked() {
		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		View handle = activity.findViewById(R.id.drawer_handle);
		View content = activity.findViewById(R.id.drawer_content);
		assertEquals(View.GONE, content.getVisibility());
		// One 16 ms frame after the first tap, the content is visible with only part of its
		// height, so the opening is animated.
		handle.performClick();
		idle(16);
		int partway = content.getLayoutParams().height;
		assertTrue(partway > 0 && content.getVisibility() == View.VISIBLE);
		// A tap while the animation runs is ignored: the height keeps growing and the drawer does
		// not close.
		handle.performClick();
		idle(1000);
		assertTrue(content.getLayoutParams().height > partway);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertTrue(activity.findViewById(R.id.tabs).isShown() && activity.findViewById(R.id.pager).isShown());

		handle.performClick();
		idle(1000);
		assertEquals(View.GONE, content.getVisibility());
	}
}
