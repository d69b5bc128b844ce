/*
 * Handles a tap on an app row. An installed package is ignored, and an APK already in the download
 * directory is installed. Otherwise a download starts, unless the URL's record already says
 * downloading. Starting switches the row to progress and registers the item as the URL's record.
 * With Wi-Fi on, DownServer is then asked to download it; without Wi-Fi, a toast is shown and the
 * row reverts.
 */
package com.pridelin.recommand;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pridelin.youbacompass.MyApplication;

final class DownloadClickListener implements android.view.View.OnClickListener {
    final AppListAdapter adapter;
    final AppInfo item;
    final ViewHolder holder;

    DownloadClickListener(AppListAdapter adapter1, AppInfo appinfo, ViewHolder viewholder) {
        adapter = adapter1;
        item = appinfo;
        holder = viewholder;
    }

    @Override
    public final void onClick(View v) {
        if (!AppUtils.isPackageInstalled(adapter.context, item.fileName)) {
            if (AppUtils.isApkDownloaded(item.name)) {
                StringBuilder stringbuilder = new StringBuilder();
                // Example: an item named Foo is installed from downloadDir followed by Foo.apk.
                String path = stringbuilder.append(AppUtils.downloadDir).append(item.name).append(".apk").toString();
                AppUtils.installApk(adapter.context, path);
            } else {
                AppInfo event = adapter.app.getListener(item.url);
                // A tap during a running download does nothing.
                if (event == null || event.state != AppInfo.STATE_DOWNLOADING) {
                    holder.downButton.setVisibility(8);
                    holder.installButton.setVisibility(8);
                    holder.cancelButton.setVisibility(0);
                    holder.percentView.setVisibility(0);
                    holder.progressBar.setVisibility(0);
                    holder.progressBar.setProgress(0);
                    holder.sizeView.setVisibility(8);
                    holder.percentView.setText("0%");
                    // The record must say downloading before the service starts, so getView and
                    // refreshProgress draw progress for it.
                    item.state = AppInfo.STATE_DOWNLOADING;
                    adapter.app.putListener(item.url, item);
                    if (AppUtils.isWifiEnabled(adapter.context)) {
                        MyApplication.getInstance().putListener(item.url, item);
                        Intent intent = new Intent("down.serve.add");
                        intent.putExtra("type", 2);
                        intent.putExtra("APK_URL", item.url);
                        intent.setClass(adapter.context, com.pridelin.recommand.down.DownServer.class);
                        adapter.context.startService(intent);
                    } else {
                        Toast.makeText(adapter.context, "没有开启 Wifi，请开启后重试", Toast.LENGTH_SHORT).show();
                        // The record stays registered with the default state; refreshProgress then
                        // finds it and restores the download button on the visible row.
                        item.state = AppInfo.STATE_DEFAULT;
                        MyApplication.getInstance().putListener(item.url, item);
                        adapter.refreshProgress(item.url);
                    }
                }
            }
        }
    }
}
