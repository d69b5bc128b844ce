/*
 * Holds intent extra key names for an APK's URL and file path.
 */
package com.pridelin.recommand;

public final class IntentExtras {
    public static String apkUrlKey = "APK_URL";
    public static String apkPathKey = "apk_path";
}
