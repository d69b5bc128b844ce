package com.pridelin.youbacompass.util;

import android.os.Handler;
import android.os.Message;

final class SlidingDrawerHandler extends Handler {
	final SlidingDrawer drawer;

	SlidingDrawerHandler(SlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Only ANIMATION_STEP messages are handled; all others are ignored.
		case SlidingDrawer.ANIMATION_STEP:
			SlidingDrawer.animationStep(this.drawer);
		}
	}

}
