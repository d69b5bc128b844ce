package com.pridelin.youbacompass.util;

/**
 * Declares no methods.
 */
public interface MarkerInterfaceR {
}
