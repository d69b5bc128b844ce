package com.pridelin.youbacompass.util;

/**
 * The update server's answer: where the new APK is, its version name, and whether the update is
 * forced.
 */
public final class CompassItem {
	/**
	 * Public fields, null or false until set.
	 */
	public String url;
	public String versionName;
	public boolean forceUpdate;
}
