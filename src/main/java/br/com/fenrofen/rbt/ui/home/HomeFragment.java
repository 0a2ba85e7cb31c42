/*
 * Home screen that fetches the home catalog, shows each returned tab as a page in a ViewPager tied
 * to a TabLayout, and reloads or trims tabs on local broadcasts. getTabsContent makes the request;
 * on success it swaps in a fresh MyPagerAdapter whose pages come from homeTabResponses, and on
 * failure it shows a retry view. An upgrade-required error opens ForceUpdateActivity instead. The
 * adapter and the fragment share homeTabResponses and freemiumTabPosition: building the freemium
 * page records its position, and checkFreemiumLoginState removes that tab for a logged-in user
 * without a freemium subscription. The receiver is registered in onCreateView and onResume and
 * dropped in onPause.
 */
package br.com.fenrofen.rbt.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.ScreenType;
import br.com.fenrofen.rbt.data.model.home.HomeResponse;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.force_update.ForceUpdateActivity;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;
import br.com.fenrofen.rbt.ui.promo.PromoFragment;
import br.com.fenrofen.rbt.ui.views.RbtErrorStatus;
import br.com.fenrofen.rbt.utils.ColorUtil;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.BaseErrorStatusView;
import com.fenrofen.lib.ui.list.ErrorStatusView;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class HomeFragment extends MainBaseFragment {
    public static final String LOCAL_BROADCAST_GO_TO_FREEMIUM_TAB = "LOCAL_BROADCAST_GO_TO_FREEMIUM_TAB";
    /**
     * Broadcast action that makes the receiver remove the freemium tab instead of reloading the
     * tabs.
     */
    public static final String LOCAL_BROADCAST_HIDE_FREEMIUM_TAB = "LOCAL_BROADCAST_HIDE_FREEMIUM_TAB";

    private ErrorStatusView errorStatusView;
    private ProgressBar progressBar;
    /**
     * Tab data read by the pager adapter and the tab listener. It is replaced wholesale by
     * setHomeTabResponses on each successful load and trimmed by removeFreemiumTab.
     */
    protected ArrayList<HomeTabResponse> homeTabResponses = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter adapterViewPager;
    private BroadcastReceiver receiver;
    /**
     * -1 means no freemium page is known. It is set when getItem builds one and reset when that
     * tab is removed.
     */
    private int freemiumTabPosition = -1;

    private void registerReceiver() {
        // Drop a previously registered receiver so only one stays active
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LOCAL_BROADCAST_HIDE_FREEMIUM_TAB.equals(intent.getAction())) {
                    adapterViewPager.removeFreemiumTab();
                } else {
                    // Any other registered action, here the home button of the error view, reloads
                    // all tabs from the network.
                    getTabsContent();
                }
            }

        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseErrorStatusView.HOME_BUTTON_PRESSED);
        intentFilter.addAction(LOCAL_BROADCAST_HIDE_FREEMIUM_TAB);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player whenever the screen pauses.
        RbtMediaPlayer.getInstance(getContext()).stop();
        mActivity.unregisterListItemMenuStateReceiver();

        // Paired with the registration in onResume, so broadcasts are ignored while the screen is
        // paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_home_fragment, null);

        mActivity.hideLogo();
        mActivity.disableTitle();
        mActivity.lockBar();

        tabLayout = (TabLayout) view.findViewById(R.id.rbt_homeFragment_tabs);
        errorStatusView = (ErrorStatusView) view.findViewById(R.id.rbt_homeFragment_errorStatus);
        progressBar = (ProgressBar) view.findViewById(R.id.rbt_homeFragment_progressBar);

        viewPager = (ViewPager) view.findViewById(R.id.rbt_homeFragment_content);
        // An empty adapter is set first so the pager and tabs are wired before the response
        // arrives. A successful load replaces it.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapterViewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sends the stop-all action locally on every page change, whichever page is
                // chosen.
                LocalBroadcastManager.getInstance(mActivity.getBaseContext()).sendBroadcast(new Intent("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to 10 pages on each side of the current one alive instead of rebuilding them on
        // swipes. The adapter's behavior still resumes only the current page.
        viewPager.setOffscreenPageLimit(10);

        getTabsContent();
        // registerReceiver drops any earlier receiver, so this call and the one in onResume leave
        // a single registration.
        registerReceiver();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes homeTabResponses, so the list must match the tabs. A
                // valid color string such as #FF0000 becomes the tab bar background. An invalid
                // one, or one that Color.parseColor rejects, falls back to the default selected
                // color.
                if (ColorUtil.isValid(homeTabResponses.get(tab.getPosition()).getColor())) {
                    try {
                        tabLayout.setBackgroundColor(Color.parseColor(homeTabResponses.get(tab.getPosition()).getColor()));
                    } catch (Exception e) {
                        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.contestone_bottom_nav_selected));
                    }
                } else {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.contestone_bottom_nav_selected));
                }

                // Analytics keys. The screen is BANNER, overwritten below with BANNER_FREE for the
                // freemium tab. The category is /home/ plus the lowercased tab text: a tab named
                // Top gives /home/top, and a null text gives /home/.
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.BANNER.nameLower());


                String tabName = "";
                if (tab.getText() != null) {
                    tabName = tab.getText().toString().toLowerCase();
                }

                RbtPreferences.savePreference("KEY_CATEGORY_TO_LOG", "/home/" + tabName);

                if (tab.getPosition() == freemiumTabPosition) {
                    RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.BANNER_FREE.nameLower());
                }

                RbtMediaPlayer.getInstance(getContext()).stop();

                ViewEvent viewEvent = new ViewEvent(tabName, null, null);
                // The view event carries only the tab name.
                SendEvents.sendView(getContext(), viewEvent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        mActivity.registerListItemMenuStateReceiver();

        // Rechecked on every resume because the login or subscription may have changed while the
        // screen was away.
        checkFreemiumLoginState();

        // The action bar is hidden while this screen is resumed and shown again in onStop.
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        if (compatActivity != null) {
            if (compatActivity.getSupportActionBar() != null) {
                compatActivity.getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        if (compatActivity != null) {
            if (compatActivity.getSupportActionBar() != null) {
                compatActivity.getSupportActionBar().show();
            }
        }
    }

    /**
     * Removes the freemium tab only for a logged-in user without a freemium subscription;
     * logged-out users keep it.
     */
    private void checkFreemiumLoginState() {
        if (UserController.getInstance().isLoggedIn()) {
            if (!UserController.getInstance().isFreemiumSubscription()) {
                adapterViewPager.removeFreemiumTab();
            }
        }
    }

    private void getTabsContent() {
        Util.tintProgressBar(getContext(), progressBar, R.color.rbt_primary_color);
        // Captured now so the upgrade broadcast below can still be sent if the fragment has lost
        // its context by the time the response arrives.
        final Context appContext = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        errorStatusView.setVisibility(View.GONE);


        HttpListener httpListener = new HttpListener<HomeResponse>() {


            @Override
            public boolean onSuccess(HttpResponse httpResponse, HomeResponse homeResponse) {

                // On an APP_UPGRADE_REQUIRED error, the update screen is opened and the host
                // activity finished. Without a context, the need is broadcast instead. The
                // response code is still checked afterwards.
                if (homeResponse != null && homeResponse.getError() != null && homeResponse.getError().compareTo("APP_UPGRADE_REQUIRED") == 0) {
                    if (getContext() != null) {
                        ForceUpdateActivity.startForceUpdateActivity((Activity) getContext());
                        ((Activity) getContext()).finish();
                    } else {
                        Intent intent = new Intent("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    }
                }

                // Both 200 and 204 count as success; a null body yields an empty tab list.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK || httpResponse.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);


                    ArrayList<HomeTabResponse> tabResponses = homeResponse != null ? homeResponse.getCatalogs() : new ArrayList<HomeTabResponse>();
                    // A new adapter is built on every load so all pages are created again from the
                    // new list.
                    adapterViewPager = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(adapterViewPager);

                    adapterViewPager.setHomeTabResponses(tabResponses);
                    progressBar.setVisibility(View.GONE);

                    // Registered before the notify below so the freemium check runs on this and
                    // every later data change. When removeFreemiumTab notifies, the check runs
                    // again but finds no freemium tab, so the loop ends there.
                    adapterViewPager.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            checkFreemiumLoginState();
                        }

                        @Override
                        public void onInvalidated() {
                            super.onInvalidated();
                            checkFreemiumLoginState();
                        }
                    });

                    adapterViewPager.notifyDataSetChanged();

                    return true;
                } else {
                    onGenericError(httpResponse, homeResponse);
                    // False is returned only after the error view has been shown.
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, HomeResponse homeResponse) {
                // Tabs and pager are hidden but keep their layout space. The error view gets a
                // retry that calls getTabsContent again, plus the network flag and the response
                // code.
                tabLayout.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                RbtErrorStatus.showDefaultError(errorStatusView, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getTabsContent();
                    }
                }, httpResponse.isConnectToNetwork(), httpResponse.getResponseCode());

                progressBar.setVisibility(View.GONE);
            }
        };

        ServiceRequests.getHome(getContext(), httpListener);
    }

    /**
     * Inner class, so it reads and replaces the fragment's homeTabResponses and
     * freemiumTabPosition directly.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public void setHomeTabResponses(ArrayList<HomeTabResponse> responses) {
            homeTabResponses = responses;
        }

        public MyPagerAdapter(FragmentManager fragmentManager) {
            // Only the current page is moved to resumed; the other pages stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {


            // A tab whose behavior is PROMO gets a PromoFragment with no tab arguments. Every
            // other tab gets a factory-built fragment that carries its data under KEY_TAB_CONTENT.
            if (homeTabResponses != null && homeTabResponses.get(position) != null && homeTabResponses.get(position).getBehavior() != null &&
                    homeTabResponses.get(position).getBehavior().equals("PROMO")) {

                return PromoFragment.newInstance();
            }

            HomeTabResponse tabResponse = homeTabResponses.get(position);
            HomeTabFragment fragment = HomeTabFactory.createHomeTabFragment(tabResponse);
            // Recording the position here lets gotoFreemiumTab and the tab listener find the
            // freemium tab. The login check that follows may remove the tab right away.
            if (HomeTabFactory.isFreemiumTab(homeTabResponses.get(position))) {
                freemiumTabPosition = position;
                checkFreemiumLoginState();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_TAB_CONTENT", tabResponse);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Size of the current list, which shrinks after removeFreemiumTab.
            return homeTabResponses.size();
        }

        /**
         * Pages are built again after a change, so a removed tab leaves no page behind at its
         * position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return homeTabResponses.get(position).getName();
        }

        public String getFragmentType(int position) {
            return homeTabResponses.get(position).getBehavior();
        }

        public void removeFreemiumTab() {

            // Only the first tab whose behavior is FREEMIUM is taken. If none is found, nothing
            // changes.
            Iterator<HomeTabResponse> iterator = homeTabResponses.iterator();
            HomeTabResponse responseToRemove = null;
            while (iterator.hasNext()) {
                HomeTabResponse homeTabResponse = iterator.next();
                if ("FREEMIUM".equals(homeTabResponse.getBehavior())) {
                    responseToRemove = homeTabResponse;
                    break;
                }
            }

            if (responseToRemove != null) {
                homeTabResponses.remove(responseToRemove);
                freemiumTabPosition = -1;
                notifyDataSetChanged();
                // Moves to the first tab so the pager does not stay at the removed tab's position,
                // which now shows a different tab.
                selectTab(0);
            }
        }
    }

    private void selectTab(int positionToShow) {
        // Posted to the pager's queue so the change runs after the current work, such as a pending
        // data-set update, has finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(positionToShow);
            }
        });
    }

    public void gotoFreemiumTab() {
        // Does nothing until a freemium page has been built, since the position stays -1 until
        // then.
        if (freemiumTabPosition >= 0) {
            selectTab(freemiumTabPosition);
        }
    }
}
