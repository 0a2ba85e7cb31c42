package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with the library's default font (RbtFont); without one the text keeps
 * its own typeface.
 */
public class MTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public MTypefaceSpan(Context context) {
        typeface = RbtFont.getInstance().getDefaultFont(context);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null)
            paint.setTypeface(typeface);
    }
}
