/*
 * Subclasses EditText with the three standard view constructors, each passing its arguments
 * straight to EditText; no behavior is added.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DefaultFontEditText extends EditText {

    public DefaultFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public DefaultFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public DefaultFontEditText(Context context) {
        super(context);
    }

}
