/*
 * Reacts to height changes of the suggestion screen's container by moving focus to that container
 * whenever the height did not shrink.
 */
package com.pridelin.youbacompass;

import com.pridelin.youbacompass.util.OnResizeListener;

final class ResizeListener implements OnResizeListener
{

  ResizeListener(SuggestActivity suggestActivity)
  {
    this.suggestActivity = suggestActivity;
  }

  @Override
  public final void onSizeChanged(int height, int oldHeight)
  {
    // An oldHeight of 0 is the first layout pass and is ignored; e.g. 1200 to 800 leaves focus
    // alone, while 800 to 1200 moves it to the container.
    if (oldHeight != 0)
    {
      // A shrinking layout means the soft keyboard is showing
      int state = suggestActivity.normalState;
      if (height < oldHeight)
        state = suggestActivity.keyboardState;
      if (state == suggestActivity.normalState && oldHeight != 0)
        suggestActivity.containLayout.requestFocus();
    }
  }

  final SuggestActivity suggestActivity;

}
