/*
 * Declares a ViewPager subclass with two constructors that only forward to ViewPager's; it adds no
 * behavior of its own.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
