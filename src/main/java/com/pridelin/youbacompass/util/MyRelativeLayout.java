/*
 * A RelativeLayout that gives itself a LayoutClickListener when created, so the whole layout takes
 * taps.
 */
package com.pridelin.youbacompass.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new LayoutClickListener(this));
	}
}
