/*
 * Binds a ListView of AppInfo rows: icon, name, size and the download, install, cancel and
 * progress widgets. getView picks each row's widgets from two sources. It first checks whether the
 * package is installed, then checks the per-URL download record that MyApplication keeps. It also
 * attaches the click listeners that start or cancel a download. refreshProgress updates one
 * visible row in place, reading that same record through computePercent. Until setItems is called
 * the list reports zero rows.
 */
package com.pridelin.recommand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelin.recommand.down.ImageLoader;
import com.pridelin.youbacompass.MyApplication;

import java.util.ArrayList;

import com.pridelin.youbacompass.R;

public final class AppListAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as is, not copied. The load tasks keep appending to it, so the
     * list must be told its data changed after each append.
     */
    private ArrayList items;
    Context context;
    /**
     * Shared image loader that fills each row's icon from its URL.
     */
    ImageLoader downloader;
    /**
     * Source of the per-URL download records read by getView, refreshProgress and computePercent.
     */
    MyApplication app;
    /**
     * Needed by refreshProgress to turn an item index into the row view currently on screen.
     */
    ListView listView;

    public AppListAdapter(Context ctx, ListView list) {
        context = ctx;
        downloader = ImageLoader.getInstance(context);
        listView = list;
        app = MyApplication.getInstance();
    }

    /**
     * Returns null while no list is set; an index past the end throws from ArrayList.get.
     */
    private AppInfo getItemAt(int ainteger) {
        if (items != null)  {
            return (AppInfo) items.get(ainteger);
        }
        return null;
    }

    /**
     * Turns the URL's download record into a whole percentage, or 0 when there is no record.
     * Example: 512 of 2048 bytes gives 25.0, returned as 25.
     */
    private static int computePercent(String apkUrl) {
        float percent = 0.0F;
        MyApplication myapplication = MyApplication.getInstance();
        AppInfo listener = myapplication.getListener(apkUrl);
        if (listener != null) {
            float total = listener.totalBytes;
            // The division is done in float, so partial progress is not lost to integer division
            // before scaling.
            percent = ((float) listener.downloadedBytes / total) * 100F;
        }
        // The cast truncates, so 999 of 1000 bytes reports 99, not 100.
        return (int) percent;
    }

    /**
     * Redraws the progress of the first item whose url matches, but only if its row is on screen.
     * Callers such as DownloadClickListener use it to bring a row up to date after changing the
     * record.
     */
    public final void refreshProgress(String downloadUrl) {
        if (items == null)  {
            return;
        }
        int i = 0;
        do {
            if (i >= items.size()) {
                break;
            }
            if (((AppInfo) items.get(i)).url.equals(downloadUrl)) {
                int percent = computePercent(downloadUrl);
                // Child views exist only for visible rows and are indexed from the first visible
                // position.
                int firstVisible = listView.getFirstVisiblePosition();
                // Example: item 12 with first visible position 10 is child 2.
                int itemIndex = i - firstVisible;
                View itemView = listView.getChildAt(itemIndex);
                // The row is scrolled off; getView will bind it correctly when it comes back into
                // view.
                if (itemView == null)  {
                    return;
                }

                // A fresh holder filled straight from the row view, so this does not rely on the
                // row's tag.
                ViewHolder holder = new ViewHolder(this);
                holder.downButton = (Button) itemView.findViewById(R.id.btn_down);
                holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
                holder.percentView = (TextView) itemView.findViewById(R.id.app_down_percent);
                holder.cancelButton = (ImageButton) itemView.findViewById(R.id.image_btn_cancel);
                holder.sizeView = (TextView) itemView.findViewById(R.id.app_size);

                if (holder.percentView != null) {
                    TextView textView = holder.percentView;
                    String s = percent + "%";
                    textView.setText(s);
                }
                if (holder.progressBar != null)
                    holder.progressBar.setProgress(percent);

                AppInfo listener = app.getListener(downloadUrl);
                if (listener == null)  {
                    return;
                }

                // The default state restores the download look, with its label, and hides the
                // progress widgets.
                if (listener.state == AppInfo.STATE_DEFAULT) {
                    if (holder.downButton != null) {
                        holder.downButton.setVisibility(0);
                        holder.downButton.setText("下载");
                    }
                    if (holder.sizeView != null)
                        holder.sizeView.setVisibility(0);
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(8);
                        holder.percentView.setVisibility(8);
                        holder.cancelButton.setVisibility(8);
                    }
                }

                // The installable state shows the same button relabelled for install.
                if (listener.state == AppInfo.STATE_INSTALLABLE) {
                    if (holder.downButton != null) {
                        holder.downButton.setVisibility(0);
                        holder.downButton.setText("安装");
                    }
                    if (holder.sizeView != null)
                        holder.sizeView.setVisibility(0);
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(8);
                        holder.percentView.setVisibility(8);
                        holder.cancelButton.setVisibility(8);
                    }
                }
                // Only the first matching item is updated.
                return;
            }
            i++;
        } while (true);
    }

    public final void setItems(ArrayList arraylist) {
        items = arraylist;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public final long getItemId(int id) {
        // Every row reports the same id, 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AppInfo info = getItemAt(position);
        ViewHolder viewHolder;

        //do init views stuff
        if (view == null)  {
            // New rows are inflated and their widget lookups cached once in the tag; recycled rows
            // take the holder back from the tag.
            viewHolder = new ViewHolder(this);
            view = View.inflate(context, R.layout.list_item, null);

            viewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.app_name);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.app_size);

            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.list_item_lay);

            viewHolder.installButton = (TextView) view.findViewById(R.id.btn_state_install);
            viewHolder.downButton = (Button) view.findViewById(R.id.btn_down);
            viewHolder.cancelButton = (ImageButton) view.findViewById(R.id.image_btn_cancel);
            viewHolder.percentView = (TextView) view.findViewById(R.id.app_down_percent);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        if (viewHolder != null) {

            //set item data
            downloader.displayImage(info.iconUrl, viewHolder.icon);
            viewHolder.nameView.setText(info.name);
            viewHolder.sizeView.setText(info.sizeText);
            // Every widget is reset to the idle look first, because a recycled view still shows
            // the previous row's state.
            viewHolder.sizeView.setVisibility(0);
            viewHolder.downButton.setVisibility(0);
            viewHolder.installButton.setVisibility(8);
            viewHolder.progressBar.setVisibility(8);
            viewHolder.percentView.setVisibility(8);
            viewHolder.cancelButton.setVisibility(8);
            viewHolder.progressBar.setProgress(0);
            viewHolder.percentView.setText("0%");

            // An installed package takes precedence over any download record and shows only the
            // installed marker.
            if (AppUtils.isPackageInstalled(context, info.fileName)) {
                viewHolder.downButton.setVisibility(8);
                viewHolder.installButton.setVisibility(0);
                viewHolder.progressBar.setVisibility(8);
                viewHolder.percentView.setVisibility(8);
                viewHolder.cancelButton.setVisibility(8);
            } else {
                AppInfo listener = app.getListener(info.url);
                if (listener != null) {
                    // While downloading, the progress bar and percentage replace the button and
                    // size.
                    if (listener.state == AppInfo.STATE_DOWNLOADING) {
                        viewHolder.downButton.setVisibility(8);
                        viewHolder.installButton.setVisibility(8);
                        viewHolder.cancelButton.setVisibility(0);
                        viewHolder.percentView.setVisibility(0);
                        viewHolder.progressBar.setVisibility(0);
                        viewHolder.sizeView.setVisibility(8);
                        viewHolder.progressBar.setProgress(computePercent(listener.url));
                        viewHolder.percentView.setText(computePercent(listener.url) + "%");
                    } else if (listener.state == AppInfo.STATE_INSTALLABLE) {
                        viewHolder.downButton.setVisibility(0);
                        viewHolder.installButton.setVisibility(8);
                        viewHolder.cancelButton.setVisibility(8);
                        viewHolder.percentView.setVisibility(8);
                        viewHolder.progressBar.setVisibility(8);
                        viewHolder.sizeView.setVisibility(0);
                        viewHolder.downButton.setText("安装");
                    } else {
                        // Any other recorded state, such as cancelled or default, falls back to
                        // the idle download look.
                        viewHolder.downButton.setVisibility(0);
                        viewHolder.installButton.setVisibility(8);
                        viewHolder.cancelButton.setVisibility(8);
                        viewHolder.percentView.setVisibility(8);
                        viewHolder.progressBar.setVisibility(8);
                        viewHolder.sizeView.setVisibility(0);
                        viewHolder.downButton.setText("下载");
                        viewHolder.progressBar.setProgress(0);
                        viewHolder.percentView.setText("0%");
                    }
                } else {
                    // No record means no download was ever started for this URL.
                    viewHolder.downButton.setVisibility(0);
                    viewHolder.installButton.setVisibility(8);
                    viewHolder.cancelButton.setVisibility(8);
                    viewHolder.percentView.setVisibility(8);
                    viewHolder.progressBar.setVisibility(8);
                    viewHolder.sizeView.setVisibility(0);
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.percentView.setText("0%");

                    viewHolder.downButton.setText("下载");
                }
            }

            //bind events
            viewHolder.itemLayout.setOnClickListener(new DownloadClickListener(this, info, viewHolder));
            // Both listeners are replaced on every bind, so clicks on a recycled row act on the
            // current item and holder. A tap anywhere in the row layout goes to
            // DownloadClickListener.
            viewHolder.cancelButton.setOnClickListener(new CancelClickListener(this, info, viewHolder));

        }
        return view;
    }
}
