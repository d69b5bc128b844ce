/*
 * Drives paging for AppRecommand. onScroll saves on the fragment the index just past the last
 * visible row and the row count. onScrollStateChanged uses them to request the next page through
 * AppRecommandLoadTask, or hides the footer when the cached page has reached the total.
 */
package com.pridelin.recommand;

import android.widget.AbsListView;

final class AppRecommandScrollListener implements android.widget.AbsListView.OnScrollListener {
    final AppRecommand fragment;

    AppRecommandScrollListener(AppRecommand fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10 with 6 visible gives 16; with 18 rows, 16 >= 15 starts a load.
        fragment.lastVisibleItem = firstVisibleItem + visibleItemCount;
        fragment.totalItemCount = totalItemCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page when within three items of the end
        if (fragment.lastVisibleItem >= fragment.totalItemCount - 3) {
            PageData pagedata = fragment.app.getItem(AppRecommand.getListKey());
            // Skipped until the first page is cached and whenever a task is already loading.
            if (pagedata != null && !fragment.loading) {
                DebugLog.log("tag", "tree this is page:" + pagedata.total + "total:" + pagedata.total);
                if (pagedata.page >= pagedata.total) {
                    fragment.hideFooter();
                    return;
                } else {
                    (new AppRecommandLoadTask(fragment, false)).execute(new Integer[] {
                        Integer.valueOf(1 + pagedata.page)
                    });
                    return;
                }
            }
        }
    }
}
