/*
 * Stand-in for the analytics SDK that the app reports screen pauses and resumes to. The real SDK
 * can't be had here; this one takes the calls so that the screens run, and sends nothing.
 */
package com.oxoer.sdk;

import android.content.Context;

public final class Agent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
