package com.pridelin.youbacompass.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelin.youbacompass.R;

public final class LoadingDialogFragment extends android.support.v4.app.DialogFragment {
	/**
	 * The text lives in the arguments bundle, so it is restored when the fragment is re-created.
	 */
	public static LoadingDialogFragment newInstance(String info) {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.progress_dialog_fragment, null);
		TextView textView = (TextView) view.findViewById(R.id.progress_txt);
		// Arguments exist only when the fragment was made through newInstance.
		Bundle bundle = getArguments();
		textView.setText(bundle.getString("info"));
		return view;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialog);
		return dialog;
	}
}
