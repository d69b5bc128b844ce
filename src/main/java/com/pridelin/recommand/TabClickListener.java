/*
 * Moves the strip's ViewPager to the tab position fixed at construction, so tapping a tab selects
 * its matching page.
 */
package com.pridelin.recommand;

import android.view.View;

final class TabClickListener implements android.view.View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        strip.pager.setCurrentItem(position);
    }
}
