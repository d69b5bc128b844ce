/*
 * Drives paging for AppNew. onScroll records on the fragment the index just past the last visible
 * row and the total row count. onScrollStateChanged uses these to start an AppNewLoadTask for the
 * next page, or hides the footer once the cached page reaches the total.
 */
package com.pridelin.recommand;

import android.widget.AbsListView;

final class AppNewScrollListener implements android.widget.AbsListView.OnScrollListener {
    final AppNew fragment;

    AppNewScrollListener(AppNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 with 8 visible gives 13; with 15 rows, 13 >= 15 - 3 passes the
        // check below.
        fragment.lastVisibleItem = firstVisibleItem + visibleItemCount;
        fragment.totalItemCount = totalItemCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page when within three items of the end
        if (fragment.lastVisibleItem >= fragment.totalItemCount - 3) {
            PageData pagedata = fragment.app.getItem(AppNew.getListKey());
            // Nothing happens before the first page is cached or while a task is still running.
            if (pagedata != null && !fragment.loading) {
                DebugLog.log("tag", "tree this is page:" + pagedata.total + " total:" + pagedata.total);
                // Reaching the total page count means the last page is loaded.
                if (pagedata.page >= pagedata.total) {
                    fragment.hideFooter();
                } else {
                    (new AppNewLoadTask(fragment, false, AppNew.getListKey())).execute(new Integer[] {
                        Integer.valueOf(1 + pagedata.page)
                    });
                }
                return;
            }
        }
    }
}
