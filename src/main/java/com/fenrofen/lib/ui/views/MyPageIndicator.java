/*
 * Draws a row of equal-width tabs with a moving indicator view for a ViewPager and keeps the strip
 * scrolled to match the current page. When a resize is pending, onMeasure fixes the tab width,
 * stores each tab's center and left edge, then calls scrollToTab. scrollToTab moves the indicator
 * to that center and scrolls the strip by a per-page step. User drags do not scroll the strip; it
 * moves only through smoothScrollTo.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenrofen.lib.ui.utils.Util;

import java.util.ArrayList;

public class MyPageIndicator extends HorizontalScrollView {
    private RelativeLayout mainRL;
    private ViewPager viewPager;
    private View imageIndicator;
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    private int widthScreen;
    private int currentTabWidth;
    private int tabTextResourceId;
    private int tabLayoutResourceId;
    private int separatorResourceId;
    private int indicatorLayoutResourceId;
    private int currentTab = 0;
    /**
     * -1 makes the first scrollIndicator call always apply, since no real center equals it.
     */
    private int currentCenter = -1;
    private int minItemSize;
    /**
     * Set again by onSizeChanged, so the tab layout is recomputed only after a size change.
     */
    private boolean doResize = true;
    private int BIGGEST_SIZE = 1;
    private int withPolicy = BIGGEST_SIZE;

    public MyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPageIndicator(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // HorizontalScrollView's own touch handling is never called. Moves are refused, and other
        // events are consumed without scrolling.
        if (action == MotionEvent.ACTION_MOVE) {
            return false;
        }

        return true;
    }

    private int getBiggest() {
        int big = 0;

        for (int i = 0; i < tabs.size(); i++) {
            // Treats the first tabs.size() children of mainRL as the tabs. Each is given
            // wrap-content params so that Util measures its natural width.
            View tab = mainRL.getChildAt(i);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tab.setLayoutParams(l);
            int w = Util.getMeasuredWidth(tab);

            if (w > big)
                big = w;
        }

        return big;
    }

    private void scrollIndicator(int x) {
        // Skips the layout request when the indicator is already at this position.
        if (currentCenter == x)
            return;

        currentCenter = x;
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) imageIndicator.getLayoutParams();
        l.leftMargin = x;
        imageIndicator.requestLayout();
    }

    private void scrollToTab(int position, float percent) {
        int x = tabs.get(position).centerX;

        // A percent of -1 leaves the indicator at the tab's center; otherwise the indicator moves
        // that fraction of a tab width toward the next tab.
        if (percent != -1)
            x += currentTabWidth * percent;

        // Needs a ViewPager that already has an adapter set.
        int total = viewPager.getAdapter().getCount();

        int deltaX;
        if (total == 1) {
            deltaX = (int) ((float) currentTabWidth * percent);
        } else {
            // Spreads the part of the row that extends beyond the screen evenly over the page
            // changes. Example: tabs 400 wide, four pages and a 1080 screen give (1600 - 1080) / 3
            // = 173. Page 2 then scrolls to 346 and page 3 to 519, which shows the end of the row.
            deltaX = (currentTabWidth * total - widthScreen) / (total - 1);
        }

        int scrollX = (int) (position * deltaX + deltaX * percent);

        scrollIndicator(x);

        smoothScrollTo(scrollX, getScrollY());

        currentTab = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        doResize = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!doResize || tabs.isEmpty())
            return;

        doResize = false;
        widthScreen = getMeasuredWidth();

        if (withPolicy == BIGGEST_SIZE)
            minItemSize = getBiggest();

        // Example: a 1080 screen with four tabs and a widest tab of 300. The equal share, 270, is
        // smaller, so the tabs are 300 wide, at lefts 0, 300, 600 and 900 with centers 150, 450,
        // 750 and 1050.
        if (minItemSize > (widthScreen / tabs.size())) {
            currentTabWidth = minItemSize;
        } else {
            currentTabWidth = widthScreen / tabs.size();
        }

        int centerX = currentTabWidth / 2;
        int currentLeft = 0;

        for (int i = 0; i < tabs.size(); i++) {
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tabs.get(i).view.getLayoutParams();
            l.width = currentTabWidth;
            l.topMargin = 0;
            l.leftMargin = currentLeft;
            tabs.get(i).centerX = centerX;
            centerX += currentTabWidth;
            currentLeft += currentTabWidth;
        }

        // Re-aligns the indicator and the scroll position to the current tab using the new widths.
        scrollToTab(currentTab, 0);
    }

    /**
     * Pairs a tab view with its horizontal center, which scrollToTab uses to place the indicator.
     */
    private class Tab {
        public View view;
        public int centerX;

        public Tab(View view) {
            this.view = view;
        }
    }
}
