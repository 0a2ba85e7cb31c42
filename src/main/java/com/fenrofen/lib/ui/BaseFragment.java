/*
 * Fragment base that keeps its own argument bundle, hands every bundle it receives to the
 * safeSetArguments hook, and copies that bundle into the saved state so processSavedInstance can
 * restore it after recreation.
 */
package com.fenrofen.lib.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public String TAG = "baseFragment";
    protected FragmentActivity mActivity;
    private Bundle args;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other context makes this cast throw.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void setArguments(Bundle arguments) {
        args = arguments;
        safeSetArguments(arguments);
        super.setArguments(arguments);
    }

    protected void safeSetArguments(Bundle b) {

    }

    protected void addArgBoolean(String key, boolean value) {
        if (null == args) {
            args = new Bundle();
        }
        args.putBoolean(key, value);
    }

    /**
     * A null bundle means a fresh start and leaves the current arguments in place.
     */
    public void processSavedInstance(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            args = savedInstanceState;
            safeSetArguments(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != args) {
            outState.putAll(args);
        }
        super.onSaveInstanceState(outState);
    }
}
