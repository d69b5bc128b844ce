/*
 * Answers a long press with a short toast inflated from the toast layout and showing the
 * long_location text, then returns true so the press counts as handled.
 */
package com.pridelin.youbacompass;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class CompassLocationLongClickListener implements View.OnLongClickListener {

    final CompassActivity activity;

    CompassLocationLongClickListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View view) {
        View view1 = LayoutInflater.from(activity.context).inflate(R.layout.toast, null);
        // The inflated TextView is stored in the shared activity.toastText field and replaces any
        // earlier one.
        activity.toastText = (TextView) view1.findViewById(R.id.txt_toast);
        activity.toastText.setText(R.string.long_location);
        Toast toast = new Toast(activity.context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view1);
        toast.show();
        return true;
    }
}
