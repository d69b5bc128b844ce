/*
 * Runs the compass screen: a sensor listener and the refresh and reveal tasks turn the pointer,
 * location listeners and network callbacks fill in the place name, and the drawer pager hosts the
 * recommended-app tabs. onCreate wires the views, creates the listeners and tasks, starts
 * locating, posts a last-location task and starts the update service. onResume reads the
 * true-north, vibration and offset preferences and registers the sensor and connectivity receiver,
 * which onPause removes again; onDestroy stops the location updates. Helper listener classes get
 * this activity and work on its package-visible fields.
 */
package com.pridelin.youbacompass;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelin.recommand.PagerSlidingTabStrip;
import com.pridelin.recommand.TabPagerAdapter;
import com.pridelin.youbacompass.util.AddressListener;
import com.pridelin.youbacompass.util.CityLookup;
import com.pridelin.youbacompass.util.CityRecord;
import com.pridelin.youbacompass.util.CompassUtils;
import com.pridelin.youbacompass.util.DeclinationListener;
import com.pridelin.youbacompass.util.GeoHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The compass screen: the pointer turned by the orientation sensor (and by the declination when
 * true north is on), the place where the phone is, and the drawer with the recommended apps.
 */
public class CompassActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Both %s slots take doubles through String.format, latitude first, then longitude.
	 */
	static final String DECLINATION_URL = "http://declination.example/declination?lat=%s&lng=%s";
	/**
	 * Milliseconds from each resume to the reveal task; onPause cancels a reveal still waiting.
	 */
	static final long REVEAL_DELAY = 1500L;
	/**
	 * Degrees either side of 0 that still count as north.
	 */
	static final float NORTH_RANGE = 1F;

	/**
	 * Static, so code holding no instance can set the place text; it refers to the view of the
	 * latest onCreate.
	 */
	static TextView locationText;

	Context context;
	final Handler handler = new Handler();
	final AccelerateInterpolator interpolator = new AccelerateInterpolator();
	Runnable refreshTask;
	Runnable revealTask;
	ImageView calibrationView;
	CompassView compassPointer;
	ImageView localButton;
	View locationLayout;
	TextView toastText;
	boolean paused = true;
	float azimuth;
	float lastHeading;
	float calibrationOffset;
	boolean atNorth = true;

	SensorManager sensorManager;
	SensorEventListener sensorListener;
	LocationManager gpsManager;
	LocationManager networkManager;
	String gpsProvider;
	String networkProvider;
	LocationListener gpsListener;
	LocationListener networkListener;
	boolean gpsEnabled;
	boolean locating;
	boolean geocodeFlag;
	double latitude;
	double longitude;
	double lastLatitude;
	double lastLongitude;
	String lastAddress;
	AddressListener addressListener;
	DeclinationListener declinationListener;

	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	BroadcastReceiver networkReceiver;
	Vibrator vibrator;
	boolean trueNorth;
	boolean vibrate;

	static float normalizeDegrees(float degrees) {
		// Maps any angle into [0, 360): -30 % 360 is -30, plus 360 gives 330, which % 360 keeps;
		// 725 gives 5 + 360 = 365, then 5.
		return (degrees % 360F + 360F) % 360F;
	}

	// After each step of the pointer: one short vibration when it comes to north.
	static void vibrateAtNorth(CompassActivity activity) {
		// With NORTH_RANGE 1, headings below 1 or above 359 count as north.
		boolean north = activity.lastHeading < NORTH_RANGE || activity.lastHeading > 360F - NORTH_RANGE;
		// atNorth holds the previous step's result, so staying at north vibrates once only; it
		// starts true, so a pointer that begins at north does not vibrate.
		if (north && !activity.atNorth && activity.vibrate)
			activity.vibrator.vibrate(100L);
		activity.atNorth = north;
	}

	static void unpause(CompassActivity activity) {
		// paused starts true and onPause sets it again; only this clears it.
		activity.paused = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass);
		context = this;
		calibrationView = (ImageView) findViewById(R.id.calibration_view);
		compassPointer = (CompassView) findViewById(R.id.compass_pointer);
		locationText = (TextView) findViewById(R.id.location_text);
		locationLayout = findViewById(R.id.location_layout);
		localButton = (ImageView) findViewById(R.id.local_button);
		View settingButton = findViewById(R.id.setting_button);
		localButton.setOnClickListener(this);
		localButton.setOnLongClickListener(new CompassLocationLongClickListener(this));
		settingButton.setOnClickListener(this);
		settingButton.setOnLongClickListener(new CompassSettingLongClickListener(this));
		findViewById(R.id.drawer_content).setOnClickListener(new CompassClickListener(this));

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be set before setViewPager, which reads the page count and titles from
		// it.
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);

		refreshTask = new MainRotationTask(this);
		revealTask = new CompassRevealTask(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorListener = new CompassSensorListener(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Both fields refer to one LocationManager; they differ only in provider and listener.
		networkManager = gpsManager;
		// A provider the device lacks leaves its name null, and startLocating then never asks it
		// for updates.
		if (gpsManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			gpsProvider = LocationManager.GPS_PROVIDER;
		if (networkManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
			networkProvider = LocationManager.NETWORK_PROVIDER;
		gpsEnabled = gpsProvider != null && gpsManager.isProviderEnabled(gpsProvider);
		gpsListener = new MainGpsLocationListener(this);
		networkListener = new CompassNetLocationListener(this);
		addressListener = new CompassAddressListener(this);
		declinationListener = new CompassOffsetListener(this);
		networkReceiver = new CompassNetworkReceiver(this);

		// Locating starts here, not in onResume, and updates are removed only in onDestroy, so
		// fixes keep arriving while paused.
		startLocating();
		// Posted rather than called, so it runs on the main thread after onCreate has returned.
		handler.post(new CompassLastLocationTask(this));
		startService(new Intent(this, UpdateService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume, so changes made in the settings screen that onClick opens apply
		// when the user comes back.
		trueNorth = getSharedPreferences("checkSharedPreferences", MODE_PRIVATE).getBoolean("state", false);
		vibrate = getSharedPreferences("vibrator_SharedPreferences", MODE_PRIVATE).getBoolean("vibrator_state", false);
		// The stored offset counts only while true north is on; otherwise it is 0.
		calibrationOffset = trueNorth ? getSharedPreferences("cipianjiao", MODE_PRIVATE).getFloat("cipianjiao", 0F) : 0F;
		// locating turns true only after a fix, so the declination is asked for only when latitude
		// and longitude hold a real position.
		if (locating)
			fetchDeclination();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// On devices without the orientation sensor nothing is registered and the pointer gets no
		// readings.
		if (sensor != null)
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Each resume posts a new delay, since onPause removed the earlier one.
		handler.postDelayed(revealTask, REVEAL_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		handler.removeCallbacks(revealTask);
		handler.removeCallbacks(refreshTask);
		sensorManager.unregisterListener(sensorListener);
		// Pairs with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws, so the two must stay matched.
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gpsManager.removeUpdates(gpsListener);
		networkManager.removeUpdates(networkListener);
	}

	@Override
	public void onClick(View view) {
		// Only the location and setting buttons use this listener, so any other id is the setting
		// button.
		if (view.getId() == R.id.local_button)
			startLocating();
		else
			startActivity(new Intent(this, SettingCompassActivity.class));
	}

	// A new locating pass: the next fix is shown, and fixes after it are dropped until the next pass.
	void startLocating() {
		locating = false;
		locationText.setText(R.string.locating);
		if (gpsProvider != null)
			gpsManager.requestLocationUpdates(gpsProvider, 2000L, 0F, gpsListener);
		if (networkProvider != null)
			networkManager.requestLocationUpdates(networkProvider, 2000L, 0F, networkListener);
	}

	void updateLocation(Location location) {
		// A null fix only shows the failure text; locating and the last coordinates stay as they
		// were.
		if (location == null) {
			locationText.setText(R.string.cannot_get_location);
			return;
		}
		locating = true;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Online, the address and declination come back later through their listeners; offline,
		// the nearest city from the local table is shown at once.
		if (CompassUtils.isNetworkAvailable(context)) {
			GeoHttpClient.requestAddress(latitude, longitude, addressListener);
			fetchDeclination();
		} else {
			locationText.setText(nearestCity());
		}
	}

	void fetchDeclination() {
		// Asks only with true north on and a network; otherwise nothing is sent.
		if (trueNorth && CompassUtils.isNetworkAvailable(context))
			GeoHttpClient.requestDegrees(context, String.format(DECLINATION_URL, latitude, longitude), declinationListener);
	}

	private String nearestCity() {
		// findCitiesNear may give null, which the loop treats as no cities.
		ArrayList cities = CityLookup.findCitiesNear(latitude, longitude, openCityDatabase());
		CityRecord nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; cities != null && i < cities.size(); i++) {
			CityRecord city = (CityRecord) cities.get(i);
			// Distance in plain degrees, not on the sphere, used only to rank nearby cities: 0.3
			// degrees of latitude and 0.4 of longitude away gives 0.5.
			double distance = Math.hypot(city.latitude - latitude, city.longitude - longitude);
			if (distance < best) {
				best = distance;
				nearest = city;
			}
		}
		// City and district are joined with no separator between them.
		return nearest == null ? getString(R.string.cannot_get_location) : nearest.city + nearest.district;
	}

	// The table of cities ships as assets/city_table.csv and is loaded on first use.
	private SQLiteDatabase openCityDatabase() {
		SQLiteDatabase database = openOrCreateDatabase("city.db", MODE_PRIVATE, null);
		// Version 0 marks a new, empty database; setting version 1 afterwards makes later calls
		// skip the import.
		if (database.getVersion() == 0) {
			database.execSQL("CREATE TABLE city_table (province TEXT, city TEXT, district TEXT, latitude REAL, longitude REAL)");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("city_table.csv"), "UTF-8"));
				// The header line names the columns, so the file's column order need not match the
				// CREATE TABLE.
				String[] columns = reader.readLine().split(",");
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// Each field is stored as text; the REAL columns' affinity turns numeric text
					// for latitude and longitude into numbers.
					String[] fields = line.split(",");
					ContentValues values = new ContentValues();
					for (int i = 0; i < columns.length; i++)
						values.put(columns[i], fields[i]);
					database.insert("city_table", null, values);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			database.setVersion(1);
		}
		return database;
	}
}
