/*
 * Text view that underlines its whole text once, at construction: init wraps the current text in a
 * SpannableString carrying one UnderlineSpan over its full length.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.fenrofen.lib.ui.views.DefaultFontTextView;

public class LinkButton extends DefaultFontTextView {

    public LinkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        SpannableString spannableString = new SpannableString(getText());
        // The span covers only the text present now; text set later through setText is not
        // underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        setText(spannableString);
    }

}
