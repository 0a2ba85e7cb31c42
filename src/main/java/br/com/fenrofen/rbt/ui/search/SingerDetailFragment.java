/*
 * Loads the tones of one singer in pages and shows them through the base tone list. The singer is
 * read from the "EXTRA_ARTIST" parcelable when arguments are set. doRequest loads the first range,
 * starting at 0, and replaces the content. When the list reaches its end, the endless listener
 * requests the next range starting at the current item count and appends it.
 */
package br.com.fenrofen.rbt.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.search.SearchToneRequest;
import br.com.fenrofen.rbt.data.model.search.SearchTonesResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.ServiceRequests;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.EndlessListAdapter;

/**
 * Screen to show a list of songs by artist.
 */
public class SingerDetailFragment extends BaseSearchToneListFragment {
    private Singer singer;

    /**
     * End index of the first request only; later pages use DEFAULT_LIST_SIZE from the base class.
     */
    private static final int DEFAULT_SEARCH_LIST_SIZE = 50;

    public SingerDetailFragment() {
        setEmptyMessageResource(R.string.rbt_search_empty_result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setEndlessListAdapterListener(new EndlessListAdapter.EndlessListAdapterListener() {
            @Override
            public void onEnd() {
                // For example, with 51 items loaded and a DEFAULT_LIST_SIZE of 20, this requests
                // records 51 to 70 and appends them.
                requestData(mAdapter.getItemCount(), mAdapter.getItemCount() + DEFAULT_LIST_SIZE - 1, true, false);
            }
        });

        return root;
    }

    /**
     * Send a request to web service in order to load a list of records.
     *
     * @param nItemsAlreadyLoaded number of items already loaded.
     * @param nSizeOfList         index of the last record to load
     */
    private void requestData(final int nItemsAlreadyLoaded, final int nSizeOfList, final boolean append, final boolean isRefreshing) {

        SearchToneRequest req = new SearchToneRequest();
        req.setStartRecordNum(nItemsAlreadyLoaded);
        req.setEndRecordNum(nSizeOfList);

        // The search is expressed as a Tone that carries only the singer.
        Tone tone = new Tone();
        tone.setSinger(singer);
        req.setTone(tone);

        ServiceRequests.getSearchTones(getContext(), new HttpListener<SearchTonesResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, SearchTonesResponse response) {
                if (response != null) {
                    return setContentSuccess(response.getTones(), httpResponse.getResponseCode(),
                            httpResponse.isConnectToNetwork(), isRefreshing, append);
                } else {
                    // A null response still goes through setContentSuccess, with a null list, so
                    // the list state is updated.
                    return setContentSuccess(null, httpResponse.getResponseCode(),
                            httpResponse.isConnectToNetwork(), isRefreshing, append);
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, SearchTonesResponse response) {
                setError(httpResponse.getResponseCode(), httpResponse.isConnectToNetwork());
            }
        }, req);
    }

    @Override
    protected void doRequest(boolean isRefreshing) {
        super.doRequest(isRefreshing);
        // Runs the base request first, then reloads the first page, replacing rather than
        // appending.
        requestData(0, DEFAULT_SEARCH_LIST_SIZE, false, isRefreshing);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null. This is where the singer arrives, so it must be called before any
        // request is made.
        singer = args.getParcelable("EXTRA_ARTIST");
    }
}
