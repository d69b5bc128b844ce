/*
 * Builds the compass screen with a 30 degree reading and a fix in Beijing, waits for the address,
 * then draws the whole window into a bitmap and collects every visible text. The last assertions
 * check the labels and that the pointer has replaced the calibration view.
 */
package com.pridelin.youbacompass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the compass screen with a sensor and a fix in Beijing, saves its
 * picture to target/compass-screen.png and prints the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassStartTest {
	/**
	 * StandIn.start returns at once if the server already answers, so each class can call it.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		StandIn.start();
	}

	@Test
	public void showsTheCompassScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		// The reading is sent after setup, when the activity's listener is registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 30F, 0F, 0F }).build());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.93);
		fix.setLongitude(116.41);
		shadowOf(locations).simulateLocation(fix);
		// The address arrives from the server on another thread, so this polls the main looper
		// until the location line matches.
		StandIn.waitFor(() -> "北京市东城区".contentEquals(CompassActivity.locationText.getText()));
		// Three more seconds of looper time let the delayed reveal and the turning finish before
		// the picture is taken.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view; NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/compass-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(screen, texts);
		System.out.println("The compass screen shows: " + texts);

		// containsAll ignores order, so the check holds however the layout nests the address and
		// the three button labels.
		assertTrue(texts.containsAll(List.of("北京市东城区", "定位", "设置", "推荐应用")));
		assertEquals(View.VISIBLE, activity.compassPointer.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.calibration_view).getVisibility());
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE is skipped with its whole subtree,
	 * and empty texts are left out.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
