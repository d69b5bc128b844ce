package com.pridelin.youbacompass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Reads a declination line from url into GeoHttpClient.degrees and then sends message 1. On any
 * failure nothing is sent, so the listener is never called.
 */
final class DegreeFetchThread extends Thread {
	final Context context;
	final String url;

	DegreeFetchThread(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public final void run() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		boolean wapMode = networkInfo != null && networkInfo.isAvailable() && networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().contains("wap");

		// WAP access points need the carrier gateway as proxy
		if (wapMode && "10.0.0.172".trim().length() > 0) {
			HttpHost httpHost = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
		}

		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();

				// The line holds degrees, "&deg;", one more character, minutes, then an
				// apostrophe. The +6 skips the five characters of "&deg;" and that extra one, so
				// "-3&deg; 12'" gives -3 and 12.
				float degree = Integer.valueOf(line.substring(0, line.indexOf("&deg;"))).intValue();
				float minute = Integer.valueOf(line.substring(line.indexOf("&deg;") + 6, line.indexOf("'"))).intValue();

				// The sign is taken from the text, not from the degree value. That way "-0&deg;
				// 30'" gives -0.5, and "-3&deg; 12'" gives -3.2.
				if (!line.startsWith("-"))
					GeoHttpClient.degrees = (degree + minute / 60.0F);
				else {
					GeoHttpClient.degrees = (degree - minute / 60.0F);
				}

				GeoHttpClient.degreeHandler.sendEmptyMessage(1);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
			// an empty answer, or one without the degree and minute marks, gives no declination
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
