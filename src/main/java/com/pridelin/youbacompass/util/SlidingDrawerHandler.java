package com.pridelin.youbacompass.util;

import android.os.Handler;
import android.os.Message;

final class SlidingDrawerHandler extends Handler {
	final SlidingDrawer drawer;

	private SlidingDrawerHandler(SlidingDrawer drawer) {
		this.drawer = drawer;
	}

	SlidingDrawerHandler(SlidingDrawer drawer, byte marker) {
		this(drawer);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			SlidingDrawer.access$200(this.drawer);
		}
	}

}
