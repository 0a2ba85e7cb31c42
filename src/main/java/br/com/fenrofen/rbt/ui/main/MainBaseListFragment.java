package br.com.fenrofen.rbt.ui.main;

import android.content.Context;

import com.fenrofen.lib.ui.list.GenericListFragment;

/**
 * List screen shown inside MainActivity: a GenericListFragment whose host is kept as MainActivity,
 * like MainBaseFragment does for the other main screens.
 */
public abstract class MainBaseListFragment extends GenericListFragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException unless the host activity is a MainActivity.
        mActivity = (MainActivity) context;
    }

}
