/*
 * Returns the tone list's inherited mActivity cast to MainActivity on each call.
 */
package br.com.fenrofen.rbt.ui.main;

import br.com.fenrofen.rbt.data.tone.ToneListFragment;

public abstract class MainToneListFragment extends ToneListFragment implements MainActivityFragmentInterface {

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) mActivity;
    }

}
