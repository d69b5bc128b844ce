/*
 * Shows a short network-failure toast on the AppRecommand fragment's context when a load task
 * posts message -1; any other message code does nothing.
 */
package com.pridelin.recommand;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class AppRecommandErrorHandler extends Handler {
    final AppRecommand fragment;

    AppRecommandErrorHandler(AppRecommand fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case -1:
            Toast.makeText(fragment.context, "网络不给力", Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
