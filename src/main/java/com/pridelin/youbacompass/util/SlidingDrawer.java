package com.pridelin.youbacompass.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer at the bottom of the screen: its first child is the handle, its second the content,
 * which grows from nothing to its layout height when the drawer opens. Taps on the handle are
 * ignored while the drawer is locked, as it is during the animation.
 */
public class SlidingDrawer extends LinearLayout {
	/**
	 * A message code, not a time; steps are 16 ms apart.
	 */
	static final int ANIMATION_STEP = 1000;
	static final int STEPS = 8;

	boolean locked;
	boolean expanded;
	private final SlidingDrawerHandler handler = new SlidingDrawerHandler(this);
	private View content;
	private int fullHeight;
	private int targetHeight;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setOnClickListener(new SlidingDrawerClickListener(this));
		content = getChildAt(1);
		// The layout's height is the open height; setContentHeight(0) then starts the drawer
		// closed.
		fullHeight = content.getLayoutParams().height;
		setContentHeight(0);
	}

	public void open() {
		animateTo(fullHeight);
	}

	public void close() {
		animateTo(0);
	}

	private void animateTo(int height) {
		targetHeight = height;
		locked = true;
		handler.sendEmptyMessage(ANIMATION_STEP);
	}

	static void animationStep(SlidingDrawer drawer) {
		int height = drawer.content.getLayoutParams().height;
		// fullHeight/8 per step, at least 1 px: 400 px moves 50 px a frame and opens in 8 steps of
		// 16 ms.
		int step = Math.max(1, drawer.fullHeight / STEPS);
		if (height < drawer.targetHeight)
			height = Math.min(drawer.targetHeight, height + step);
		else
			height = Math.max(drawer.targetHeight, height - step);
		drawer.setContentHeight(height);
		// The min and max clamp the last step, so height lands exactly on the target and the loop
		// ends.
		if (height != drawer.targetHeight) {
			drawer.handler.sendEmptyMessageDelayed(ANIMATION_STEP, 16L);
		} else {
			drawer.expanded = height > 0;
			drawer.locked = false;
		}
	}

	private void setContentHeight(int height) {
		content.getLayoutParams().height = height;
		// GONE at 0, so the closed content takes no space or touches.
		content.setVisibility(height == 0 ? GONE : VISIBLE);
		content.requestLayout();
	}
}
