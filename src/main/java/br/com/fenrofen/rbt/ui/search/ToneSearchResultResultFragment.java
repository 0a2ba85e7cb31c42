/*
 * Shows tone search results through the list and adapter handling of BaseSearchToneListFragment. A
 * query arrives through arguments, setQuery or a local broadcast. executeQuery requests the first
 * page only while the fragment is visible, and doRequest sends it later from the stored query. A
 * second broadcast action redraws the shown rows without a new request. Every response, including
 * the pages appended when the list end is reached, goes to the base class setContentSuccess with
 * flags saying whether to append and whether the load is a pull-to-refresh.
 */
package br.com.fenrofen.rbt.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.search.SearchToneRequest;
import br.com.fenrofen.rbt.data.model.search.SearchTonesResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.ServiceRequests;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.EndlessListAdapter;

public class ToneSearchResultResultFragment extends BaseSearchToneListFragment {

    private BroadcastReceiver searchReceiver;

    public ToneSearchResultResultFragment() {
        setEmptyMessageResource(R.string.rbt_search_empty_result);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Replaces any earlier query; args is read directly, so it must not be null.
        query = args.getString("EXTRA_KEY_QUERY");
    }

    @Override
    public void executeQuery(String query) {
        //executa a busca
        setQuery(query);

        //somente faz a requisição pela API se o fragment estiver visível na tela
        if (this.isVisible()) {
            statusListView.setListRefreshing(true);
            // First page: records 0 to DEFAULT_LIST_SIZE, not appending and not a pull-to-refresh.
            requestData(0, DEFAULT_LIST_SIZE, false, false);
        }
    }

    private void registerSearchReceiver() {

        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Two actions share this receiver, so the action decides the work; intents without
                // an action are ignored.
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY")) {
                        String newQuery = intent.getStringExtra("BROADCAST_EXTRA_NEW_QUERY");
                        executeQuery(newQuery);
                    } else if (intent.getAction().equals("UPDATE_CONTACT_LIST")) {
                        // Contact changes only redraw the current rows; no request is sent.
                        notifyDataSetChanged();
                    }
                }


            }
        };

        //registra os filtros
        IntentFilter localReceiverFilter = new IntentFilter();
        localReceiverFilter.addAction("br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY");
        localReceiverFilter.addAction("UPDATE_CONTACT_LIST");

        //broadcast local
        if (getContext() != null) {
            // When no context is attached, nothing is registered and no broadcasts reach this
            // fragment.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver,
                    new IntentFilter(localReceiverFilter));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        disableRefresh();

        //carrega mais itens ao chegar no fim da lista
        setEndlessListAdapterListener(new EndlessListAdapter.EndlessListAdapterListener() {
            @Override
            public void onEnd() {
                // The next range starts at the current item count. With 40 items loaded, it asks
                // for records 40 to 40 + DEFAULT_LIST_SIZE - 1 and appends the result.
                ToneSearchResultResultFragment.this.requestData(mAdapter.getItemCount(),
                        mAdapter.getItemCount() + DEFAULT_LIST_SIZE - 1,
                        true, false);
            }
        });

        //handle backButton
        view.setFocusableInTouchMode(true);
        // The root must hold focus for the key listener to see the back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key down pops the fragment back stack; with nothing to pop, it falls
                // through to the activity. Key up and other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return getFragmentManager().popBackStackImmediate();
                    }

                }

                return false;
            }
        });

        //broadcast para receber e atualizar a query
        registerSearchReceiver();

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
    }

    /**
     * Realiza o append ou a chamada normal
     *
     * @param startRecordNum
     * @param endRecordNum
     * @param isAppending
     * @param isPullToRefresh
     */
    private void requestData(int startRecordNum, final int endRecordNum, final boolean isAppending, final boolean isPullToRefresh) {
        // Builds a tone search over the given record range, with the current query as the tone
        // name.
        SearchToneRequest request = new SearchToneRequest();
        request.setStartRecordNum(startRecordNum);
        request.setEndRecordNum(endRecordNum);

        Tone tone = new Tone();
        tone.setName(query);
        request.setTone(tone);

        ServiceRequests.getSearchTones(getContext(), new HttpListener<SearchTonesResponse>() {
            @Override
            public boolean onSuccess(HttpResponse response, SearchTonesResponse serviceResponse) {
                if (serviceResponse != null) {
                    return setContentSuccess(serviceResponse.getTones(), response.getResponseCode(), response.isConnectToNetwork(),
                            isPullToRefresh, isAppending);
                } else {
                    // A null body still goes through setContentSuccess with a null list, so the
                    // base class decides from the response code and connectivity.
                    return setContentSuccess(null, response.getResponseCode(), response.isConnectToNetwork(),
                            isPullToRefresh, isAppending);
                }
            }

            @Override
            public void onGenericError(HttpResponse response, SearchTonesResponse serviceResponse) {
                setError(response.getResponseCode(), response.isConnectToNetwork());
            }
        }, request);
    }

    @Override
    protected void doRequest(final boolean isPullToRefresh) {
        // The base class does its part first. The new first-page request follows only when a query
        // is set, and it carries the pull-to-refresh flag through to the response handling.
        super.doRequest(isPullToRefresh);
        if (query != null) {
            requestData(0, DEFAULT_LIST_SIZE, false, isPullToRefresh);
        }
    }

}
