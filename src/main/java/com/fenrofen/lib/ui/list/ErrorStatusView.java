/*
 * Error status view that can be declared in XML with an emptyImageResId attribute and configured
 * in one call through setData.
 */
package com.fenrofen.lib.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenrofen.libdownload.R;

public class ErrorStatusView extends BaseErrorStatusView {

    public ErrorStatusView(Context context) {
        super(context);
    }

    public ErrorStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameters(context, attrs);
    }

    public ErrorStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParameters(context, attrs);
    }

    /**
     * A missing attribute yields -1; recycle runs in finally so the typed array is released even
     * if the setter throws.
     */
    private void initParameters(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ErrorStatusView,
                0, 0
        );

        try {
            setEmptyImageResId(a.getResourceId(R.styleable.ErrorStatusView_emptyImageResId, -1));
        } finally {
            a.recycle();
        }
    }

    /**
     * The fields are set before loadViews because loadViews ends in updateStatus, which reads
     * them.
     */
    public void setData(int status, int minHeight, boolean hasNetwork, boolean canShowHome) {
        setStatus(status);
        setHasNetwork(hasNetwork);
        setCanShowHome(canShowHome);
        loadViews(minHeight);
    }
}
