package com.pridelin.youbacompass.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when its height changes, as it does when the soft keyboard shows or hides.
 */
public class ResizeRelativeLayout extends RelativeLayout {
	private OnResizeListener listener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Only heights are passed; a width change alone still calls it with equal heights. The
		// first layout reports an old height of 0.
		if (listener != null)
			listener.onSizeChanged(height, oldHeight);
	}
}
