/*
 * Measures a LinearLayout's natural height once and reports zero height, so the layout starts
 * collapsed. Callers can then set its height to a fraction of that recorded total, as for an
 * expand animation.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpendableLinearLayout extends LinearLayout {
    private int totalHeight = -1;

    public ExpendableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpendableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendableLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first pass after construction or resetTotalHeight records the height; later
        // passes use the height set in the layout params.
        if (totalHeight == -1) {
            totalHeight = getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public void resetTotalHeight() {
        totalHeight = -1;
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    public void updateSize(float percent) {
        // Example: a total of 400 and a percent of 0.25 give 100. Needs a prior measure to have
        // recorded the total, and does not request a layout itself.
        getLayoutParams().height = (int) (totalHeight * percent);
    }

}
