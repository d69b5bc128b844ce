/*
 * Runs the background update check for UpdateService: doInBackground fetches a CompassItem, and
 * onPostExecute decides whether to launch UpdateActivity. It then stops the service on every path,
 * including a null result or a missing package. A forced update always opens the dialog as type 1.
 * An unforced one opens it as type 0 only when checkOncePerDay is true, the last prompt is more
 * than 24 hours old and compareVersions ranks the fetched version above the installed one.
 */
package com.pridelin.youbacompass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pridelin.youbacompass.util.AppPrefs;
import com.pridelin.youbacompass.util.CompassItem;

 final class ServiceUpdateTask extends AsyncTask
  {

    ServiceUpdateTask(UpdateService updateService, Boolean checkOncePerDay)
    {
      this.service = updateService;
      this.checkOncePerDay = checkOncePerDay;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return AppPrefs.fetchUpdateInfo(this.service.context, "http://setup.market.example/compass.xml");
    }

    @Override
    protected final void onPostExecute(Object result) {
      CompassItem item = (CompassItem)result;
      super.onPostExecute(item);
      Log.e("updater", "result="+item);
      if (item != null) {
    	  service.updateInfo = item;
        if (!item.forceUpdate) {
          // With checkOncePerDay false, an unforced update shows nothing at all.
          if (this.checkOncePerDay) {
            long timeLong = AppPrefs.getLastPromptTime(this.service.context);
            if (System.currentTimeMillis() - timeLong > 86400000L) {
              PackageManager manager = service.context.getPackageManager();
              try {
                String versionName = manager.getPackageInfo(service.context.getPackageName(), 0).versionName;
                if (!TextUtils.isEmpty(item.versionName)) {
                  int compareVersion = AppPrefs.compareVersions(item.versionName, versionName);
                  if (compareVersion > 0) {
                    // The URL stays null when the item has none; UpdateActivity's listeners then
                    // show getaddress_fail instead of broadcasting.
                    String url = null;

                    if ((service.updateInfo != null) && (!TextUtils.isEmpty(service.updateInfo.url))) {
                      url = service.updateInfo.url;
                    }

                    Intent intent = new Intent(service.context, UpdateActivity.class);
                    intent.putExtra("update_type", 0);
                    intent.putExtra("update_url", url);
                    // A Service has no task of its own, so starting an activity from it requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(intent);
                  }
                }
              } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
            }
          }
        } else {
          String url = null;

          if ((service.updateInfo != null) && (!TextUtils.isEmpty(service.updateInfo.url))) {
            url = service.updateInfo.url;
          }

          Intent intent = new Intent(service.context, UpdateActivity.class);
          intent.putExtra("update_type", 1);
          intent.putExtra("update_url", url);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          service.startActivity(intent);
        }
      }
      // Runs after both branches and for a null item, so each check ends the service that started
      // it.
      service.stopSelf();
    }

    boolean checkOncePerDay;
    final UpdateService service;
  }
