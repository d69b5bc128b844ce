package com.pridelin.youbacompass.util;

/**
 * Receives the declination in decimal degrees, carrying the answer's sign.
 */
public abstract interface DeclinationListener
{
  public abstract void onDegreeReceived(float degrees);
}
