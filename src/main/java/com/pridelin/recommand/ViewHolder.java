/*
 * Caches a row's widget references, so getView looks them up once per inflated row and keeps them
 * as the view's tag. refreshProgress fills only the widgets it updates.
 */
package com.pridelin.recommand;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
    Button downButton;
    TextView installButton;
    ImageButton cancelButton;
    ImageView icon;
    TextView nameView;
    TextView percentView;
    ProgressBar progressBar;
    TextView sizeView;
    LinearLayout itemLayout;
    final AppListAdapter adapter;

    ViewHolder(AppListAdapter appListAdapter) {
        adapter = appListAdapter;
    }
}
