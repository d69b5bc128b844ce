/*
 * Builds the list screen that both app tabs share and keeps its rows in step with download
 * progress broadcasts. onCreateView inflates the layout, adds the footer before setting the
 * adapter, installs the subclass's scroll listener and registers the progress receiver, then asks
 * the subclass for page one; onDestroyView unregisters that receiver. Subclasses set handler in
 * their constructors and supply the scroll listener and first-page load. The fields are
 * package-visible so load tasks, scroll listeners and error handlers given the fragment can reach
 * the views and the loading state.
 */
package com.pridelin.recommand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pridelin.youbacompass.MyApplication;

import com.pridelin.youbacompass.R;

/**
 * What AppRecommand and AppNew share: the list with its progress, empty and footer views, and the
 * rows that redraw when DownloadThread reports on a download.
 */
abstract class AppListFragment extends Fragment {
    Context context;
    MyApplication app;
    Handler handler;
    View progressView;
    ListView listView;
    View emptyView;
    View footerView;
    AppListAdapter adapter;
    boolean loading;
    int lastVisibleItem;
    int totalItemCount;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so progress reaches the
     * adapter only while the view exists; the extra under IntentExtras.apkUrlKey names the
     * download.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            adapter.refreshProgress(intent.getStringExtra(IntentExtras.apkUrlKey));
        }
    };

    abstract AbsListView.OnScrollListener createScrollListener();

    abstract void loadFirstPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        app = MyApplication.getInstance();
        View view = inflater.inflate(R.layout.app_list, container, false);
        progressView = view.findViewById(R.id.list_progress);
        emptyView = view.findViewById(R.id.list_empty);
        listView = (ListView) view.findViewById(R.id.app_list);
        footerView = inflater.inflate(R.layout.list_footer, null);
        // The footer goes in before setAdapter, since older ListView versions accept footers only
        // then; the list then wraps the adapter in a HeaderViewListAdapter.
        listView.addFooterView(footerView);
        adapter = new AppListAdapter(context, listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener());
        context.registerReceiver(progressReceiver, new IntentFilter("down.serve.doing"));
        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(progressReceiver);
        super.onDestroyView();
    }

    /**
     * GONE keeps the footer row in the list but gives it no space, so the adapter wrapper and item
     * count stay as they were.
     */
    final void hideFooter() {
        footerView.setVisibility(View.GONE);
    }
}
