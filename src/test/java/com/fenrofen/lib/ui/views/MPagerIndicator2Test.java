/*
 * Checks that a second setViewPager call on MPagerIndicator2 replaces the tab views instead of
 * adding to them: after two titles and then one, the indicator holds a single container with a
 * single tab.
 */
package com.fenrofen.lib.ui.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MPagerIndicator2Test {

    @Test
    public void aSecondPagerReplacesTheFirstOnesTabs() {
        Context context = RuntimeEnvironment.getApplication();
        MPagerIndicator2 indicator = new MPagerIndicator2(context);
        ViewPager pager = new ViewPager(context);
        indicator.setViewPager(pager, new ArrayList<>(Arrays.asList("Rock", "Pop")));
        indicator.setViewPager(pager, new ArrayList<>(Arrays.asList("Salsa")));

        assertEquals(1, indicator.getChildCount());
        assertEquals(1, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
    }
}
