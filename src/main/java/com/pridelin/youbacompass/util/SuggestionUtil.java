package com.pridelin.youbacompass.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridelin.recommand.DebugLog;

public final class SuggestionUtil {
	public static String feedbackUrl = "http://feedback.example/index.php/index/index";

	/**
	 * Posts {"datas":{"id":"15","intro","model","system"}} as a UTF-8 string and blocks until the
	 * answer arrives. It returns true only when the response body is exactly "1". A non-200
	 * status, any exception or any other answer gives false.
	 */
	public static Boolean submitSuggestion(Activity activity, String intro) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);

		Boolean isSuccess = false;

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		boolean wapMode = networkInfo != null && networkInfo.isAvailable() && networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().contains("wap");

		if (wapMode) {
			DebugLog.log("aa", "cnwap mode ,need set proxy");
		} else if (networkInfo != null && networkInfo.isAvailable()) {
			DebugLog.log("aa", "normal mode, not need set proxy");
		}

		// WAP access points need the carrier gateway as proxy
		if (wapMode && "10.0.0.172".trim().length() > 0) {
			HttpHost httpHost = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
		}

		HttpPost post = new HttpPost(feedbackUrl);

		BufferedReader reader = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", "15");
			jsonObject.put("intro", intro);
			jsonObject.put("model", android.os.Build.MODEL);
			jsonObject.put("system", android.os.Build.VERSION.RELEASE);

			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("datas", jsonObject);

			StringEntity se = new StringEntity(jsonRequest.toString(), "UTF-8");
			post.setEntity(se);

			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder data = new StringBuilder();

				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				// Lines are joined without separators, so a body of "1" followed by a line break
				// still counts as success.
				String line = reader.readLine();
				while (line != null) {
					data.append(line);
					line = reader.readLine();
				}
				reader.close();
				String result = data.toString();
				DebugLog.log("star", result);

				if ("1".equals(result)) {
					DebugLog.log("star", "success");
					return true;
				} else {
					DebugLog.log("star", "failed");
					return false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return isSuccess;

		} catch (IOException e) {
			e.printStackTrace();
			return isSuccess;

		} catch (JSONException e) {
			e.printStackTrace();
			return isSuccess;

		} catch (Exception e) {
			// Any other exception is logged and falls through to return false.
			DebugLog.log("urlget", e.toString());

		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return isSuccess;
	}

	/**
	 * Returns the first non-loopback address found, IPv4 or IPv6, or null.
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
			DebugLog.log("welcome", ex.toString());
		}
		return null;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so a null or detached view does nothing.
		if ((view != null) && (view.getWindowToken() != null))
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void executeTask(AsyncTask task, Object... params) {
		// The shared pool lets tasks run side by side instead of queueing one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void showSoftInput(View view) {
		// Each call starts a new Timer thread, and the keyboard is requested 300 ms later.
		Timer timer = new Timer();
		timer.schedule(new ShowKeyboardTask(view), 300L);
	}
}
