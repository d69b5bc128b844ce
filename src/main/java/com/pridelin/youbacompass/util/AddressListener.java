package com.pridelin.youbacompass.util;

/**
 * Receives the address, or null when the lookup failed or found nothing.
 */
public abstract interface AddressListener
{
  public abstract void onAddressReceived(String address);
}
