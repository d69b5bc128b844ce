package com.pridelin.youbacompass.util;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Each click logs and shows a short toast in the layout's context.
 */
final class LayoutClickListener implements View.OnClickListener {
	final MyRelativeLayout layout;

	LayoutClickListener(MyRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		Log.e("tag", "this is have on click....");
		Toast.makeText(layout.getContext(), "new onClick", Toast.LENGTH_SHORT).show();
	}
}
