/*
 * Makes the tab of new apps: its list key and page url format, an error handler set in the
 * constructor so it exists before onCreateView runs, its scroll listener, and a load of page one
 * that gets the list key.
 */
package com.pridelin.recommand;

import android.widget.AbsListView;

/**
 * The 新鲜汇 tab.
 */
public final class AppNew extends AppListFragment {
    public AppNew() {
        handler = new AppNewErrorHandler(this);
    }

    public static String getListKey() {
        return "app_new";
    }

    public static String getUrlFormat() {
        return "http://app.market.example/apps/new?page=%d";
    }

    @Override
    AbsListView.OnScrollListener createScrollListener() {
        return new AppNewScrollListener(this);
    }

    @Override
    void loadFirstPage() {
        new AppNewLoadTask(this, true, getListKey()).execute(new Integer[] { Integer.valueOf(1) });
    }
}
