/*
 * Downloads one APK described by an AppInfo into a temp file inside the shared download folder,
 * then renames it to name.apk and starts installation. DownServer runs it on its pool. While
 * reading, it updates the AppInfo's state and byte counts, stores it back into the application
 * object, sends "down.serve.doing" broadcasts whose type extra marks progress (3), completion (6)
 * or failure (7), and posts events to DownServer for notifications. Cancellation is cooperative:
 * cancel and interrupt set a flag that the read loop checks before each write. The checked error
 * cases, and the I/O and interrupt exceptions caught in run, end in handleFailure.
 */
package com.pridelin.recommand.down;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridelin.recommand.AppInfo;
import com.pridelin.recommand.AppUtils;
import com.pridelin.recommand.DebugLog;
import com.pridelin.recommand.IntentExtras;
import com.pridelin.youbacompass.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DownloadThread extends Thread {

    /**
     * Copied from AppUtils.downloadDir when the task is created.
     */
    String saveDir = AppUtils.downloadDir;
    AppInfo info;
    Context context;

    MyApplication app;
    DownServer server;
    /**
     * Checked by the read loop on every chunk; once set, the loop posts MSG_FAILED and stops
     * writing.
     */
    boolean cancelled = false;

    //构造函数
    public DownloadThread(Context context, AppInfo info, DownServer server) {
        this.info = info;
        this.context = context;
        // Creates the download folder up front so the temp file can be opened later.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        app = MyApplication.getInstance();
        this.server = server;
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void interrupt() {
        // The read loop checks this flag, not the thread's interrupt status.
        cancelled = true;
        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            DebugLog.log("tag", "tree this is " + info.name + "begin.....");
            // Each caught failure goes to handleFailure, which resets the item and removes its
            // notification; runtime exceptions are not caught here.
            download();
        } catch (SocketTimeoutException e) {
            DebugLog.log("tag", "tree this get excep SocketTimeoutException");
            e.printStackTrace();
            handleFailure(info);
        } catch (ConnectTimeoutException e) {
            DebugLog.log("tag", "tree this get excep ConnectTimeoutException");
            handleFailure(info);
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            DebugLog.log("tag", "tree this get excep ClientProtocolException");
            handleFailure(info);
            e.printStackTrace();
        } catch (IOException e) {
            DebugLog.log("tag", "tree this get excep IOException");
            handleFailure(info);
            e.printStackTrace();
        } catch (InterruptedException e) {
            handleFailure(info);
            DebugLog.log("tag", "tree this get excep InterruptedException");
            e.printStackTrace();
        }
    }

    //下载失败
    private void handleFailure(AppInfo info) {
        if (info == null) {
            Log.e("tag", "tree this is bei ju!!!!!!!!!");
        } else {
            // Resets the state so the download can be offered again, and stores the item so
            // readers of the application object see the change.
            this.info.state = AppInfo.STATE_DEFAULT;
            app.putItem(this.info.url, this.info);
            Intent sendIntent = new Intent("down.serve.doing");
            sendIntent.putExtra("type", 7);
            sendIntent.putExtra(IntentExtras.apkUrlKey, info.url);
            context.sendBroadcast(sendIntent);
            // MSG_CANCELLED makes DownHandler remove this URL's notification.
            server.postMessage(this.info.url, server.MSG_CANCELLED);
        }
    }

    private boolean isInsideSaveDir(File file) throws IOException {
        // The trailing separator makes a sibling folder such as down2/ fail the prefix test.
        // Canonical paths resolve ".." parts, so a name like ../x lands outside the folder and is
        // rejected.
        String base = new File(saveDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void download() throws ClientProtocolException, IOException, InterruptedException {
        if (info != null) {
            String tempPath = saveDir + info.name + ".temp";
            File tempFile = new File(tempPath);
            // Both the temp path and the final path built from info.name must stay inside the
            // download folder before anything is fetched.
            if (!isInsideSaveDir(tempFile) || !isInsideSaveDir(new File(saveDir + info.name + ".apk"))) {
                handleFailure(info);
                return;
            }
            // A leftover partial file is discarded; downloads always restart from byte 0 and never
            // resume.
            if (tempFile.length() > 0) {
                tempFile.delete();
            }
            HttpParams httpParams = new BasicHttpParams();
            //设置连接超时或者读超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet get = new HttpGet(info.url);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // getContentLength returns -1 when the server sends no length. That case, like an
            // empty body, is treated as a failure below.
            long fileSize = entity.getContentLength();
            info.totalBytes = (int) fileSize;
            if (fileSize <= 0) {
                handleFailure(info);
                return;
            }
            // The whole file must fit at once. When storage is unmounted the size is 0, so every
            // download fails here and the no-space toast is shown.
            long size = AppUtils.getAvailableSize();
            if (fileSize > size) {
                handleFailure(info);
                server.postMessage(info.url, server.MSG_NO_SPACE);
                return;
            }
            InputStream is = entity.getContent();
            RandomAccessFile fos = new RandomAccessFile(tempFile, "rw");
            fos.seek(0);
            // The buffer holds up to 819,200 bytes, but read may return fewer, so a chunk below
            // means one read call, not a fixed size.
            byte[] buf = new byte[819200];
            int len = 0;
            long downloaded = 0;
            info.state = AppInfo.STATE_DOWNLOADING;
            info.startTime = System.currentTimeMillis();
            DebugLog.log("tag", "tree this is beging down ....:" + info.name);
            int counter = 0;
            // Progress is counted in reads: every 5th read stores the item and broadcasts type 3,
            // and every 15th also refreshes the notification, so read 15 does both.
            while ((len = is.read(buf)) != -1) {
                if (!cancelled) { //没有被取消下载
                    fos.write(buf, 0, len);
                    downloaded += len;
                    info.downloadedBytes = downloaded;
                    counter++;
                    if (counter % 5 == 0) { //每下载5块后通知
                        app.putItem(info.url, info);
                        Intent sendIntent = new Intent("down.serve.doing");
                        sendIntent.putExtra("type", 3);
                        sendIntent.putExtra(IntentExtras.apkUrlKey, info.url);
                        context.sendBroadcast(sendIntent);
                    }
                    if (counter % 15 == 0) { //每下载15块，发通知栏的动画（比较耗时）
                        server.postMessage(info.url, server.MSG_PROGRESS);
                    }
                    // Pauses 5 ms after each read; an interrupt during the pause raises
                    // InterruptedException, which run treats as a failure.
                    Thread.sleep(5);
                } else {
                    //取消下载
                    server.postMessage(info.url, server.MSG_FAILED);
                    break;
                }
            }
            File apkfile = new File(saveDir + info.name + ".apk");
            // Success means the temp file's length has reached the advertised size; a cancelled
            // download normally stops short and falls to the else branch.
            if (tempFile.length() >= fileSize) {
                // The rename target is the same name.apk path that DownHandler and isApkDownloaded
                // use.
                boolean renameResult = tempFile.renameTo(apkfile); //重命名
                info.state = AppInfo.STATE_INSTALLABLE;
                info.downloadedBytes = fileSize;
                if (renameResult) {
                    info.state = AppInfo.STATE_INSTALLABLE;
                    app.putItem(info.url, info);
                    Intent sendIntent = new Intent("down.serve.doing");
                    sendIntent.putExtra("type", 6);
                    sendIntent.putExtra(IntentExtras.apkUrlKey, info.url);
                    context.sendBroadcast(sendIntent); //发送自定义的“下载完成广播，更新UI”
                    server.postMessage(info.url, server.MSG_FINISHED); //通知栏动画
                    // installApk receives the service's application context here, so it ends at
                    // its plain startActivity fallback.
                    AppUtils.installApk(context, saveDir + info.name + ".apk"); //安装
                } else {
                    handleFailure(info);
                }
            } else {
                // A cancelled download already posted MSG_FAILED in the loop, so only a short read
                // without cancellation is reported as a failure here.
                if (!cancelled) {
                    info.state = AppInfo.STATE_DEFAULT;
                    app.putItem(info.url, info);
                    handleFailure(info);
                }
            }
            is.close();
            fos.close();
        }

    }

}
