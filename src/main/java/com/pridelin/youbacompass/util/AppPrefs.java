package com.pridelin.youbacompass.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps the prompt time in the "share" preferences and the show time and first-come flag in
 * "hinder". It also fetches and parses update info.
 */
public final class AppPrefs {
	/**
	 * Returns 0 when no prompt time has been saved.
	 */
	public static long getLastPromptTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return sp.getLong("last_update_time", 0L);
	}

	/**
	 * Returns null on a non-200 status, a network error, or XML without a Version element. The
	 * connection manager is shut down in every case, only after parsing has finished.
	 */
	public static CompassItem fetchUpdateInfo(Context context, String updateUrl) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// WAP means the active network's extra info contains "wap" in any letter case.
		boolean wapMode = networkInfo != null && networkInfo.isAvailable() && networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().contains("wap");

		// WAP access points need the carrier gateway as proxy
		if (wapMode && "10.0.0.172".trim().length() > 0) {
			HttpHost httpHost = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
		}

		HttpGet get = new HttpGet(updateUrl);

		BufferedReader reader = null;
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {

				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				return parseVersionInfo(reader);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	// Compares two version names part by part, numbers as numbers: 1.10 is newer than 1.9.
	public static int compareVersions(String version, String other) {
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		// A missing part counts as "0", so 1.2 equals 1.2.0. A part that is not all digits
		// compares as text, so "a" against "10" is a string comparison. The result is negative
		// when version is older than other.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			String part = i < parts.length ? parts[i] : "0", otherPart = i < otherParts.length ? otherParts[i] : "0";
			int result = part.matches("\\d+") && otherPart.matches("\\d+")
					? new BigInteger(part).compareTo(new BigInteger(otherPart)) : part.compareTo(otherPart);
			if (result != 0)
				return result;
		}
		return 0;
	}

	/**
	 * A Version start tag must come before Url, VersionName and forceupdate, since only it creates
	 * the object those fields go into. Only the text "1" turns forceUpdate on.
	 */
	private static CompassItem parseVersionInfo(Reader reader) {
		CompassItem versionInfo = null;
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullFactory.newPullParser();
			pullParser.setInput(reader);

			int eventType = pullParser.getEventType();
			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					if ("Version".equals(tag)) {
						versionInfo = new CompassItem();
					} else if ("Url".equals(tag)) {
						versionInfo.url = pullParser.nextText();
					} else if ("VersionName".equals(tag)) {
						versionInfo.versionName = pullParser.nextText();
					} else if ("forceupdate".equals(tag)) {
						String result = pullParser.nextText();
						boolean flag = false;
						try {
							if (result.equals("1")) {
								flag = true;
							}
						} catch (Exception e) {
						}
						versionInfo.forceUpdate = flag;

					}
				}
				pullParser.next();
				eventType = pullParser.getEventType();
				// The tag is read after advancing, so the checks above see the current event's
				// name; it is null for text events.
				tag = pullParser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	/**
	 * Returns the first non-loopback address found, IPv4 or IPv6, or null when there is none or
	 * the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("welcome", ex.toString());
		}
		return null;
	}

	public static void saveLastPromptTime(Context context, long lastUpdateTimeMillis) {
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread.
		sp.edit().putLong("last_update_time", lastUpdateTimeMillis).commit();
	}

	public static void saveFirstComeFlag(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("hinder", Context.MODE_PRIVATE);
		sp.edit().putBoolean("first_come_number", flag).commit();
	}

	/**
	 * Returns 0 when no show time has been saved.
	 */
	public static long getLastHinderTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("hinder", Context.MODE_PRIVATE);
		return sp.getLong("last_hinder_time", 0L);
	}

	public static void saveLastShowTime(Context context, long hinderTime) {
		SharedPreferences sp = context.getSharedPreferences("hinder", Context.MODE_PRIVATE);
		sp.edit().putLong("last_hinder_time", hinderTime).commit();
	}

	public static boolean getFirstComeFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("hinder", Context.MODE_PRIVATE);
		// Defaults to false until a flag has been saved.
		return sp.getBoolean("first_come_number", false);
	}
}
