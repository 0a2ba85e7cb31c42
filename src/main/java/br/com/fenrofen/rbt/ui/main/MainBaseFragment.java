/*
 * Base fragment that keeps its host as a MainActivity, cast when attached, so attaching to any
 * other activity throws ClassCastException.
 */
package br.com.fenrofen.rbt.ui.main;

import android.content.Context;

import com.fenrofen.lib.ui.BaseFragment;

public abstract class MainBaseFragment extends BaseFragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

}
