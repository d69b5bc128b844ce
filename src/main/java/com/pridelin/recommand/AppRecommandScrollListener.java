package com.pridelin.recommand;

import android.widget.AbsListView;

import com.pridelin.youbacompass.MyApplication;

/**
 * Starts the next AppRecommand page when a scroll stops within three rows of the end.
 */
final class AppRecommandScrollListener implements android.widget.AbsListView.OnScrollListener {
    final AppRecommand fragment;

    AppRecommandScrollListener(AppRecommand apprecommand) {
        fragment = apprecommand;
    }

    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
        // One past the last visible row, e.g. 20 + 8 = 28.
        fragment.lastVisibleItem = i + j;
        fragment.totalItemCount = k;
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        // load the next page when within three items of the end
        if (fragment.lastVisibleItem >= fragment.totalItemCount - 3) {
            MyApplication myapplication = fragment.app;
            String s = AppRecommand.getListKey();
            PageData pagedata = myapplication.getItem(s);
            // Skips while a load is running, so only one page request is active at a time.
            if (pagedata != null && !fragment.loading) {
                int j = Integer.valueOf(pagedata.total).intValue();
                DebugLog.log("tag", "tree this is page:" + j + "total:" + pagedata.total);
                // Reaching the total page count ends paging and hides the footer.
                if (pagedata.page >= j) {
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
