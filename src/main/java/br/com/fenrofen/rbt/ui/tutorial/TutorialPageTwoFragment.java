/*
 * Supplies the second tutorial page: a fragment whose view is just the inflated page-two layout,
 * with no state or behaviour of its own.
 */
package br.com.fenrofen.rbt.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.fenrofen.rbt.R;

public class TutorialPageTwoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contestone_tutorial_fragment_two, container, false);
        return root;
    }
}
