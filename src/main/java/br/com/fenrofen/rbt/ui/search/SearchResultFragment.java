/*
 * Runs a search through a SearchController and shows the singers and tones it finds as sections of
 * a single list, one SearchArea per non-empty result type. A query reaches executeQuery in one of
 * two ways: through setQuery followed by the framework's doRequest, or through a local broadcast
 * that SearchSender sends with the new query string. The listener passed to the controller shows
 * the list, hides the progress view and then calls setSearchContent, which also reports the search
 * to analytics. The instance is retained, so the controller and its last results survive view
 * recreation, and onCreateView redraws from them without a new request. Receivers are registered
 * in onResume and unregistered in onPause, where playback is also stopped and open tone rows are
 * closed.
 */
package br.com.fenrofen.rbt.ui.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.model.search.SingleSearchResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.tone.SelectableToneAdapter;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.GenericListFragment;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Screen with list of artists and list of musics
 */
public class SearchResultFragment extends GenericListFragment implements SearchableFragment {
    /**
     * Rebuilt on every onResume by registerSearchReceiver, so onPause unregisters whichever
     * instance was registered last.
     */
    private BroadcastReceiver searchReceiver;
    private BroadcastReceiver broadcastToneStateReceiver;
    /**
     * Created lazily in executeQuery and kept across view recreation by setRetainInstance. Whether
     * its singers or tones are non-null decides if onCreateView reloads from saved data.
     */
    private SearchController searchController;
    private String query;
    /**
     * Set in onCreateView. executeQuery and its callbacks change this view's visibility directly,
     * so the view must exist before any query runs.
     */
    private View progressBar;
    /**
     * Replaced on each setSearchContent call and null until the first result is shown, which is
     * why the scroll listener and both receivers check it.
     */
    private SelectableToneAdapter editableToneAdapter;

    public SearchResultFragment() {
        setArguments(new Bundle());
        setEmptyMessageResource(R.string.rbt_search_result_empty);
        setEmptyMessageImageResource(R.drawable.status_list_empty_list);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing after super removes every entry that super wrote, so no view or list state is
        // restored from the bundle. The retained instance fields are the only state carried over.
        super.onSaveInstanceState(outState);

        // clear saved state
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps searchController, query and the adapter across configuration changes, which the
        // reload branch of onCreateView depends on.
        setRetainInstance(true);
    }

    @Override
    protected View inflateRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.rbt_search_result_fragment, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Either list being non-null counts as saved data, even if it is empty. The view is then
        // built with the false flag, as in the invalid-query branch, and the content is redrawn as
        // if a request had just returned HTTP_OK while connected.
        if (searchController != null && (searchController.getSingers() != null || searchController.getTones() != null)) {
            // reload from saved data
            rootView = super.onCreateView(inflater, container, savedInstanceState, false);
            showResult();
            setSearchContent(searchController, HttpURLConnection.HTTP_OK, true);

        } else {
            // just show screen with loading...
            if (SearchController.isValidQuery(query)) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
            } else {
                // show list view empty.
                rootView = super.onCreateView(inflater, container, savedInstanceState, false);
            }

