package com.pridelin.youbacompass.util;

import android.content.Context;
import android.os.Handler;

/**
 * Holds one listener of each kind, so a newer request replaces the listener an earlier, still
 * running request will report to.
 */
public final class GeoHttpClient {
	public static DeclinationListener degreeCallback;
	public static AddressListener addressCallback;
	static float degrees;
	static String address;
	static boolean geocodeUsable;
	public static Handler degreeHandler;
	public static Handler addressHandler;

	static {
		// Address lookups start with the XML geocoder.
		geocodeUsable = true;
		degreeHandler = new DegreeNotifyHandler();
		addressHandler = new AddressNotifyHandler();
	}

	public static void requestDegrees(Context context, String url, DeclinationListener listener) {
		degreeCallback = listener;
		new DegreeFetchThread(context, url).start();
	}

	public static void requestAddress(Double latitude, Double longitude, AddressListener listener) {
		addressCallback = listener;
		new AddressFetchThread(latitude, longitude).start();
	}
}
