package com.pridelin.recommand;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * Keeps the tab strip's scroll position, indicator and text colors in step with the pager.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip strip;

    TabPageChangeListener(PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // 0 means the pager has come to rest
        if (i == 0) {
            // Snaps the strip to the selected tab once scrolling ends.
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
        }
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrollStateChanged(i);
        }
    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
        strip.currentPosition = i;
        strip.currentPositionOffset = f;
        // Scrolls by the current tab's width times the offset, so 200 px at 0.5 gives 100.
        strip.scrollToChild(i, (int) (strip.tabsContainer.getChildAt(i).getWidth() * f));
        // Redraws so the indicator follows the partial offset.
        strip.invalidate();
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrolled(i, f, j);
        }
    }

    @Override
    public final void onPageSelected(int i) {
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageSelected(i);
        }
        // Only the selected tab gets the selected color; all others are reset.
        for (int j = 0; j < strip.tabsContainer.getChildCount(); j++) {
            TextView textview = (TextView) strip.tabsContainer.getChildAt(j);
            if (j == i) {
                int k = strip.selectedTabTextColor;
                textview.setTextColor(k);
            } else {
                int l = strip.tabTextColor;
                textview.setTextColor(l);
            }
        }
    }
}