            // The list stays INVISIBLE, which keeps its layout space, until a result or an error
            // calls showResult.
            showInitialPage();
        }

        // On every scroll event, the open tone row is closed once its position is no longer
        // visible.
        statusListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (editableToneAdapter != null) {
                    if (!statusListView.isItemVisible(editableToneAdapter.getCurrentItemPosition())) {
                        editableToneAdapter.closeCurrent(false);
                    }
                }
            }
        });

        progressBar = rootView.findViewById(R.id.rbt_searchResultFragment_progressBar);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered only while attached to a context; the same condition guards
        // unregistering in onPause.
        if (getContext() != null) {
            registerToneStateReceiver();
            registerSearchReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getContext() != null) {

            if (getActivity() != null) {
                Util.closeKeyBoard(getActivity());
            }

            // Stops any tone preview through the shared player instance when the screen is left.
            RbtMediaPlayer.getInstance(getContext()).stop();
            // Paired with the registrations in onResume, so query and tone broadcasts do not reach
            // this fragment while it is paused.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastToneStateReceiver);

            if (editableToneAdapter != null) {
                editableToneAdapter.closeAll();
            }
        }
    }

    /**
     * Register receiver listening for updated queries sent by the search screen
     */
    private void registerSearchReceiver() {

        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newQuery;
                // SearchSender sends this extra under the matching action after its 500 ms wait,
                // and the value is passed on unchanged.
                newQuery = intent.getStringExtra("BROADCAST_EXTRA_NEW_QUERY");
                executeQuery(newQuery);
            }
        };

        if (getContext() != null) {
            // The action string must match the one SearchSender broadcasts, character for
            // character, or no query ever arrives.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver,
                    new IntentFilter("br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY"));
        }

    }

    /**
     * Refreshes list data with the tones of the last search
     */
    public void updateList() {
        // Only the tones are refreshed; the singer section is left as it is. Both the inner tone
        // adapter and the outer list are notified, because the tones are shown inside a SearchArea
        // of the outer adapter.
        if (editableToneAdapter != null && searchController != null) {
            if (searchController.getTones() != null) {
                editableToneAdapter.setTones(searchController.getTones());
                editableToneAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Handles three tone actions: an added tone reloads the tone list, an updated tone redraws the
     * rows when a Tone extra is present, and stop-all closes the open row.
     */
    private void registerToneStateReceiver(){
        if (getContext() != null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED");
            filter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED");
            filter.addAction("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL");

            broadcastToneStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent != null && intent.getAction() != null) {


                        // compareTo returning 0 means the action is exactly equal to the constant.
                        if (intent.getAction().compareTo("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED") == 0) {
                            updateList();
                        } else if (intent.getAction().compareTo("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED") == 0) {

                            Tone tone = null;
                            if (intent.getExtras() != null) {
                                // Only whether a Tone is present matters here; the adapter then
                                // redraws every row, not just the one for that tone.
                                tone = intent.getExtras().getParcelable("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_TONE_ID");
                            }

                            if (editableToneAdapter != null && tone != null) {
                                // may notification be updated
                                editableToneAdapter.notifyDataSetChanged();
                            }

                        } else if (intent.getAction().compareTo("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL") == 0) {
                            if(editableToneAdapter != null) {
                                editableToneAdapter.closeCurrent();
                            }
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastToneStateReceiver, filter);
        }

    }

    @Override
    protected void doRequest(boolean isRefreshing) {
        if (getActivity() != null) {
            if (isRefreshing) {
                // On refresh, STOP_ALL is broadcast first. This fragment's own tone receiver
                // catches it and closes the open row before the query runs again.
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL"));
            }
            // Re-runs the stored query, which setQuery or an earlier executeQuery set.
            executeQuery(query, isRefreshing);
        }
    }

    @Override
    public void setQuery(String query) {
        // Only stores the query. No request is made until doRequest or executeQuery runs.
        this.query = query;
    }

    private void showInitialPage() {
        statusListView.setVisibility(View.INVISIBLE);
    }

    private void showResult() {
        statusListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void executeQuery(String query) {
        executeQuery(query, false);
    }

    /**
     * Stores the query so the see-all links and the analytics event use it. The progress view is
     * shown only for non-refresh searches, and both callbacks make the list visible and hide the
     * progress view.
     */
    public void executeQuery(String query, boolean isRefreshing) {
        if (searchController == null) {
            searchController = new SearchController();
        }

        setQuery(query);

        // show progress
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        searchController.executeQuery(getContext(), query, new HttpListener<SingleSearchResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, SingleSearchResponse response) {
                showResult();

                // hide progress
                progressBar.setVisibility(View.GONE);

                // Passes the controller itself, whose getters now hold the new singers and tones.
                setSearchContent(searchController, httpResponse.getResponseCode(), httpResponse.isConnectToNetwork());
                return true;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, SingleSearchResponse response) {
                showResult();
                setError(httpResponse.getResponseCode(), httpResponse.isConnectToNetwork());

                // hide progress
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Sends a found or not-found analytics event, then adds a section for singers and then one for
     * tones, skipping any list that is null or empty. For example, 0 singers and 5 tones give one
     * tone section; both lists empty give an empty list to setContentSuccess.
     */
    private void setSearchContent(SearchController searchController, int responseCode, boolean isConnectedToNetwork) {

        if ((searchController.getSingers() != null && searchController.getSingers().size() > 0) || (searchController.getTones() != null && searchController.getTones().size() > 0)) {
            SendEvents.sendSearch(getContext(), true, query);
        } else {
            SendEvents.sendSearch(getContext(), false, query);
        }

        ArrayList<SearchArea> results = new ArrayList<>();

        // A new adapter is made on every call, so editableToneAdapter always points to the one
        // shown in the current list.
        editableToneAdapter = new SelectableToneAdapter(getContext());
        editableToneAdapter.setTones(searchController.getTones());

        if (searchController.getSingers() != null && searchController.getSingers().size() > 0) {
            // The footer click opens the see-all screen with SEE_ALL_ARTISTS; the tone section
            // below uses SEE_ALL_TONOS.
            SearchArea searchAreaArtists = new SearchArea(new SingerAdapter(getContext(), searchController.getSingers()),
                    getActivity().getString(R.string.rbt_search_result_singer_header),
                    getActivity().getString(R.string.rbt_search_result_singer_footer),
                    0,
                    1,
                    2, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToAllArtistsOrTonos(query, "SEE_ALL_ARTISTS");
                }
            });

            results.add(searchAreaArtists);
        }

        if (searchController.getTones() != null && searchController.getTones().size() > 0) {
            SearchArea searchAreaTones = new SearchArea(editableToneAdapter,
                    getActivity().getString(R.string.rbt_search_result_tone_header),
                    getActivity().getString(R.string.rbt_search_result_tone_footer),
                    0,
                    3,
                    4, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToAllArtistsOrTonos(query, "SEE_ALL_TONOS");
                }
            });

            results.add(searchAreaTones);
        }

        setContentSuccess(new SearchResultAdapter(results), responseCode, isConnectedToNetwork);
    }

    private void goToAllArtistsOrTonos(String query, String intentValue) {
        // Opened for a result with REQUEST_CODE_SEARCH_FINISH, the same code that onActivityResult
        // checks.
        startActivityForResult(new Intent(getContext(), SearchResultActivity.class)
                .putExtra("SEE_ALL_TYPE", intentValue)
                .putExtra("EXTRA_KEY_QUERY", query), ConstantsUtil.REQUEST_CODE_SEARCH_FINISH);
    }

    @Override
    public MainActivity getMainActivity() {
        // The host activity must be a MainActivity, otherwise the cast throws ClassCastException.
        return (MainActivity) mActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for this request code reloads the bottom menu, using the index
            // from SEARCH_GO_TO_MAIN_FRAGMENT, or 0 when that extra is absent.
            if (requestCode == ConstantsUtil.REQUEST_CODE_SEARCH_FINISH) {
                ((MainActivity)mActivity).reloadContentMenuBottom(data.getIntExtra(SearchResultActivity.SEARCH_GO_TO_MAIN_FRAGMENT, 0));
            }
        }
    }
}
