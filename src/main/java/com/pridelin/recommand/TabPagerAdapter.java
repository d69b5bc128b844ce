/*
 * Supplies the two tab pages: position 0 is AppRecommand and 1 is AppNew, each titled from the
 * array at the same index. getItem builds a new fragment on every call, and any other position
 * throws.
 */
package com.pridelin.recommand;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    final String titles[] = {
        "精选应用", "新鲜汇"
    };

    public TabPagerAdapter(FragmentManager fragmentmanager) {
        super(fragmentmanager);
    }

    @Override
    public final Fragment getItem(int i) {
        if (i == 0) {
            return new AppRecommand();
        }
        if (i == 1) {
            return new AppNew();
        } else {
            throw new RuntimeException("发生异常");
        }
    }

    @Override
    public final int getCount() {
        // titles is final and set at construction, so this is always 2.
        return titles != null ? titles.length : 0;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        return titles[i];
    }

    // POSITION_NONE marks every page as changed so it is recreated
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
