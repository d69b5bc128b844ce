package com.pridelin.youbacompass;

import android.view.View;

/**
 * Click handler that does nothing; clicks are taken and ignored.
 */
final class MainClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View view) {
    }
}
