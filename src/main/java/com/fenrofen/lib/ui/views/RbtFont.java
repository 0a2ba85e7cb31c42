/*
 * Keeps one shared instance, created on first use, whose typeface setDefaultFont applies in bold
 * to a TextView; setDefaultFontPath keeps a path in a static field.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class RbtFont {
    private Typeface typeface;
    private static String defaultFontPath;

    private static RbtFont rbtFont;

    public static RbtFont getInstance() {
        if (rbtFont == null)
            rbtFont = new RbtFont();

        return rbtFont;
    }

    private RbtFont() {
    }

    public static void setDefaultFont(Context context, TextView t) {
        t.setTypeface(getInstance().getDefaultFont(context), Typeface.BOLD);
    }

    public static void setDefaultFontPath(String defaultFontPath) {
        RbtFont.defaultFontPath = defaultFontPath;
    }

    public Typeface getDefaultFont(Context context) {
        // Returns the stored typeface field; the context argument is not read.
        return typeface;
    }
}
