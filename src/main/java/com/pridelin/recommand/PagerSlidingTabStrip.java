/*
 * Draws one equal-width tab label for each page of a ViewPager, with a bar under the current tab
 * that slides toward the next tab as the page is swiped. setViewPager needs the pager to have its
 * adapter already: it takes over the pager's page-change listener, rebuilds the labels and colours
 * the current one. currentPosition and currentPositionOffset drive onDraw, and currentPosition is
 * carried through saved state.
 */
package com.pridelin.recommand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.youbacompass.R;

/**
 * A row of tabs, one for each page of the pager, with a bar under the selected one that follows
 * the swipe.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    ViewPager pager;
    ViewPager.OnPageChangeListener delegatePageListener;
    int currentPosition;
    float currentPositionOffset;
    LinearLayout tabsContainer;
    int tabTextColor;
    int selectedTabTextColor;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the whole width when they
        // fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator bar would never be
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabTextColor = getResources().getColor(R.color.tab_text_color);
        selectedTabTextColor = getResources().getColor(R.color.tab_selected_text_color);
        indicatorPaint.setColor(selectedTabTextColor);
        // 3 dp in pixels, truncated by the cast: density 2.0 gives 6 px, density 1.5 gives 4.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // A pager keeps only one listener set this way, so this replaces any listener set on it
        // earlier.
        pager.setOnPageChangeListener(new TabPageChangeListener(this));
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        currentPosition = pager.getCurrentItem();
        // Width 0 with weight 1 gives each tab an equal share; two pages get half the width each.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(i == currentPosition ? selectedTabTextColor : tabTextColor);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Scrolls so the tab at position starts offset pixels from the left; position must be an
     * existing child index, since getChildAt gives null past the end.
     */
    void scrollToChild(int position, int offset) {
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tabs yet, before setViewPager or with an empty adapter, there is nothing to
        // draw.
        if (tab == null)
            return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Between pages the bar moves from the current tab toward the next by the swipe offset:
        // edges 0–100 and 100–200 at offset 0.25 give a bar from 25 to 125. The last tab has no
        // next, so the bar stays under it.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPosition = currentPosition;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only the SavedState built by onSaveInstanceState is expected; the cast fails on any
        // other Parcelable.
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        currentPosition = state.currentPosition;
        requestLayout();
    }

    /**
     * Adds currentPosition to the scroll view's own state; the Parcel constructor reads in the
     * order writeToParcel writes, super state first, then the int.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int currentPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }
    }
}
