/*
 * A public final class that declares no fields or methods.
 */
package com.pridelin.youbacompass;

public final class EmptyHolder
{
}
