/*
 * Adds nothing to ViewPager: both constructors pass straight to it, and the two-argument one is
 * what layout inflation calls.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the banners, usable from XML.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
