/*
 * Makes the tab of chosen apps: its list key and page url format, an error handler set in the
 * constructor before onCreateView runs, its scroll listener, and a load of page one that, unlike
 * AppNew's, is given no list key.
 */
package com.pridelin.recommand;

import android.widget.AbsListView;

/**
 * The 精选应用 tab.
 */
public final class AppRecommand extends AppListFragment {
    public AppRecommand() {
        handler = new AppRecommandErrorHandler(this);
    }

    public static String getListKey() {
        return "app_recommand";
    }

    public static String getUrlFormat() {
        return "http://app.market.example/apps/recommand?page=%d";
    }

    @Override
    AbsListView.OnScrollListener createScrollListener() {
        return new AppRecommandScrollListener(this);
    }

    @Override
    void loadFirstPage() {
        new AppRecommandLoadTask(this, true).execute(new Integer[] { Integer.valueOf(1) });
    }
}
