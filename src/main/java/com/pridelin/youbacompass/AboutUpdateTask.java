/*
 * Checks for a newer app version from the About screen: doInBackground fetches a CompassItem off
 * the UI thread, and onPostExecute, back on the UI thread, stores it in the activity's updateInfo.
 * It then either opens the update screen or shows a toast. A null result does nothing. When
 * checkOncePerDay is set and the update is not forced, a prompt saved less than 24 hours ago
 * suppresses both the screen and the toast.
 */
package com.pridelin.youbacompass;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridelin.youbacompass.util.AppPrefs;
import com.pridelin.youbacompass.util.CompassItem;

final class AboutUpdateTask extends AsyncTask {

    AboutUpdateTask(AboutCompassActivity aboutCompassActivity, Boolean checkOncePerDay)
    {
      this.aboutActivity = aboutCompassActivity;
      this.checkOncePerDay = checkOncePerDay;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      String url = "http://setup.market.example/compass.xml";
      return AppPrefs.fetchUpdateInfo(this.aboutActivity.activity, url);
    }

    @Override
    protected final void onPostExecute(Object result) {
      CompassItem item = (CompassItem)result;
      super.onPostExecute(item);
      if (item != null) {
    	  aboutActivity. updateInfo = item;
    	  
        // 86400000 ms is 24 h; e.g. a prompt saved 3 h ago gives 10,800,000, under the limit, so
        // the method returns before any version check. updateInfo was already stored above, so it
        // is kept even then.
        if (!item.forceUpdate && this.checkOncePerDay) {
          long timeLong = AppPrefs.getLastPromptTime(aboutActivity.activity);

          if (System.currentTimeMillis() - timeLong < 86400000L)
            return;
        }

        PackageManager manager = aboutActivity.activity.getPackageManager();
        try {
          String versionName = manager.getPackageInfo(aboutActivity.activity.getPackageName(), 0).versionName;
          if (!TextUtils.isEmpty(item.versionName)) {
            int compareVersion = AppPrefs.compareVersions(item.versionName, versionName);
            if (compareVersion > 0) {
             AboutCompassActivity.startUpdateActivity(aboutActivity);
            }
            
            else {
              Toast.makeText(aboutActivity.activity, aboutActivity.getString(R.string.new_version), Toast.LENGTH_SHORT).show();
            }
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    final AboutCompassActivity aboutActivity;
    boolean checkOncePerDay;
  }
