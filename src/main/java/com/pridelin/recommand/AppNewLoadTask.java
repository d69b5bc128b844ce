/*
 * Loads one page of the AppNew list off the UI thread and merges it into the PageData that
 * MyApplication caches under AppNew's list key. onPreExecute sets fragment.loading and shows
 * either the full-screen progress view or the list with its footer. doInBackground fetches only an
 * uncached page, posting -1 to the fragment's handler on failure. onPostExecute appends the rows,
 * hands the cached list to the adapter and finally clears loading. That flag keeps the scroll
 * listener from starting a second task while one runs.
 */
package com.pridelin.recommand;

import android.os.AsyncTask;

import com.pridelin.youbacompass.MyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

final class AppNewLoadTask extends AsyncTask {
    String category;
    final AppNew fragment;
    /**
     * True shows the full-screen progress view in place of the list; false keeps the list visible
     * while a page is appended.
     */
    boolean initialLoad;
    /**
     * Set only when fetchPage really goes to the network, so onPostExecute can tell a failed fetch
     * from a page that was already cached.
     */
    boolean needsFetch;
    /**
     * Kept on the task because onPostExecute receives only the list and still has to record which
     * page it was.
     */
    int requestedPage;
    boolean resetAdapter;

    public AppNewLoadTask(AppNew fragment, boolean initialLoad, String category) {
        this.fragment = fragment;
        this.initialLoad = initialLoad;
        this.category = category;
    }

    /**
     * Example: with page 2 cached, a request for 3 fetches it, while a request for 2 or 1 returns
     * null without touching the network.
     */
    private ArrayList fetchPage(Integer pages[]) {
        ArrayList arraylist;
        requestedPage = pages[0].intValue();
        arraylist = null;
        MyApplication myapplication = fragment.app;
        String s = AppNew.getListKey();
        PageData pagedata = myapplication.getItem(s);
        // only fetch pages that are not cached yet
        if (pagedata == null || pagedata.page < requestedPage) {
            needsFetch = true;
            String s1 = String.format(AppNew.getUrlFormat(), new Object[] {
                Integer.valueOf(requestedPage)
            });
            try {
                arraylist = AppUtils.loadAppList(s1, AppNew.getListKey());
                return arraylist;
            } catch (SocketTimeoutException sockettimeoutexception) {
                DebugLog.log("tag", "connect timeout");
                fragment.handler.sendEmptyMessage(-1);
                sockettimeoutexception.printStackTrace();
                return arraylist;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                fragment.handler.sendEmptyMessage(-1);
                DebugLog.log("tag", "err4");
                return arraylist;
            } catch (IOException e1) {
                DebugLog.log("tag", "err3");
                fragment.handler.sendEmptyMessage(-1);
                e1.printStackTrace();
                return arraylist;
            } catch (JSONException e2) {
                fragment.handler.sendEmptyMessage(-1);
                e2.printStackTrace();
                DebugLog.log("tag", "err2");
                return arraylist;
            } catch (Exception e3) {
                fragment.handler.sendEmptyMessage(-1);
                DebugLog.log("tag", "err1");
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
        String s = AppNew.getListKey();
        PageData pagedata = myapplication.getItem(s);
        if (arraylist != null) {
            if (pagedata == null) {
                // The first successful page creates the cache entry and reads the total page count
                // once.
                pagedata = new PageData();
                pagedata.items = arraylist;
                DebugLog.log("tag", "tree this is getTotal");
                pagedata.total = Integer.valueOf(AppUtils.getTotalPage(AppNew.getListKey()));
                pagedata.page = requestedPage;
                MyApplication myapplication1 = fragment.app;
                String s1 = AppNew.getListKey();
                myapplication1.putItem(s1, pagedata);
            } else {
                // Later pages append to the same list the adapter already holds.
                pagedata.items.addAll(arraylist);
                pagedata.page = requestedPage;
            }
        } else if (needsFetch) {
            // A null result after a real fetch means the request failed or returned nothing, so
            // the footer is hidden.
            fragment.hideFooter();
        }
        fragment.progressView.setVisibility(8);
        fragment.listView.setVisibility(0);
        if (pagedata == null) {
            // The empty view appears only when nothing has ever been cached, for example when the
            // first page failed.
            fragment.emptyView.setVisibility(0);
        } else {
            fragment.emptyView.setVisibility(8);
            fragment.adapter.setItems(pagedata.items);
            // fewer than a full page means there is nothing more to load
            if (pagedata.items.size() < 10) {
                fragment.hideFooter();
            }
        }
        if (resetAdapter) {
            fragment.listView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
        // Cleared last so the scroll listener can start the next page only after this one is fully
        // applied.
        fragment.loading = false;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        fragment.loading = true;
        // Reset on each run because fetchPage sets it only when it fetches.
        needsFetch = false;
        if (initialLoad) {
            fragment.emptyView.setVisibility(8);
            fragment.progressView.setVisibility(0);
            fragment.listView.setVisibility(8);
        } else {
            fragment.progressView.setVisibility(8);
            fragment.listView.setVisibility(0);
            fragment.emptyView.setVisibility(8);
        }
        // The footer is shown at the start of every load; onPostExecute hides it when no more
        // pages are expected.
        fragment.footerView.setVisibility(0);
    }
}
