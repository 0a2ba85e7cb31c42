/*
 * Wraps a search EditText with a search icon and a clear button inflated from a layout, swapping
 * the two icons as the text changes. It also exposes a few of the text field's setters and
 * listeners. init must run before any of the forwarding methods, and every constructor calls it.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.libdownload.R;

public class ExpandedSearchView extends RelativeLayout {
    private EditText editText;
    private ImageView imgIc;
    private ImageView imgX;

    public ExpandedSearchView(Context context) {
        super(context);
        init();
    }

    public ExpandedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Watchers added here run alongside the internal one that swaps the icons.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setHint(int hint) {
        editText.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    public void init() {
        // Inflates into this view itself, so the three children looked up next are found inside
        // it.
        inflate(getContext(), R.layout.imu_expanded_search_view, this);

        editText = findViewById(R.id.imu_ExpandedSearchView_edt);
        imgIc = findViewById(R.id.imu_ExpandedSearchView_ivIc);
        imgX = findViewById(R.id.imu_ExpandedSearchView_ivIX);

        imgX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher below, which brings the search icon
                // back.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A length is never negative, so before every edit the search icon is hidden and
                // the clear button is shown.
                int lenghtText = s.length();

                if (lenghtText >= 0) {
                    imgIc.setVisibility(INVISIBLE);
                    imgX.setVisibility(VISIBLE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int lenghtText = s.length();

                // After an edit that leaves the field empty, the icons swap back; any nonempty
                // result keeps the clear button visible.
                if (lenghtText < 1) {
                    imgIc.setVisibility(VISIBLE);
                    imgX.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
