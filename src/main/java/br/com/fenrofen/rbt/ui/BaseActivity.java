/*
 * Gives activities helpers that switch action bar features on or off and set a styled title. Every
 * helper first checks getSupportActionBar() and does nothing when the activity has no support
 * action bar, so they are safe to call before or without a toolbar. Both title setters end in the
 * String overload, which wraps the whole text in an MTypefaceSpan.
 */
package br.com.fenrofen.rbt.ui;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrofen.lib.ui.views.MTypefaceSpan;

public class BaseActivity extends AppCompatActivity {

    public void enableBackButton(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void disableBackButton(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    public void enableTitle(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    public void disableTitle(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void hideLogo(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    public void showLogo(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Resolves the string resource id, then defers to the String overload so both paths get the
     * same span.
     */
    public void setToolbarTitle(int toolbarTitle){
        String title = getString(toolbarTitle);
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String toolbarTitle) {
        // The span runs from 0 to the full length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge outside the span. The spannable is built even when there is no
        // action bar to receive it.
        SpannableString title = new SpannableString(toolbarTitle);
        title.setSpan(new MTypefaceSpan(this), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }
}
