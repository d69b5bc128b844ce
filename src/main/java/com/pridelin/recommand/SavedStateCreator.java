/*
 * Parcelable creator that rebuilds PagerSlidingTabStrip.SavedState from a Parcel and allocates
 * typed arrays of it for state restore.
 */
package com.pridelin.recommand;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements android.os.Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PagerSlidingTabStrip.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PagerSlidingTabStrip.SavedState[i];
    }
}
