/*
 * Implements View.OnClickListener for a CompassActivity, and onClick leaves all state unchanged.
 */
package com.pridelin.youbacompass;

import android.view.View;

final class CompassClickListener implements View.OnClickListener {

    final CompassActivity activity;

    CompassClickListener(CompassActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
    }
}
