/*
 * Stand-in for the analytics SDK's second entry point (a = pause, b = resume), as the About screen
 * calls it. It hands on to the Agent stand-in and sends nothing.
 */
package com.oxoer.a;

import android.content.Context;

import com.oxoer.sdk.Agent;

public final class a {
	public static void a(Context context) {
		Agent.onPause(context);
	}

	public static void b(Context context) {
		Agent.onResume(context);
	}
}
