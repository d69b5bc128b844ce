/*
 * Declares one method reporting how many items an implementer holds.
 */
package com.pridelin.recommand;

public interface ItemCounter {
    public abstract int getCount();
}
