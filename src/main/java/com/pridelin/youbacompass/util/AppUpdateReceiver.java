/*
 * Handles two broadcasts aimed at this class. ACTION_UPGRADE starts a thread that streams the APK
 * at the given url to a temporary file, and ACTION_INSTALL opens the finished APK in the package
 * installer. The thread reports through an UpdateHandler by message code: 0 at the start, 1 at
 * each new whole percent, 2 when done and -1 with an "error" string on an IOException.
 * showNotification draws progress or failure under one notification id, so each call replaces the
 * one before.
 */
package com.pridelin.youbacompass.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pridelin.youbacompass.R;

/**
 * Downloads the new version's APK to UPDATE_APK_PATH + ".tmp" with a progress notification;
 * UpdateHandler renames it to ".apk" when it is whole and asks for the install.
 */
public class AppUpdateReceiver extends BroadcastReceiver {
	static final String ACTION_UPGRADE = "com.pridelin.youbacompass.UPGRADE";
	static final String ACTION_INSTALL = "com.pridelin.youbacompass.INSTALL";
	static final int NOTIFICATION_ID = 0x7570;
	/**
	 * Shared prefix: ".tmp" is written during the download and ".apk" is what ACTION_INSTALL
	 * opens, both under external storage.
	 */
	public static final String UPDATE_APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/youbacompass/update";

	Context context;
	int downloadedSize;
	int totalSize;

	/**
	 * The intent names this class, so it goes straight to this receiver.
	 */
	public static void sendUpgradeBroadcast(Context context, String url) {
		Intent intent = new Intent(context, AppUpdateReceiver.class);
		intent.setAction(ACTION_UPGRADE);
		intent.putExtra("url", url);
		context.sendBroadcast(intent);
	}

	public static void sendInstallBroadcast(Context context) {
		Intent intent = new Intent(context, AppUpdateReceiver.class);
		intent.setAction(ACTION_INSTALL);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is kept because the receiver's own context is valid only during
		// onReceive, while the download goes on after it returns.
		this.context = context.getApplicationContext();
		if (ACTION_INSTALL.equals(intent.getAction())) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(UPDATE_APK_PATH + ".apk")), "application/vnd.android.package-archive");
			// A receiver has no task of its own, so starting an activity from it needs NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(install);
		} else if (ACTION_UPGRADE.equals(intent.getAction())) {
			final String url = intent.getStringExtra("url");
			// Built on the thread running onReceive, so its messages are handled there while
			// download blocks on the new thread.
			final UpdateHandler handler = new UpdateHandler(this);
			new Thread() {
				@Override
				public void run() {
					download(url, handler);
				}
			}.start();
		}
	}

	final void download(String url, UpdateHandler handler) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// getContentLength gives -1 when the server sends no length; the percent needs a known
			// total, so a missing length is treated as a failure.
			totalSize = connection.getContentLength();
			if (totalSize <= 0)
				throw new IOException("no length for " + url);
			File file = new File(UPDATE_APK_PATH + ".tmp");
			// mkdirs creates the youbacompass folder on first use.
			file.getParentFile().mkdirs();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			handler.sendEmptyMessage(0);
			byte[] buffer = new byte[8192];
			int count;
			int percent = 0;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
				downloadedSize += count;
				// Message 1 goes only when the whole percent grows: for a 90000-byte file the
				// first 8192 bytes give 9%, one message, not one for each read. The long multiply
				// keeps downloadedSize * 100 from overflowing int past about 21 MB.
				if (downloadedSize * 100L / totalSize > percent) {
					percent = (int) (downloadedSize * 100L / totalSize);
					handler.sendEmptyMessage(1);
				}
			}
			output.close();
			input.close();
			// 2 goes only after both streams are closed, so the handler sees the whole file.
			handler.sendEmptyMessage(2);
		} catch (IOException e) {
			// SocketTimeoutException is an IOException, so the 5-second connect and read timeouts
			// end here too.
			Message message = handler.obtainMessage(-1);
			Bundle data = new Bundle();
			data.putString("error", e.toString());
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	/**
	 * percent is not shown when failed is true; the small icon switches between the platform's
	 * download and error icons.
	 */
	final void showNotification(int percent, boolean failed) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(failed ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(failed ? context.getString(R.string.update_fail) : percent + "%");
		// Reusing NOTIFICATION_ID updates the one entry rather than adding another.
		manager.notify(NOTIFICATION_ID, builder.getNotification());
	}
}
