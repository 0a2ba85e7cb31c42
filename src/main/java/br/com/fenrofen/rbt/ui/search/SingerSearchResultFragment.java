/*
 * Shows singer search results as a paged list sorted by name. A query arrives through arguments,
 * setQuery or a local broadcast. executeQuery stores it and requests the first page only while the
 * fragment is visible; otherwise doRequest sends it later from the stored query. A first-page
 * response builds a fresh EndlessListAdapter around a SingerAdapter, and reaching its end requests
 * the next page. That page is appended only if the same adapter is still current. The back key
 * pops the fragment back stack, and a successful search-finish result closes the host activity.
 */
package br.com.fenrofen.rbt.ui.search;

import android.app.Activity;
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
import br.com.fenrofen.rbt.data.model.search.SearchSingerRequest;
import br.com.fenrofen.rbt.data.model.search.SingersResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.EndlessListAdapter;
import com.fenrofen.lib.ui.list.GenericListFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SingerSearchResultFragment extends GenericListFragment implements SearchableFragment {

    /**
     * Current search text. When it is null, doRequest sends nothing.
     */
    protected String query = null;
    private BroadcastReceiver searchReceiver;
    /**
     * Built by the latest first-page response and null until one arrives; replacing it on every
     * new first page is how late append responses are recognised.
     */
    private EndlessListAdapter endlessListAdapter;
    /**
     * Page size. The first request asks for records 0 to 50, and each append asks for this many
     * more.
     */
    private int DEFAULT_SEARCH_LIST_SIZE = 50;

    public SingerSearchResultFragment() {
        setEmptyMessageResource(R.string.rbt_search_empty_result);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so executeQuery stops being triggered once
        // the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
    }

    private void registerSearchReceiver() {

        // A broadcast without the extra passes null to executeQuery, which then searches with a
        // null name.
        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newQuery = intent.getStringExtra("BROADCAST_EXTRA_NEW_QUERY");
                executeQuery(newQuery);
            }
        };

        // Uses the in-process broadcast manager, so only local broadcasts with this action reach
        // the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver,
                new IntentFilter("br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY"));
    }

    @Override
    protected View inflateRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.rbt_singer_search_reuslt_fragment, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        disableRefresh();
        registerSearchReceiver();

        //handle backButton
        view.setFocusableInTouchMode(true);
        // The root must hold focus for its key listener to receive the back key.
        view.requestFocus();
        // Back on key down pops the fragment back stack; with nothing to pop, it falls through to
        // the activity. The matching key up and all other keys fall through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return getFragmentManager().popBackStackImmediate();
                    }

                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Replaces any query set earlier; args is read directly, so it must not be null.
        query = args.getString("EXTRA_KEY_QUERY");
    }

    @Override
    public void executeQuery(String query) {
        //executa a busca
        setQuery(query);

        //somente faz a requisição pela API se o fragment estiver visível na tela
        if (this.isVisible()) {
            // Shows the refresh indicator while the first page is requested.
            statusListView.setListRefreshing(true);
            requestData(false, 0, DEFAULT_SEARCH_LIST_SIZE);
        }
    }



    /**
     * Sends a singer search for records startRecordNum to endRecordNum, with the current query as
     * the name. isAppending chooses between extending the current list and replacing it.
     */
    private void requestData(final boolean isAppending, int startRecordNum, final int endRecordNum) {
        SearchSingerRequest request = new SearchSingerRequest();
        request.setStartRecordNum(startRecordNum);
        request.setEndRecordNum(endRecordNum);

        Singer singer = new Singer();
        singer.setName(query);
        request.setSinger(singer);

        // Captured at request time. If a newer first page replaces the adapter before this
        // response arrives, the append below is skipped.
        final EndlessListAdapter requestAdapter = endlessListAdapter;

        ServiceRequests.getSearchSingers(getContext(), new HttpListener<SingersResponse>() {
            @Override
            public boolean onSuccess(HttpResponse response, SingersResponse singersResponse) {
                //Fail
                if (singersResponse == null) {
                    // There is no parsed body, so the status view decides from the HTTP code and
                    // connectivity, and its answer is returned.
                    return statusListView.onRequestSuccess(response.getResponseCode(), response.isConnectToNetwork());
                }

                //Append
                if (isAppending) {
                    if (singersResponse.getSingers() != null && requestAdapter == endlessListAdapter) {
                        sortSingersByName(singersResponse.getSingers());
                        endlessListAdapter.appendAll(singersResponse.getSingers(), DEFAULT_SEARCH_LIST_SIZE);
                    }
                    // An append response reports success even when it was skipped or held no
                    // singers.
                    return true;
                }


                //Success
                ArrayList<Singer> downloadedSingers = singersResponse.getSingers();
                if (downloadedSingers == null) {
                    // A null list becomes empty, so an adapter is still built and installed.
                    downloadedSingers = new ArrayList<Singer>();
                }
                // Each page is sorted on its own, so an appended page is ordered only within
                // itself and follows the rows already shown.
                sortSingersByName(downloadedSingers);

                /**
                 *Monta a lista com endless
                 */
                SingerAdapter adapter = new SingerAdapter(getActivity(), downloadedSingers);
                endlessListAdapter = new EndlessListAdapter();
                endlessListAdapter.setEndlessListAdapterListener(new EndlessListAdapter.EndlessListAdapterListener() {
                    @Override
                    public void onEnd() {

                        // Record numbers continue after the loaded rows (the loading row not counted).
                        // With 50 rows loaded, the next call asks for 51 to 100.
                        final int startRecordNum = endlessListAdapter.getAdapter().getItemCount() + 1;

                        requestData(true, startRecordNum, (startRecordNum + DEFAULT_SEARCH_LIST_SIZE) - 1);
                    }
                });
                endlessListAdapter.setAdapter(adapter);

                // Passes the new adapter and the response status to the base class for display.
                return setContentSuccess(endlessListAdapter, response.getResponseCode(), response.isConnectToNetwork());
            }

            @Override
            public void onGenericError(HttpResponse response, SingersResponse singersResponse) {
                setError(response.getResponseCode(), response.isConnectToNetwork());
            }
        }, request);
    }


    private void sortSingersByName(ArrayList<Singer> singers) {
        Collections.sort(singers,
                new Comparator<Singer>() {
                    @Override
                    public int compare(Singer s1, Singer s2) {
                        // Uses String.compareTo, which is case-sensitive: every uppercase letter
                        // sorts before any lowercase one.
                        return s1.getName().compareTo(s2.getName());
                    }
                });
    }

    @Override
    protected void doRequest(boolean isPullToRefresh) {
        // Without pull-to-refresh, an existing adapter is shown again with a synthetic 200 status
        // and no network call. Otherwise the first page is requested again, but only when a query
        // exists.
        if (!isPullToRefresh && endlessListAdapter != null) {
            setContentSuccess(endlessListAdapter, HttpURLConnection.HTTP_OK, true);
        } else {
            if (query != null) {
                requestData(false, 0, DEFAULT_SEARCH_LIST_SIZE);
            }
        }
    }

    @Override
    public MainActivity getMainActivity() {
        // Casts the inherited activity field, so a host that is not a MainActivity throws
        // ClassCastException.
        return (MainActivity) mActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the search-finish request is forwarded; any other result gets only
        // the superclass handling above.
        if (resultCode == Activity.RESULT_OK && requestCode == ConstantsUtil.REQUEST_CODE_SEARCH_FINISH) {
            Bundle arguments = new Bundle();
            // Passes on which main fragment to open, defaulting to 0 when the extra is absent.
            arguments.putInt(SearchResultActivity.SEARCH_GO_TO_MAIN_FRAGMENT, data.getIntExtra(SearchResultActivity.SEARCH_GO_TO_MAIN_FRAGMENT, 0));

            Intent intent = new Intent();
            intent.putExtras(arguments);
            // Skipped when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }
}
