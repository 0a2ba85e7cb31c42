package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView version of ExpendableLinearLayout: captures its natural height on the first measure
 * and reports 0; updateSize then sets the height as a fraction of the captured value.
 */
public class ExpendableTextView extends TextView {
    private int totalHeight = -1;

    public ExpendableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpendableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendableTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (totalHeight == -1) {
            totalHeight = getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public void resetTotalHeight() {
        totalHeight = -1;
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void updateSize(float percent) {
        getLayoutParams().height = (int) (totalHeight * percent);
    }
}
