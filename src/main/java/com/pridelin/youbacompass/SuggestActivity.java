/*
 * Feedback screen: tapping send checks for a local IP address and non-empty text, hides the
 * keyboard and starts a SubmitSuggestTask, which calls back into showSubmitDialog and finish. The
 * window resizes for the soft keyboard, so ResizeListener sees the container's height changes and
 * moves focus off the input when the height stops shrinking.
 */
package com.pridelin.youbacompass;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridelin.youbacompass.util.LoadingDialogFragment;
import com.pridelin.youbacompass.util.ResizeRelativeLayout;
import com.pridelin.youbacompass.util.SuggestionUtil;

public class SuggestActivity extends FragmentActivity implements
View.OnClickListener {
	
	Activity activity;
	ResizeRelativeLayout containLayout;
	EditText inputEdit;
	ImageView sendButton;
	LinearLayout backLayout;

	/**
	 * Two distinct markers, compared only in ResizeListener.
	 */
	int normalState = 100;
	int keyboardState = 200;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggest_send:
			// An empty address from getLocalIpAddress is treated as no connection, so nothing is
			// sent.
			if (TextUtils.isEmpty(SuggestionUtil.getLocalIpAddress())) {
				Toast.makeText(activity,
						getString(R.string.retry_connect), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String inputContent = inputEdit.getText().toString();
			if (TextUtils.isEmpty(inputContent)) {
				Toast.makeText(activity,
						getString(R.string.contant_is_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			SuggestionUtil.hideSoftInput(activity, inputEdit);
			SubmitSuggestTask submitTask = new SubmitSuggestTask(
					SuggestActivity.this);
			// From Honeycomb on, the task is started through SuggestionUtil.executeTask; older
			// versions call execute directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				SuggestionUtil.executeTask(submitTask, new String[] { inputContent });
			else
				submitTask.execute(new String[] { inputContent });
			break;
		case R.id.suggest_back:
			finish();
			break;
		}
	}

	LoadingDialogFragment submitDialog;

	/**
	 * Any dialog already held is dismissed first, with errors ignored; passing false only
	 * dismisses, and passing true then shows a fresh loading dialog.
	 */
	final void showSubmitDialog(boolean submitting) {
		if (submitDialog != null) {
			try {
				submitDialog.dismiss();
			} catch (Exception e) {

			}
		}
		if (submitting) {
			submitDialog = LoadingDialogFragment
					.newInstance(getString(R.string.in_submit));
			submitDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.suggest);
		activity = this;
		// ADJUST_RESIZE makes the window shrink when the keyboard appears, which produces the size
		// changes ResizeListener reacts to.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sendButton = (ImageView) findViewById(R.id.suggest_send);
		inputEdit = (EditText) findViewById(R.id.suggest_input);
		backLayout = (LinearLayout) findViewById(R.id.suggest_back);
		containLayout = (ResizeRelativeLayout) findViewById(R.id.suggest_contain);
		containLayout.setOnResizeListener(new ResizeListener(this));
		sendButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focuses the input and raises the keyboard each time the screen resumes.
		inputEdit.requestFocus();
		SuggestionUtil.showSoftInput(inputEdit);
	}
}
