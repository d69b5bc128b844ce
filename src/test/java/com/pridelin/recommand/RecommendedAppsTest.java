/*
 * Robolectric tests of the recommended-app drawer on the compass screen: loading and paging both
 * lists, switching tabs, a failed load, downloading through DownServer with notifications and
 * install intents, and the Wi-Fi, cancel, already-downloaded and already-installed cases. StandIn
 * is started once for the class; before each test external storage is mounted with free space,
 * Wi-Fi is on, the activity is built and the drawer opened. Helpers find a list by the url of its
 * first app, find a row by app name and scroll it into view, and read a row's button text.
 */
package com.pridelin.recommand;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.recommand.down.DownServer;
import com.pridelin.youbacompass.CompassActivity;
import com.pridelin.youbacompass.MyApplication;
import com.pridelin.youbacompass.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import com.pridelin.youbacompass.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {
	final Application app = RuntimeEnvironment.getApplication();
	CompassActivity activity;
	ViewPager pager;

	@BeforeClass
	public static void startServers() throws Exception {
		StandIn.start();
	}

	@Before
	public void openTheDrawer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory block counts, so any StatFs taken on it during a
		// download sees free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
		setWifi(true);
		activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
		// Takes the UpdateService start from onCreate off the queue, so later
		// getNextStartedService calls see only download requests.
		shadowOf(activity).getNextStartedService();
		// Idling one second after the handle click lets the drawer's 16 ms steps finish and the
		// pager lay out its pages.
		activity.findViewById(R.id.drawer_handle).performClick();
		idle(1000);
		pager = (ViewPager) activity.findViewById(R.id.pager);
	}

	static void idle(long millis) {
		// Runs main-looper tasks that fall due within this time, delayed ones included.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void setWifi(boolean on) {
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
				.setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
	}

	ListView list(int page) {
		// Lists are found by content, not child index, since the pager's child order need not
		// follow page order; page 0 is the list whose first url holds "weather", page 1 the one
		// with "metro", and empty lists match neither.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.app_list);
			AppListAdapter adapter = (AppListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			if (adapter.getCount() > 0 && ((AppInfo) adapter.getItem(0)).url.contains(page == 0 ? "weather" : "metro"))
				return list;
		}
		return null;
	}

	// The row of the app with this name, scrolled into view.
	View row(String name) {
		ListView list = list(0);
		// getCount() - 1 leaves out the footer, the last item.
		for (int i = 0; list != null && i < list.getCount() - 1; i++)
			if (((AppInfo) list.getItemAtPosition(i)).name.equals(name)) {
				// A row out of view has no child view, so the list is scrolled to it and the
				// looper idled before the child is taken.
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
					list.setSelection(i);
					idle(100);
				}
				// Child views are counted from the first visible position.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		return null;
	}

	static String button(View row) {
		return ((TextView) row.findViewById(R.id.btn_down)).getText().toString();
	}

	@Test
	public void listsLoadTheirPagesWithIconsAndFollowTheTabs() throws Exception {
		// Rows are looked up only after page one of each list is in.
		StandIn.waitFor(() -> list(0) != null && list(1) != null);
		PageData recommand = MyApplication.getInstance().getItem(AppRecommand.getListKey());
		assertEquals(10, recommand.items.size());
		// total is 2, which is why page 2 below is the last one loaded.
		assertEquals(2, recommand.total);
		View first = row("天气预报");
		assertEquals("175.8K", ((TextView) first.findViewById(R.id.app_size)).getText().toString());
		// The icon comes after the row, so this waits until it is a bitmap drawable.
		StandIn.waitFor(() -> ((ImageView) row("天气预报").findViewById(R.id.app_icon)).getDrawable() instanceof BitmapDrawable);

		ListView list = list(0);
		// Scrolling to the end is what asks for page 2 here.
		list.smoothScrollToPosition(list.getCount() - 1);
		StandIn.waitFor(() -> recommand.page == 2);
		StandIn.waitFor(() -> recommand.items.size() == 12);
		// the server's total is reached: the next stop at the end only hides the footer
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		list.smoothScrollToPosition(list.getCount() - 1);
		StandIn.waitFor(() -> footer.getVisibility() == View.GONE);
		// page is still 2, so no third page was asked for.
		assertEquals(2, recommand.page);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		TextView second = (TextView) tabs.tabsContainer.getChildAt(1);
		assertEquals("新鲜汇", second.getText().toString());
		second.performClick();
		// Idling lets the tab click move the pager and recolour the labels.
		idle(1000);
		assertEquals(1, pager.getCurrentItem());
		// The clicked tab takes selectedTabTextColor and the first tab goes back to tabTextColor.
		assertEquals(tabs.selectedTabTextColor, second.getCurrentTextColor());
		assertEquals(tabs.tabTextColor, ((TextView) tabs.tabsContainer.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void aFailedLoadToastsAndShowsTheEmptyView() throws Exception {
		// Runs pending looper tasks first, then stops StandIn so requests from the new activity
		// fail.
		idle(0);
		StandIn.stop();
		try {
			CompassActivity offline = Robolectric.buildActivity(CompassActivity.class).setup().get();
			offline.findViewById(R.id.drawer_handle).performClick();
			idle(1000);
			// With the stored pages cleared and a new adapter set, fresh fragments have to load
			// again and so meet the failure.
			MyApplication.getInstance().clearCaches();
			ViewPager offlinePager = (ViewPager) offline.findViewById(R.id.pager);
			offlinePager.setAdapter(new TabPagerAdapter(offline.getSupportFragmentManager()));
			StandIn.waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
			StandIn.waitFor(() -> offlinePager.getChildCount() > 0
					&& offlinePager.getChildAt(0).findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		} finally {
			// Restarted even when the test fails, since the other tests need it.
			StandIn.start();
		}
	}

	/**
	 * Taps a row, takes the service intent the tap started and runs DownServer with it as start id
	 * 1; the returned controller takes later intents.
	 */
	ServiceController<DownServer> tapAndServe(View row) {
		row.findViewById(R.id.list_item_lay).performClick();
		Intent start = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(DownServer.class, start).create().startCommand(0, 1);
	}

	@Test
	public void aTapDownloadsWithProgressThenOffersTheInstall() throws Exception {
		StandIn.waitFor(() -> row("记事本") != null);
		// Old files are deleted so each download starts with no APK of that name.
		new File(AppUtils.downloadDir + "记事本.apk").delete();
		new File(AppUtils.downloadDir + "秒表.apk").delete();
		ServiceController<DownServer> server = tapAndServe(row("记事本"));
		assertEquals(View.VISIBLE, row("记事本").findViewById(R.id.progress).getVisibility());
		StandIn.waitFor(() -> button(row("记事本")).equals("安装"));

		File apk = new File(AppUtils.downloadDir + "记事本.apk");
		assertEquals(90000, apk.length());
		// The finished download starts an activity on the saved APK's path.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(apk.getPath(), install.getData().getPath());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("下载完成，点击安装", shadowOf(done).getContentText());

		// a second finished download: each notification installs its own APK
		row("秒表").findViewById(R.id.list_item_lay).performClick();
		// The second request reaches the same service instance, as start id 2.
		server.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
		StandIn.waitFor(() -> button(row("秒表")).equals("安装"));
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		// Each notification title is an app name, and its content intent carries that app's own
		// APK path under apkPathKey.
		for (Notification each : shadowOf(notifications).getAllNotifications())
			assertEquals(AppUtils.downloadDir + shadowOf(each).getContentTitle() + ".apk",
					shadowOf(each.contentIntent).getSavedIntent().getStringExtra(IntentExtras.apkPathKey));
	}

	@Test
	public void wifiOffCancelDownloadedAndInstalledRows() throws Exception {
		// Registers a package so that the matching row further down shows as installed.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.level";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		StandIn.waitFor(() -> row("手机清理") != null && row("计算器") != null);
		setWifi(false);
		// With Wi-Fi off, a tap only toasts: the button stays and no service is started.
		row("计算器").findViewById(R.id.list_item_lay).performClick();
		assertEquals("没有开启 Wifi，请开启后重试", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(row("计算器")));
		assertNull(shadowOf(activity).getNextStartedService());

		setWifi(true);
		new File(AppUtils.downloadDir + "手机清理.apk").delete();
		ServiceController<DownServer> server = tapAndServe(row("手机清理"));
		StandIn.waitFor(() -> ((TextView) row("手机清理").findViewById(R.id.app_down_percent)).getText().length() > 2);
		// Cancel is pressed once the percent text is longer than two characters, that is,
		// mid-download.
		row("手机清理").findViewById(R.id.image_btn_cancel).performClick();
		assertEquals("下载", button(row("手机清理")));
		// The cancel starts a second service intent, run as start id 2; three seconds later no APK
		// exists and the row's url has no entry left in MyApplication.
		server.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
		Thread.sleep(3000);
		idle(0);
		assertFalse(new File(AppUtils.downloadDir + "手机清理.apk").exists());
		assertNull(MyApplication.getInstance().getListener(((AppInfo) ((HeaderViewListAdapter) list(0).getAdapter()).getItem(1)).url));

		new File(AppUtils.downloadDir).mkdirs();
		// An empty file of the app's name is enough for a tap to open the package installer
		// instead of downloading.
		new File(AppUtils.downloadDir + "日历.apk").createNewFile();
		row("日历").findViewById(R.id.list_item_lay).performClick();
		assertEquals("com.android.packageinstaller.PackageInstallerActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		View level = row("水平仪");
		// The installed app shows its install-state view, and a tap on it starts neither a service
		// nor an activity.
		assertEquals(View.VISIBLE, level.findViewById(R.id.btn_state_install).getVisibility());
		level.findViewById(R.id.list_item_lay).performClick();
		assertNull(shadowOf(activity).getNextStartedService());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
