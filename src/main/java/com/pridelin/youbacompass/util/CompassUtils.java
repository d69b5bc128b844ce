package com.pridelin.youbacompass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class CompassUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null; a network still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	// A plain decimal number such as String.valueOf(float) gives; "NaN" and "Infinity" are not.
	public static boolean isNumeric(String text) {
		// Matches "12", "-0.5" and "1.0E-5"; not "+1", ".5" or "1e5".
		return text != null && text.matches("-?\\d+(\\.\\d+)?(E-?\\d+)?");
	}
}
