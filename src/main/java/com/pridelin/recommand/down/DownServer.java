/*
 * A started service that runs APK downloads on a small thread pool and reacts to two intent
 * actions. "down.serve.add" uses its type extra to start (2) or pause (5) the download for an
 * APK_URL, and installAction opens the installer for a finished file. Each DownloadThread reports
 * back through postMessage, which hands the URL and an event code to a DownHandler on the main
 * thread; the handler either calls showProgressNotification or updates notifications itself.
 * downloadTasks maps each URL to its task so a pause request can find it.
 */
package com.pridelin.recommand.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pridelin.recommand.AppInfo;
import com.pridelin.recommand.IntentExtras;
import com.pridelin.youbacompass.CompassActivity;
import com.pridelin.youbacompass.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownServer extends Service {
    Context context;
    /**
     * Because taskQueue is unbounded, the pool never grows past these core threads: at most three
     * downloads run together, later ones wait in the queue, and the maximum of maxThreads + 1 is
     * never reached.
     */
    final int maxThreads = 3;
    LinkedBlockingQueue taskQueue;

    Handler handler;
    ExecutorService threadPool;
    /**
     * Keyed by APK URL; holds tasks started here until they are paused.
     */
    Map downloadTasks = new HashMap();//保存所有下载项

    /**
     * Action of the intent that the finished-download notification sends back to this service.
     */
    public String installAction = "ACTION_INSTALL";
    /**
     * Message codes for postMessage; DownHandler switches on the same numbers.
     */
    final int MSG_PROGRESS = 1;
    final int MSG_FINISHED = 2;
    final int MSG_CANCELLED = 3;
    final int MSG_FAILED = 4;

    final int MSG_NO_SPACE = 10;

    public DownServer() {
        taskQueue = new LinkedBlockingQueue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flags every tracked task as cancelled, so its read loop stops at the next chunk and
        // posts MSG_FAILED.
        for (Object o : downloadTasks.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            DownloadThread thread = (DownloadThread) entry.getValue();
            thread.cancel();
            downloadTasks.remove(thread);
        }
        MyApplication.getInstance().clearCaches();
        if (threadPool != null) {
            // shutdown stops the pool from taking new tasks but lets running ones finish.
            threadPool.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is kept because the handler and the download threads outlive any
        // single caller.
        context = getApplicationContext();
        // intent is null when the system restarts the service after killing it, and in that case
        // nothing is created or started.
        if (intent != null) {
            if (threadPool == null) {
                // The pool and handler are created lazily on the first real command, and the
                // handler exists before any DownloadThread starts, so postMessage from a task
                // always finds it set.
                threadPool = new ThreadPoolExecutor(maxThreads, maxThreads + 1, 0, TimeUnit.SECONDS, taskQueue);
            }
            if (handler == null) {
                handler = new DownHandler(this);
            }
            if (intent.getAction().equals("down.serve.add")) {
                final int type = intent.getIntExtra("type", -1);
                final String key = intent.getStringExtra("APK_URL");
                switch (type) {
                    case 2: {
                        // The AppInfo must already be registered with the application object under
                        // this URL; otherwise the request is ignored.
                        AppInfo info = MyApplication.getInstance().getListener(key);
                        if (info != null) {
                            DownloadThread thread = new DownloadThread(context, info, this);
                            threadPool.execute(thread);
                            downloadTasks.put(key, thread);
                        }
                        break;
                    }
                    case 5: {//暂停下载
                        DownloadThread thread = (DownloadThread) downloadTasks.get(key);
                        if (thread != null) {
                            // interrupt sets the task's cancelled flag; the read loop sees it on
                            // its next chunk and stops, leaving the partial temp file behind.
                            thread.interrupt();
                            downloadTasks.remove(key);
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            } else if (intent.getAction().equals(installAction)) {
                String apkPath = intent.getStringExtra(IntentExtras.apkPathKey);
                // Reached from the finished-download notification; a missing path extra does
                // nothing.
                if (apkPath != null) {
                    File file = new File(apkPath);
                    Uri uri = Uri.fromFile(file);

                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                    try {
                        // Any failure to start the installer is shown to the user as a damaged
                        // file that needs downloading again.
                        context.startActivity(intent1);
                    } catch (Exception e) {
                        // 文件已损坏，提示用户从新下载
                        Toast.makeText(context, "文件已损坏，请重新下载!!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void showProgressNotification(String url) {
        AppInfo bean = MyApplication.getInstance().getItem(url);
        if (bean != null) {
            // Same id that the finished notification uses for this URL.
            int id = url.hashCode();
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, CompassActivity.class);
            // Tapping the progress notification just opens CompassActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The percentage is downloadedBytes / totalBytes scaled and truncated: 2,500,000 of
            // 10,000,000 bytes shows 25%.
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download))
                    .setTicker(bean.name + "正在下载中")
                    .setWhen(bean.startTime)
                    .setContentTitle(bean.name)
                    .setContentText("下载进度 。。。 " + (int) (((float) bean.downloadedBytes / (float) bean.totalBytes) * 100) + "%");
            Notification notification = builder.getNotification();
            manager.notify(id, notification);
        }
    }

    public final void postMessage(String url, int what) {
        Message message = new Message();
        message.obj = url;
        message.what = what;
        // Queued to the handler's thread, so download threads never touch notifications or toasts
        // directly.
        handler.sendMessage(message);
    }
}
