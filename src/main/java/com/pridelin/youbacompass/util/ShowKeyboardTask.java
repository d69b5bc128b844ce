package com.pridelin.youbacompass.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, not on the thread that scheduled it.
 */
final class ShowKeyboardTask extends TimerTask
{

final View view;

ShowKeyboardTask(View view)
{
    this.view = view;
}

@Override
public final void run()
{
    InputMethodManager inputMethodManager = (InputMethodManager)this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(this.view, 0);
}
}
