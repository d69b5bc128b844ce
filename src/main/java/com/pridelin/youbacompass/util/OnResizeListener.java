package com.pridelin.youbacompass.util;

public abstract interface OnResizeListener
{
  /**
   * Receives the new height first, then the previous one.
   */
  public abstract void onSizeChanged(int height, int oldHeight);
}
