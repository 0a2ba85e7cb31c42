/*
 * A tone list fragment that shows results through an EndlessToneAdapter wrapping a
 * SelectableToneAdapter. setContentSuccess creates this chain on the first good result and on
 * later results resets, replaces or appends the content. A scroll listener closes the open row
 * once it leaves view. The endless-list listener must be set before the first result, because it
 * is handed to the adapter only when the adapter is created.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.data.model.tone.Tone;

import com.fenrofen.lib.ui.list.EndlessListAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class EndlessToneListFragment extends ToneListFragment {

    protected EndlessToneAdapter mAdapter;
    /**
     * The page size passed to appendAll. Subclasses may change it.
     */
    protected int DEFAULT_LIST_SIZE = 30;

    private BroadcastReceiver selectionReceiver;
    private EndlessListAdapter.EndlessListAdapterListener endlessListAdapterListener;

    public void setEndlessListAdapterListener(EndlessListAdapter.EndlessListAdapterListener endlessListAdapterListener) {
        this.endlessListAdapterListener = endlessListAdapterListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discards what super saved as well, so nothing of this fragment's state is restored after
        // recreation.
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        statusListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdapter != null && statusListView != null) {
                    // An open row that scrolls out of view is closed without animation.
                    if (!statusListView.isItemVisible(mAdapter.getCurrentItemPosition())) {
                        mAdapter.closeCurrent(false);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Three cases once the result is accepted. With no adapter yet, the chain is built and the
     * content is appended. With removeHeader false, the tones are cleared, select mode is left,
     * the adapter is set again, and the content is then appended. With recriate true, setData
     * replaces the content and the method returns before appendAll.
     */
    protected boolean setContentSuccess(ArrayList<Tone> content, int code, boolean hasNext, boolean recriate, boolean removeHeader) {

        // 200: tones returned, 204: user has no tones
        if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) && content != null) {

            if (mAdapter != null) {
                if (!removeHeader) {
                    mAdapter.clearTones();
                    if (mAdapter.getAdapter() instanceof SelectableToneAdapter) {
                        if (((SelectableToneAdapter) mAdapter.getAdapter()).getMode() == SelectableToneAdapter.ListingMode.SELECT_MODE) {
                            // Called only while in SELECT_MODE, so toggling here always switches
                            // selection off.
                            togleSelectionMode();
                        }
                    }
                    setAdapter(mAdapter);
                }

                if (recriate) {
                    mAdapter.clearTones();
                    mAdapter.setData(content);
                    mAdapter.notifyDataSetChanged();
                    setAdapter(mAdapter);
                    return super.setContentSuccess(code, hasNext);
                }
            } else {
                // The selectable adapter is also registered as the tone list listener, so list
                // events reach the same adapter that draws the rows.
                SelectableToneAdapter selectableToneAdapter = new SelectableToneAdapter(getContext());

                mAdapter = new EndlessToneAdapter();
                mAdapter.setAdapter(selectableToneAdapter);
                setToneListListener(selectableToneAdapter);
                mAdapter.setEndlessListAdapterListener(endlessListAdapterListener);
                setAdapter(mAdapter);
            }

            // Reached for a new adapter or when recriate is false. For example, removeHeader true
            // with recriate false adds a page to the existing rows.
            mAdapter.appendAll(content, DEFAULT_LIST_SIZE);
            return super.setContentSuccess(code, hasNext);
        } else {
            // Any other code, or a null content list even with 200, is reported as an error and
            // returns false.
            setError(code, hasNext);
            return false;
        }
    }
}
