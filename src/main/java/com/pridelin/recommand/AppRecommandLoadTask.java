/*
 * Does the same paging load as AppNewLoadTask, but for AppRecommand's list key and URL pattern.
 * onPreExecute marks the fragment loading and chooses between full-screen progress and the list
 * with its footer. doInBackground fetches only an uncached page and posts -1 to the fragment's
 * handler on failure. onPostExecute appends the rows to the PageData kept in MyApplication and
 * refreshes the adapter. Clearing loading at the end lets the scroll listener request the next
 * page.
 */
package com.pridelin.recommand;

import android.os.AsyncTask;

import com.pridelin.youbacompass.MyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

final class AppRecommandLoadTask extends AsyncTask {
    final AppRecommand fragment;
    boolean initialLoad;
    /**
     * Set only when fetchPage makes a request, so a null result can be told apart from a cache
     * hit.
     */
    boolean needsFetch;
    /**
     * Stored here because onPostExecute receives only the list.
     */
    int requestedPage;
    boolean resetAdapter;

    public AppRecommandLoadTask(AppRecommand fragment, boolean initialLoad) {
        this.fragment = fragment;
        this.initialLoad = initialLoad;
    }

    /**
     * Example: with page 3 cached, requesting 4 fetches it, while requesting 3 returns null with
     * needsFetch still false.
     */
    private ArrayList fetchPage(Integer pages[]) {
        ArrayList arraylist;
        requestedPage = pages[0].intValue();
        arraylist = null;
        MyApplication myapplication = fragment.app;
        String s = AppRecommand.getListKey();
        PageData pagedata = myapplication.getItem(s);
        // only fetch pages that are not cached yet
        if (pagedata == null || pagedata.page < requestedPage) {
            needsFetch = true;
            String s1 = String.format(AppRecommand.getUrlFormat(), new Object[] {
                Integer.valueOf(requestedPage)
            });
            try {
                arraylist = AppUtils.loadAppList(s1, AppRecommand.getListKey());
                return arraylist;
            } catch (SocketTimeoutException sockettimeoutexception) {
                fragment.handler.sendEmptyMessage(-1);
                sockettimeoutexception.printStackTrace();
                return arraylist;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                fragment.handler.sendEmptyMessage(-1);
                return arraylist;
            } catch (IOException e1) {
                fragment.handler.sendEmptyMessage(-1);
                e1.printStackTrace();
                return arraylist;
            } catch (JSONException e2) {
                fragment.handler.sendEmptyMessage(-1);
                e2.printStackTrace();
                return arraylist;
            } catch (Exception e3) {
                fragment.handler.sendEmptyMessage(-1);
                e3.printStackTrace();
                return arraylist;
            }
        }
        return arraylist;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return fetchPage((Integer[]) params);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ArrayList arraylist = (ArrayList) obj;
        super.onPostExecute(arraylist);
        MyApplication myapplication = fragment.app;
        String s = AppRecommand.getListKey();
        PageData pagedata = myapplication.getItem(s);
        if (arraylist != null) {
            if (pagedata == null) {
                // The first successful page creates the cache entry and reads the total page count
                // once.
                pagedata = new PageData();
                pagedata.items = arraylist;
                pagedata.total = Integer.valueOf(AppUtils.getTotalPage(AppRecommand.getListKey()));
                pagedata.page = requestedPage;
                MyApplication myapplication1 = fragment.app;
                String s1 = AppRecommand.getListKey();
                myapplication1.putItem(s1, pagedata);
            } else {
                // Later pages append to the list the adapter already holds.
                pagedata.items.addAll(arraylist);
                pagedata.page = requestedPage;
            }
        } else if (needsFetch) {
            // A real fetch that produced nothing means no further pages should be offered.
            fragment.hideFooter();
        }
        fragment.progressView.setVisibility(8);
        fragment.listView.setVisibility(0);
        if (pagedata != null) {
            fragment.adapter.setItems(pagedata.items);
            // fewer than a full page means there is nothing more to load
            if (pagedata.items.size() < 10) {
                fragment.hideFooter();
            }
        } else {
            // onPreExecute already hid the empty view, so only the never-cached case needs to
            // touch it here.
            fragment.emptyView.setVisibility(0);
        }
        if (resetAdapter) {
            fragment.listView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
        // Cleared last so the scroll listener waits until this page is fully applied.
        fragment.loading = false;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        fragment.loading = true;
        needsFetch = false;
        if (initialLoad) {
            fragment.progressView.setVisibility(0);
            fragment.listView.setVisibility(8);
            fragment.emptyView.setVisibility(8);
        } else {
            fragment.emptyView.setVisibility(8);
            fragment.listView.setVisibility(0);
            fragment.progressView.setVisibility(8);
        }
        // The footer is shown at the start of every load and hidden when paging ends.
        fragment.footerView.setVisibility(0);
    }
}
