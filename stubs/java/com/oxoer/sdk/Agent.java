/*
 * Stand-in for the analytics SDK that the app reports screen pauses and resumes to. The real SDK
 * can't be had here; this one only counts the calls so that the screens run. It sends nothing.
 */
package com.oxoer.sdk;

import android.content.Context;

public final class Agent {
	static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
