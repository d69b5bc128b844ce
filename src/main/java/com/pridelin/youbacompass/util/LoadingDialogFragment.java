package com.pridelin.youbacompass.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.compass.app.R;

public final class LoadingDialogFragment extends android.support.v4.app.d {
	public static LoadingDialogFragment newInstance(String info) {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		fragment.e(bundle);
		return fragment;
	}

	@Override
	public final View a(LayoutInflater inflater) {
		View view = View.inflate(k(), R.layout.progress_dialog_fragment, null);
		TextView textView = (TextView) view.findViewById(R.id.progress_txt);
		Bundle bundle = j();
		textView.setText(bundle.getString("info"));
		return view;
	}

	@Override
	public final Dialog d() {
		Dialog dialog = new Dialog(k(), R.style.MyAlertDialog);
		b();
		return dialog;
	}
}
