/*
 * Writes to the error log only while the static enabled flag is true.
 */
package com.pridelin.recommand;

import android.util.Log;

public final class DebugLog {
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
