/*
 * Cancels one row's download. It removes the URL's record from MyApplication, so getView and
 * refreshProgress stop seeing it, and marks the item cancelled with zero downloaded bytes. It then
 * sends DownServer an intent with type 5 for that URL and resets the row to the idle download
 * look.
 */
package com.pridelin.recommand;

import android.content.Intent;
import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
    final AppListAdapter adapter;
    final AppInfo item;
    final ViewHolder holder;

    CancelClickListener(AppListAdapter adapter1, AppInfo appinfo, ViewHolder viewholder) {
        adapter = adapter1;
        item = appinfo;
        holder = viewholder;
    }

    @Override
    public final void onClick(View v) {
        adapter.app.removeListener(item.url);
        item.state = AppInfo.STATE_CANCELLED;
        item.downloadedBytes = 0L;
        Intent intent = new Intent("down.serve.add");
        intent.putExtra("type", 5);
        // apkUrlKey holds the same key that DownloadClickListener writes as a literal.
        intent.putExtra(IntentExtras.apkUrlKey, item.url);
        intent.setClass(adapter.context, com.pridelin.recommand.down.DownServer.class);
        adapter.context.startService(intent);
        holder.downButton.setVisibility(0);
        holder.installButton.setVisibility(8);
        holder.cancelButton.setVisibility(8);
        holder.percentView.setVisibility(8);
        holder.progressBar.setVisibility(8);
        holder.sizeView.setVisibility(0);
        holder.downButton.setText("下载");
    }
}
