/*
 * Chooses a TabLayout mode after each measure, based on the tab widths. When every tab fits in an
 * equal share of the screen width, the tabs are fixed and each is given that share; otherwise they
 * scroll. The tab views are read through the layout's first child, the strip that holds them.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.ui.utils.Util;

public class DefaultFontTabLayout extends TabLayout {
    private Typeface mTypeface;

    public DefaultFontTabLayout(Context context) {
        super(context);
    }

    public DefaultFontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultFontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // With no tabs there is nothing to size, and the share computed below would divide by
            // zero.
            if (getTabCount() == 0)
                return;

            int w = Util.getScreenW(getContext());

            ViewGroup childs = (ViewGroup) getChildAt(0);

            int count = childs.getChildCount();

            int tabW = 0;
            int biggestTabW = 0;
            for (int i = 0; i < count; i++) {
                View tab = childs.getChildAt(i);
                int tabRealW = tab.getMeasuredWidth();
                tabW += tabRealW;
                if (biggestTabW < tabRealW)
                    biggestTabW = tabRealW;
            }

            // Tabs fit on screen: spread them evenly, otherwise let them scroll
            if (w >= tabW && biggestTabW <= (float) w / getTabCount()) {
                setTabMode(TabLayout.MODE_FIXED);
                int weight = (int) ((float) w / (float) getTabCount());
                for (int i = 0; i < count; i++) {
                    View tab = childs.getChildAt(i);
                    // The width is written into the existing layout params and is applied when the
                    // tabs are next laid out.
                    tab.getLayoutParams().width = weight;
                }
            } else {
                setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        ViewGroup childs = (ViewGroup) getChildAt(0);
        // Finds the view of the tab just added by its position in the tab strip.
        ViewGroup t = (ViewGroup) childs.getChildAt(tab.getPosition());
        int count = t.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = t.getChildAt(i);

            if (v instanceof TextView) {
            }
        }
    }
}
