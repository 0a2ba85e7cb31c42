/*
 * Shows one home tab as a header banner plus a paged tone list, loaded for the tab that the
 * HomeTabResponse in the arguments bundle describes. doRequest leads to getTabContent, which picks
 * the request; the reply then goes through setTabContent, which builds or refreshes homeAdapter.
 * When the endless list asks for more, loadMoreTones calls getTabContent again for the next page.
 * setArguments has to run before any request, since no request is made without a tab response. The
 * list closes an open tone row when that row scrolls out of view or the fragment pauses, and it
 * jumps to the top on a local item-opened broadcast.
 */
package br.com.fenrofen.rbt.ui.home;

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
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.data.network.Urls;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import br.com.fenrofen.rbt.data.tone.SelectableToneAdapter;
import br.com.fenrofen.rbt.ui.main.MainToneListFragment;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.http.network.NetworkState;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeTabFragment extends MainToneListFragment implements
		EditableToneAdapter.EndlessListAdapterListener {

	protected HomeTabAdapter homeAdapter;
	public static final int LIST_PAGE_SIZE = 20;
	public static final String KEY_TAB_CONTENT = "KEY_TAB_CONTENT";
	private HomeTabResponse homeTabResponse;
	private Context context;
	private BroadcastReceiver homeTabReceiver;

	@Override
	protected View inflateRoot(LayoutInflater inflater) {
		return inflater.inflate(R.layout.rbt_home_tab_fragment, null);
	}

	/**
	 * Keeps the context for requests, toasts, the player and the broadcast manager.
	 */
	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	/**
	 * Clears the bundle after the base class has written to it, so no saved state, including the
	 * base class's, reaches a recreated fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Once the open tone row scrolls off screen it is closed, with false passed so the last
		// selection stays.
		statusListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (homeAdapter != null && !statusListView.isItemVisible(homeAdapter.getCurrentItemPosition())){
					homeAdapter.closeCurrent(false, statusListView.getFirstVisible());
				}
			}
		});

		// The receiver is registered here and unregistered in onDestroyView through the same
		// stored context, so it lives as long as the view.
		homeTabReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statusListView.scrollToTop();
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(homeTabReceiver,
				new IntentFilter("br.com.fenrofen.rbt.BROADCAST_ITEM_OPENED"));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(homeTabReceiver);
	}

	/**
	 * For a refresh by a logged-in user, the user's params are updated first, and the tab content
	 * loads after that call ends, whether it succeeds or fails; a failure also shows a toast.
	 * Every other case loads at once. The refresh flag becomes showProgressBar, and in
	 * setTabContent that flag makes an existing adapter rebuild its tone list.
	 */
	@Override
	protected void doRequest(final boolean isRefreshing) {
		super.doRequest(isRefreshing);

		if (isRefreshing) {
			if (UserController.getInstance().isLoggedIn()) {
				UserController.getInstance().doParamsUpdate(context, new HttpListener<User>() {

					@Override
					public boolean onSuccess(HttpResponse httpResponse, User user) {
						getTabContent(isRefreshing, false);
						return true;
					}

					@Override
					public void onGenericError(HttpResponse httpResponse, User user) {
						Util.showToastOnUIThread(context, R.string.rbt_toast_user_info_update_error);
						getTabContent(isRefreshing, false);
					}
				});
			} else {
				getTabContent(isRefreshing, false);
			}
		} else {
			getTabContent(isRefreshing, false);
		}
	}

	/**
	 * A null body, which a 204 reply can bring, reports success with no adapter. With an existing
	 * adapter, a first page only re-attaches it, unless showProgressBar asks for a full rebuild
	 * with the new tones and tab name. A next page appends tones instead, and both of these paths
	 * return before setToneListListener. With no adapter yet, one is built from the response and
	 * registered as the tone list listener before success is reported.
	 */
	protected boolean setTabContent(HomeTabResponse response, int responseCode, boolean connectedToNetwork, boolean isNextPage,
	                                boolean showProgressBar) {
		if (response == null) {
			statusListView.setListBackgroundColor(R.color.rbt_transparent);
			return super.setContentSuccess(null, responseCode, connectedToNetwork);
		} else {
			ArrayList<Tone> tones = response.getTones();
			ArrayList<Tone> highlights = response.getHighlights();
			ArrayList<ToneBox> musicBoxes = response.getMusicBoxes();

			if (homeAdapter != null) {
				if (!isNextPage) {
					setAdapter(homeAdapter);
					if (showProgressBar) {
						// Clears the old tones before a new SelectableToneAdapter replaces the
						// wrapped one.
						homeAdapter.getMusicAdapter().clearTones();
						SelectableToneAdapter toneListAdapter = new SelectableToneAdapter(context);
						toneListAdapter.setShowDownloadOption(true);
						toneListAdapter.setTones(tones, HomeTabFactory.isPromoTab(response));
						toneListAdapter.setMode(SelectableToneAdapter.ListingMode.LISTING_MODE);
						toneListAdapter.setEndlessListAdapterListener(this);
						homeAdapter.setData(musicBoxes, highlights, toneListAdapter, response.getName());
						homeAdapter.notifyDataSetChanged();
						setAdapter(homeAdapter);
					}
					return super.setContentSuccess(responseCode, connectedToNetwork);
				} else {
					// Next-page path. An addItem result of -1 means the tone was not added, so no
					// insertion is announced. Rows sit one below their tone index (header at 0).
					for (Tone tone : tones) {
						int position = homeAdapter.getMusicAdapter().addItem(tone);
						if (position != -1) {
							getAdapter().notifyItemRangeInserted(position + 1, 1);
						}
					}
				return true;
				}
			} else {
				// First load: the adapter is made here, and only this path falls through to
				// setToneListListener below.
				homeAdapter = new HomeTabAdapter();
				SelectableToneAdapter toneListAdapter = new SelectableToneAdapter(context);
				toneListAdapter.setShowDownloadOption(true);
				toneListAdapter.setTones(tones, HomeTabFactory.isPromoTab(response));
				toneListAdapter.setEndlessListAdapterListener(this);
				homeAdapter.setData(musicBoxes, highlights, toneListAdapter);
			}
			setToneListListener(homeAdapter);
			return super.setContentSuccess(homeAdapter, responseCode, connectedToNetwork);
		}
	}

	/**
	 * Requests either the first page or, when isNextPage is set, the next one, and sends every
	 * result through a single listener. A personal tab with saved categories posts those
	 * categories instead of asking for a numbered page; a saved value a,b is sent as two entries.
	 * When no tab response came with the arguments, nothing is sent.
	 */
	private void getTabContent(final boolean showProgressBar, boolean isNextPage) {
		statusListView.setCanShowHomeOnError(false);
		HttpListener<HomeTabResponse> httpListener = new HttpListener<HomeTabResponse>() {
			@Override
			public boolean onSuccess(HttpResponse response, HomeTabResponse data) {
				// Playback stops when the list is (re)built; a next page only appends rows, so a
				// preview playing in the list goes on.
				if (!isNextPage) {
					RbtMediaPlayer.getInstance(context).stop();
				}

				// Only 200 and 204 count as success. Any other code that arrives here, such as
				// 201, is handled as an error and returns false.
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
					return setTabContent(data, response.getResponseCode(), response.isConnectToNetwork(), isNextPage, showProgressBar);
				} else {
					onGenericError(response, data);
					return false;
				}
			}

			@Override
			public void onGenericError(HttpResponse response, HomeTabResponse data) {
				// Unlike onSuccess, playback stops on every error, whether or not it was a
				// next-page request.
				RbtMediaPlayer.getInstance(context).stop();
				statusListView.setListBackgroundColor(R.color.rbt_transparent);
				setError(response.getResponseCode(), response.isConnectToNetwork());
			}
		};
		if (homeTabResponse != null) {
			if (!isNextPage) {
				if (HomeTabFactory.isPersonalTab(homeTabResponse) && RbtPreferences.getPreferenceBoolean("KEY_CATEGORIES_IS_SELECTED", false)) {
					String categories = RbtPreferences.getPreference("KEY_CATEGORIES_SELECTED");
					ServiceRequests.postPersonalCatalogs(context, httpListener, categories.split(","), showProgressBar);
				} else {
					// The first page asks for tones 1 to LIST_PAGE_SIZE, that is 1 to 20.
					getHomeTabContent(context, httpListener, homeTabResponse.getAlias(), 1,
							LIST_PAGE_SIZE, showProgressBar);
				}
			} else {
				// Paging happens in the cases that ask a numbered first page: every tab but a
				// personal one with saved categories.
				// The range starts after the current tone count, so with 20 tones loaded the request
				// is 21 to 40.
				if (!(HomeTabFactory.isPersonalTab(homeTabResponse) && RbtPreferences.getPreferenceBoolean("KEY_CATEGORIES_IS_SELECTED", false))) {
				getHomeTabContent(context, httpListener, homeTabResponse.getAlias(),
						homeAdapter.getMusicAdapter().getItemCount() + 1, homeAdapter.getMusicAdapter().getItemCount() + LIST_PAGE_SIZE, showProgressBar);
				}
			}
		}
	}

	/**
	 * Sends the page request with Retrofit asynchronously and turns each outcome into a call on
	 * httpListener. A 2xx reply goes to onSuccess with its body. Any other reply goes to
	 * onGenericError, and Retrofit gives such replies a null body. A call that fails with no
	 * response is reported as disconnected, with code 404 and time 0, and setError then receives
	 * those values.
	 */
	private void getHomeTabContent(Context context, HttpListener<HomeTabResponse> httpListener,
								   String tab, int init, int end, boolean showProgressBar) {
		Call<HomeTabResponse> callback = RBTClient.getAPIService(context).getHomeTabs(
				Urls.getUrlTabHome(context, tab, init, end), RBTClient.getHeaders(context));

		callback.enqueue(new Callback<HomeTabResponse>() {

			@Override
			public void onResponse(Call<HomeTabResponse> call, Response<HomeTabResponse> response) {
				if (response.isSuccessful()) {
					httpListener.onSuccess(new HttpResponse(response.headers().toMultimap(),
							NetworkState.NETWORK_STATE_CONNECTED, response.code(), response.raw().receivedResponseAtMillis()), response.body());
				} else {
					httpListener.onGenericError(new HttpResponse(response.headers().toMultimap(), NetworkState.NETWORK_STATE_CONNECTED,
							response.code(), response.raw().receivedResponseAtMillis()), response.body());
				}
			}

			@Override
			public void onFailure(Call<HomeTabResponse> call, Throwable t) {
				httpListener.onGenericError(new HttpResponse(call.request().headers().toMultimap(),
						NetworkState.NETWORK_STATE_DISCONNECTED, HttpURLConnection.HTTP_NOT_FOUND, 0L), null);
			}
		});
	}

	/**
	 * Reads the tab description that getTabContent needs; without it, no request is made.
	 */
	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		homeTabResponse = bundle.getParcelable(KEY_TAB_CONTENT);
	}

	/**
	 * The tone adapter calls this when the endless list needs more rows; next-page loads run with
	 * showProgressBar false.
	 */
	@Override
	public void loadMoreTones() {
		getTabContent(false, true);
	}

	/**
	 * Closes every open tone row when the fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (homeAdapter != null) {
			homeAdapter.closeAll();
		}
	}
}
