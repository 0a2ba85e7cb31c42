/*
 * Edit-tone screen used inside the search flow, adding typed access to the host MainActivity and
 * discarding its saved state so it is not restored on recreation.
 */
package br.com.fenrofen.rbt.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fenrofen.rbt.ui.edit_tone.EditToneFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;

public class SearchEditToneFragment extends EditToneFragment implements SearchFragmentInterface {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops whatever the edit-tone screen saved.
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) mActivity;
    }

}
