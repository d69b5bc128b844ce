/*
 * Turns download events posted by DownServer.postMessage into notification and toast updates on
 * the main thread, where DownServer creates it in onStartCommand. Each message carries the
 * download URL in obj, and the URL's hashCode is the notification id, so the progress, finished
 * and cancel steps for one download all act on the same notification. The what codes match
 * DownServer's MSG_ constants.
 */
package com.pridelin.recommand.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pridelin.recommand.AppInfo;
import com.pridelin.recommand.AppUtils;
import com.pridelin.recommand.IntentExtras;
import com.pridelin.youbacompass.MyApplication;

final class DownHandler extends Handler {

    final DownServer server;

    DownHandler(DownServer server) {
        this.server = server;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1://PROGRESS
                String progressUrl = (String) msg.obj;
                // The progress notification is rebuilt in DownServer from the AppInfo's current
                // byte counts.
                server.showProgressNotification(progressUrl);
                break;
            case 2://FINISHED
                String url = (String) msg.obj;
                // Uses the same id as the progress notification, so this notification replaces it
                // rather than adding a second one.
                int id = url.hashCode();
                AppInfo bean = MyApplication.getInstance().getItem(url);
                if (bean != null) {
                    // Must match the path that DownloadThread renames the finished temp file to.
                    String apkPath = AppUtils.downloadDir + bean.name + ".apk";
                    NotificationManager manager = (NotificationManager) server.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent();
                    intent.setClass(server.context, DownServer.class);
                    intent.setAction(server.installAction);
                    intent.putExtra(IntentExtras.apkPathKey, apkPath);
                    // The request code is the per-URL id, and FLAG_UPDATE_CURRENT refreshes the
                    // extras, so each finished download gets its own PendingIntent carrying its
                    // own APK path. Tapping it sends installAction back to DownServer, which opens
                    // the installer.
                    PendingIntent pendingIntent = PendingIntent.getService(server.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(server.context);
                    builder.setContentIntent(pendingIntent)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setLargeIcon(BitmapFactory.decodeResource(server.context.getResources(), android.R.drawable.stat_sys_download_done))
                            .setTicker(bean.name + "下载完成").setWhen(System.currentTimeMillis())
                            .setContentTitle(bean.name)
                            .setContentText("下载完成，点击安装");
                    // getNotification is the older name of build() on the compat builder.
                    Notification notification = builder.getNotification();
                    manager.notify(id, notification);
                }
                break;
            case 3://CANCELLED
                String cancelUrl = (String) msg.obj;
                int cancelId = cancelUrl.hashCode();
                NotificationManager nmCancel = (NotificationManager) server.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelled and failed downloads only remove their notification.
                nmCancel.cancel(cancelId);
                break;
            case 4://FAILED
                String failedUrl = (String) msg.obj;
                int failedId = failedUrl.hashCode();
                NotificationManager nmFaild = (NotificationManager) server.context.getSystemService(Context.NOTIFICATION_SERVICE);
                nmFaild.cancel(failedId);
                break;
            case 10:
                // Sent by DownloadThread when the reported file size exceeds free storage.
                Toast.makeText(server.context, "内存不足 ", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
