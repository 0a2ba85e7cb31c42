/*
 * Abstract base for endless tone lists that show search results, holding the current query for
 * subclasses and exposing the host MainActivity. executeQuery always records the query but
 * refreshes and sends a request only while the fragment is visible, so a hidden fragment just
 * keeps the query. Saved state is discarded so nothing is restored on recreation.
 */
package br.com.fenrofen.rbt.ui.search;

import android.os.Bundle;

import br.com.fenrofen.rbt.data.tone.EndlessToneListFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;

abstract public class BaseSearchToneListFragment extends EndlessToneListFragment implements SearchFragmentInterface, SearchableFragment {

    /**
     * Null until setQuery or executeQuery is called.
     */
    protected String query = null;

    public MainActivity getMainActivity() {
        return (MainActivity) mActivity;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared after the superclass has written its state, discarding everything that was
        // saved.
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void executeQuery(String query) {
        setQuery(query);
        if (isVisible()) {
            statusListView.setListRefreshing(true);
            doRequest(false);
        }
    }

}
