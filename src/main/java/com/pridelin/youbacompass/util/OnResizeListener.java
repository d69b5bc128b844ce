package com.pridelin.youbacompass.util;

public abstract interface OnResizeListener
{
  public abstract void onProgress(int current, int total);
}
