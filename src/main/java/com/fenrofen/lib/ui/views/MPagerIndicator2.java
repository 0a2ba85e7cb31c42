/*
 * Builds a horizontally scrolling row of tab views for a ViewPager. setViewPager inflates one tab
 * per name into a RelativeLayout container, and tapping a tab selects the page whose index is
 * stored in its tag. On every measure the tabs are placed side by side through their left margins:
 * either in equal slots at least as wide as the widest tab, or each at its own width. The widest
 * and tallest tab sizes are kept in fields that measureTab updates.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrofen.lib.ui.utils.Util;
import com.fenrofen.libdownload.R;

import java.util.ArrayList;

public class MPagerIndicator2 extends HorizontalScrollView {
    private static final int WRAP_CONTENT = 2;
    private static final int BIGGEST_SIZE = 1;
    private int tabLayoutResourceId = R.layout.imu_tab;
    private int tabTextResourceId = R.id.imu_tab_txTittle;
    private ViewPager viewPager;
    private RelativeLayout mainRl;
    private int height, width;
    private ArrayList<View> tabs = new ArrayList<View>();
    /**
     * Nothing in this class changes the policy, so the equal-slot layout is the one used.
     */
    private int withPolicy = BIGGEST_SIZE;
    private int biggestTabHeight;
    /**
     * Only grows: measureTab raises it but nothing lowers it, so a tab that was once wider still
     * sets the slot width.
     */
    private int biggestTabWidth = 0;

    public MPagerIndicator2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MPagerIndicator2(Context context) {
        super(context);
    }

    public MPagerIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every call replaces the container and the tabs of an earlier one.
     */
    public void setViewPager(ViewPager view, ArrayList<String> tabNames) {
        viewPager = view;
        removeAllViews();
        tabs.clear();
        mainRl = new RelativeLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mainRl.setLayoutParams(lp);
        addView(mainRl);

        for (int i = 0; i < tabNames.size(); i++) {
            tabs.add(createTab(i, tabNames.get(i)));
        }
    }

    private View createTab(int id, String name) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with the container as parent, but without attaching, yields layout params
        // built by the container. Their width and height are copied into fresh RelativeLayout
        // params below.
        View tab = inflater.inflate(tabLayoutResourceId, mainRl, false);
        mainRl.addView(tab);

        TextView tittle = tab.findViewById(tabTextResourceId);
        tittle.setText(name);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tab.getLayoutParams().width, tab.getLayoutParams().height);
        tab.setLayoutParams(lp);
        // The tag holds the tab's index, which the click handler reads to pick the page.
        tab.setTag(id);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                viewPager.setCurrentItem(position);
            }
        });

        return tab;
    }

    private void setWrapContentWithPolicy() {
        int marginLeft = 0;
        for (View tab : tabs) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tab.getLayoutParams();
            p.leftMargin = marginLeft;
            // Each tab starts where the previous ones end. Example: widths 120, 90 and 150 give
            // left margins 0, 120 and 210.
            marginLeft += measureTab(tab)[0];
        }
    }

    private void setBiggestWithPolicy() {
        for (View tab : tabs) {
            measureTab(tab);
        }

        // Each slot is as wide as the widest tab, widened to an equal share of the view when that
        // share is larger. Example: width 1080 with three tabs and a widest tab of 200 gives slots
        // of 360 and margins 0, 360 and 720. With a widest tab of 400 the slots are 400 and the
        // row scrolls.
        int realW = biggestTabWidth;

        if (realW < width / tabs.size()) {
            realW = width / tabs.size();
        }

        int marginLeft = 0;
        for (View tab : tabs) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tab.getLayoutParams();
            p.leftMargin = marginLeft;
            marginLeft += realW;
        }
    }

    /**
     * Returns the tab's width and height from Util as a two-element array and updates the running
     * maxima.
     */
    private int[] measureTab(View tab) {
        int w = Util.getMeasuredWidth(tab);

        if (w > biggestTabWidth)
            biggestTabWidth = w;

        int h = Util.getMeasuredHeight(tab);

        if (h > biggestTabHeight)
            biggestTabHeight = h;

        return new int[]{w, h};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is stored before the policy runs, because setBiggestWithPolicy divides
        // this width among the tabs.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        if (withPolicy == BIGGEST_SIZE)
            setBiggestWithPolicy();
        else
            setWrapContentWithPolicy();

    }

}
