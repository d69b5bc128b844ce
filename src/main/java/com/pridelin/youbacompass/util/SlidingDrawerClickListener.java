package com.pridelin.youbacompass.util;

import android.util.Log;
import android.view.View;

final class SlidingDrawerClickListener implements View.OnClickListener {
	final SlidingDrawer drawer;

	SlidingDrawerClickListener(SlidingDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public final void onClick(View v) {
		Log.e("tag", "is click lock:" + this.drawer.locked);
		// While locked, taps are ignored; otherwise each tap toggles between expanded and
		// collapsed.
		if (this.drawer.locked)
			return;
		if (this.drawer.expanded)
			drawer.close();
		else
			drawer.open();
	}

}
