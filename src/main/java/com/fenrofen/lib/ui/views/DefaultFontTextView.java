/*
 * Passes each constructor straight to TextView, so this view measures and draws exactly like a
 * plain TextView.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView, like its siblings DefaultFontButton and DefaultFontEditText.
 */
public class DefaultFontTextView extends TextView {

    public DefaultFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is the form layout inflation calls for a view declared in XML.
     */
    public DefaultFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultFontTextView(Context context) {
        super(context);
    }
}
