package com.pridelin.youbacompass;

import android.app.Application;

import com.pridelin.recommand.AppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps what outlives a screen: each list's pages under its list key, each app under its APK url,
 * and the rows whose downloads were asked for.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, which runs before any activity or service of the app; null until then.
	 */
	private static MyApplication instance;
	private final Map<String, AppInfo> listeners = new ConcurrentHashMap<String, AppInfo>();
	private final Map<String, Object> items = new ConcurrentHashMap<String, Object>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public AppInfo getListener(String url) {
		return listeners.get(url);
	}

	public void putListener(String url, AppInfo info) {
		listeners.put(url, info);
	}

	public void removeListener(String url) {
		listeners.remove(url);
	}

	/**
	 * Unchecked: the caller's type must match what was put under the key, or the cast fails where
	 * the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getItem(String key) {
		return (T) items.get(key);
	}

	public void putItem(String key, Object item) {
		items.put(key, item);
	}

	public void clearCaches() {
		listeners.clear();
		items.clear();
	}
}
