/*
 * Static helpers for the app recommendation screens: fetching a paged JSON list of apps over HTTP
 * into AppInfo objects, checking free external storage, Wi-Fi state, installed packages and
 * downloaded APKs, and launching the system installer for an APK file. loadAppList stores each
 * list's total page count under the caller's key, and getTotalPage reads it back, so getTotalPage
 * has a value only after a successful load for that key. downloadDir is the folder the download
 * code writes into and the name-based lookups read from.
 */
package com.pridelin.recommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class AppUtils {
    /**
     * Shared download folder on external storage, ending in a slash so callers can append a file
     * name directly; DownloadThread, DownHandler and isApkDownloaded all build paths as
     * downloadDir + name + ".apk".
     */
    public static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/Android/down/";

    /**
     * Total page counts as strings, keyed by the list key passed to loadAppList.
     */
    private static Map pageTotals = new HashMap();
    private static String emptyPage = "0";
    /**
     * Page number reported by the most recent successful loadAppList, whatever its key.
     */
    private static String currentPage = "0";

    /**
     * 获取SD卡上可用空间
     */
    public static long getAvailableSize() {
        // The result is 0 when storage is not mounted or StatFs rejects the path, so a caller
        // comparing a download size against it treats that as no space. Example: 250,000 free
        // blocks of 4096 bytes give 1,024,000,000 bytes.
        long size = 0;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                size = availCount * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return size;
    }

    public static String getTotalPage(String key) {
        // Returns null for a key that no load has stored yet.
        return pageTotals != null ? (String) pageTotals.get(key) : "0";
    }

    private static String getJsonString(JSONObject job, String key) {
        // A missing or unconvertible key yields an empty string instead of an exception, so one
        // bad field does not abort the whole list.
        String result = "";
        try {
            result = job.getString(key);
        } catch (JSONException e) {
        }
        return result;
    }

    //获取服务器上面的数据 返回ArrayList
    public static ArrayList loadAppList(String url, String key) throws IOException, JSONException {
        // Stays null unless the server answers 200, so callers must handle a null list as well as
        // an empty one.
        ArrayList appInfos = null;
        DebugLog.log("tag", "tree this get url:" + url);
        HttpParams httpParams = new BasicHttpParams();
        //设置连接超时或者读超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpGet request = new HttpGet(url);
        HttpResponse response = httpclient.execute(request);
        if (response.getStatusLine().getStatusCode() == 200) {
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators; JSON does not need the line breaks.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            try {
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }
            String result = builder.toString();
            if (!result.equals(null)) {
                appInfos = new ArrayList();
                JSONTokener jsonTokener = new JSONTokener(result);
                // The body must be a JSON object holding totalpage, current and a data array; if
                // one is missing, a JSONException reaches the caller and no list is returned.
                JSONObject info = (JSONObject) jsonTokener.nextValue();
                String pages = info.getString("totalpage");
                if (pageTotals == null) {
                    pageTotals = new HashMap();
                }
                pageTotals.put(key, pages);
                currentPage = info.getString("current");
                DebugLog.log("tag", "tree this is get json info is:" + getTotalPage(key) + " pages:" + currentPage);
                JSONArray article = info.getJSONArray("data");

                for (int i = 0; i < article.length(); i++) {
                    // Each array element becomes one AppInfo; fields absent from the element are
                    // left as empty strings.
                    JSONObject job = (JSONObject) article.opt(i);
                    AppInfo appInfo = new AppInfo();
                    appInfo.iconUrl = getJsonString(job, "icon");
                    appInfo.name = getJsonString(job, "topic_cn");
                    appInfo.url = getJsonString(job, "address");
                    appInfo.fileName = getJsonString(job, "package");
                    appInfo.editionCode = getJsonString(job, "edition_code");
                    appInfo.sizeText = getJsonString(job, "size");
                    appInfo.editionName = getJsonString(job, "edition_name");

                    appInfos.add(appInfo);
                }
            }
        }
        // Releases the client's connections on both the 200 and the non-200 path.
        httpclient.getConnectionManager().shutdown();
        return appInfos;
    }

    public static void installApk(Context context, String filePath) {

        // Fallback intent: ACTION_VIEW on the file URI with NEW_TASK set, so it can also be
        // started from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file=new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //优先直接调用系统安装界面
        Intent mainintent = new Intent();
        // First choice is the platform installer activity, named explicitly and started for result
        // with request code 100.
        mainintent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        mainintent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Both startActivityForResult steps cast context to Activity. With an application or
        // service context the cast throws, both catches take it, and the chain ends at the plain
        // startActivity call. DownloadThread passes the service's application context, so its
        // installs take that last path.
        try {
            ((Activity) context).startActivityForResult(mainintent, 100);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                ((Activity) context).startActivityForResult(intent, 100);
            } catch (Exception e2) {
                e2.printStackTrace();
                context.startActivity(intent);
            }
        }
    }

    public static boolean isWifiEnabled(Context context) {
        boolean isWifi = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // True when the Wi-Fi radio is switched on, whether or not it is connected to a
                // network.
                if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                    isWifi = true;
                }
            }
        } catch (Exception e) {
            DebugLog.log("tag", "tree :" + e.toString());
            e.printStackTrace();
        }
        return isWifi;
    }

    public static boolean isPackageInstalled(Context context, String packName) {
        // Null or empty names are reported as not installed without asking PackageManager.
        if (packName != null && (!"".equals(packName))) {
            try {
                PackageManager pm = context.getPackageManager();
                // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
                // kept.
                pm.getApplicationInfo(packName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isApkDownloaded(String name) {
        // Only a finished file counts; a download in progress is still named .temp until
        // DownloadThread renames it.
        File file = new File(downloadDir + name + ".apk");
        return file.exists();
    }
}
