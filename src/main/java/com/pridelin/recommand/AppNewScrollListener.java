package com.pridelin.recommand;

import android.widget.AbsListView;

import com.pridelin.youbacompass.MyApplication;

/**
 * Starts the next AppNew page when a scroll stops near the end of the list.
 */
final class AppNewScrollListener implements android.widget.AbsListView.OnScrollListener {
    final AppNew fragment;

    AppNewScrollListener(AppNew appnew) {
        fragment = appnew;
    }

    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
        // First visible index plus visible count, so 20 + 8 = 28 is one past the last visible row.
        fragment.lastVisibleItem = i + j;
        fragment.totalItemCount = k;
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        // load the next page when within three items of the end
        if (fragment.lastVisibleItem >= fragment.totalItemCount - 3) {
            MyApplication myapplication = fragment.app;
            String s = AppNew.getListKey();
            PageData pagedata = myapplication.getItem(s);
            // The loading flag prevents a second task for the same page while one is still
            // running.
            if (pagedata != null && !fragment.loading) {
                int j = Integer.valueOf(pagedata.total).intValue();
                DebugLog.log("tag", "tree this is page:" + j + " total:" + pagedata.total);
                // When the cached page has reached the total page count there is nothing left, so
                // the footer is hidden instead of loading.
                if (pagedata.page >= j) {
                    fragment.hideFooter();
                } else {
                    boolean flag = false;
                    String s1 = AppNew.getListKey();
                    (new AppNewLoadTask(fragment, flag, s1)).execute(new Integer[] {
                        Integer.valueOf(1 + pagedata.page)
                    });
                }
                return;
            }
        }
    }
}
