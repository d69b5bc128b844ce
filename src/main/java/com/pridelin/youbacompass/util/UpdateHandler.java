package com.pridelin.youbacompass.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

final class UpdateHandler extends Handler {
	final AppUpdateReceiver receiver;

	UpdateHandler(AppUpdateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void handleMessage(Message msg) {
		// This checks the handler's own looper thread.
		if (!Thread.currentThread().isInterrupted())
			switch (msg.what) {
			case -1:
				String error = msg.getData().getString("error");
				Toast.makeText(receiver.context, "下载失败", Toast.LENGTH_LONG).show();
				receiver.showNotification(0, true);
				break;
			case 0:
			case 1:
				// Multiplying by 100L before dividing keeps the percentage in whole numbers. For
				// example, 30 of 120 bytes gives 25. totalSize must not be 0.
				int percent = (int) (receiver.downloadedSize * 100L / receiver.totalSize);
				receiver.showNotification(percent, false);
				break;
			case 2:
				Toast.makeText(receiver.context, "下载完成", Toast.LENGTH_LONG).show();
				receiver.showNotification(100, false);
				// The download is written under .tmp and gets the .apk name only once complete,
				// before the install broadcast.
				File file = new File(AppUpdateReceiver.UPDATE_APK_PATH + ".tmp");
				file.renameTo(new File(AppUpdateReceiver.UPDATE_APK_PATH + ".apk"));
				AppUpdateReceiver.sendInstallBroadcast(receiver.context);
				break;
			}
		super.handleMessage(msg);
	}
}
