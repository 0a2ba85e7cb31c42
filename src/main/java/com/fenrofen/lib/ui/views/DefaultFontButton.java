/*
 * Subclasses Button with the three standard view constructors, each forwarding unchanged to
 * Button; it adds no fields or behavior of its own.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DefaultFontButton extends Button {

    public DefaultFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DefaultFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultFontButton(Context context) {
        super(context);
    }

}
