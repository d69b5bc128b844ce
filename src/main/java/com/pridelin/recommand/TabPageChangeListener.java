/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. While pages slide, it records position
 * and fraction on the strip, scrolls the tab row and redraws. When scrolling stops it snaps to the
 * current tab, and on selection it recolours every tab. Each event is also passed to the strip's
 * delegate listener when one is set.
 */
package com.pridelin.recommand;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip strip;

    TabPageChangeListener(PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Snapping with zero offset lines the tab row up exactly on the settled page.
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
        }
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        strip.currentPosition = position;
        strip.currentPositionOffset = positionOffset;
        // Example: a 200-pixel tab at offset 0.25 passes 50 pixels to scrollToChild.
        strip.scrollToChild(position, (int) (strip.tabsContainer.getChildAt(position).getWidth() * positionOffset));
        strip.invalidate();
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (strip.delegatePageListener != null) {
            strip.delegatePageListener.onPageSelected(position);
        }
        for (int j = 0; j < strip.tabsContainer.getChildCount(); j++) {
            // Each child of tabsContainer is cast to TextView, so every tab must be a text view.
            TextView textview = (TextView) strip.tabsContainer.getChildAt(j);
            if (j == position) {
                textview.setTextColor(strip.selectedTabTextColor);
            } else {
                textview.setTextColor(strip.tabTextColor);
            }
        }
    }
}
