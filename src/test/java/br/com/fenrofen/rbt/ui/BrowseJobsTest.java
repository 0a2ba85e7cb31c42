/*
 * Drives the main screen against the stub server behind RbtServerRule and asserts what the Home
 * tabs, the catalog, the promos and the tone previews show. Most tests start MainActivity through
 * startMain, which waits for the four Home tabs. They then reach a tab's fragment through child
 * and tabList, and give each RecyclerView a fixed size with layout so that rows have view holders.
 * The tone popup and the static player survive between tests, so freshPlayerAndPopup renews both
 * before each test. The controller field shared by the helpers is destroyed after each test.
 */
package br.com.fenrofen.rbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.catalog.CatalogDetailFragment;
import br.com.fenrofen.rbt.ui.home.HomeTabAdapter;
import br.com.fenrofen.rbt.ui.home.HomeTabFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.ui.promo.PromoFragment;
import br.com.fenrofen.rbt.ui.views.ListMusicBoxItem;
import rbtserver.RbtServer;

/**
 * Browsing from the main screen against the stub server: the Home tabs and their tones, the next
 * page, the promo rules, a catalog tile's detail, tone previews, and the Home error view's retry.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Runs the stub server for every test; tests that stop it replace rule.server with a new one,
     * so later calls go through the field.
     */
    @Rule
    public RbtServerRule rule = new RbtServerRule();

    /**
     * Set by startMain or by a test that builds MainActivity itself; stays null in tests that
     * never start it, which closeMain checks.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshPlayerAndPopup() throws Exception {
        // Both are kept across tests: the tone popup holds the first inflater it was built with
        // (an earlier test's activity), the player may wait on a preview an earlier test left loading.
        GangstaToneActionManager.renewInstance();
        // Reflection is needed because the static field is private; setting it to null means the
        // earlier test's player is no longer held there.
        Field player = RbtMediaPlayer.class.getDeclaredField("rbtMediaPlayer");
        player.setAccessible(true);
        player.set(null, null);
    }

    @After
    public void closeMain() {
        // Null when the test built no activity, as in the tone-box and player-only tests.
        if (controller != null) {
            // Walks the activity down its lifecycle so its fragments and listeners do not run into
            // the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeTabsAndTheirTones() throws Exception {
        // The categories chosen at the first start (Rock) make the personal tab.
        RbtPreferences.savePreference("KEY_CATEGORIES_IS_SELECTED", true);
        // Together with the flag above, this makes the Home screen build the personal tab; without
        // it the tab count below would differ.
        RbtPreferences.savePreference("KEY_CATEGORIES_SELECTED", "2");
        startMain();
        TabLayout tabs = main.findViewById(R.id.rbt_homeFragment_tabs);
        // Four tabs, with "Destacados" first and "Promo" last.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Destacados", tabs.getTabAt(0).getText().toString());
        assertEquals("Promo", tabs.getTabAt(3).getText().toString());

        RecyclerView list = tabList("destacados");
        HomeTabAdapter adapter = (HomeTabAdapter) list.getAdapter();
        // A header row (banners) then the first page: 20 of the tab's 22 tones.
        assertEquals(21, adapter.getItemCount());
        // Position 0 is the banner header, so the first tone is at adapter position 1.
        assertEquals("Luz de Mayo", title(list, 1));
        // The header row is found by its banner pager view.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager_banner) != null);
        // The personal tab gets its own tones, filled from the saved category.
        assertEquals(5, tabList("para-ti").getAdapter().getItemCount());
    }

    @Test
    public void loggingInTakesTheFreemiumTabAway() throws Exception {
        startMain();
        // Waits until the freemium tab exists and has its first page, so the later count proves
        // that the login removed it.
        tabList("gratis");
        UserController.getInstance().setMsisdn("5215550000001");
        UserController.getInstance().setUserToken("token");
        // Pause and resume make the main screen read the new login state again; idling then runs
        // the tab and fragment changes that it posts.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = main.findViewById(R.id.rbt_homeFragment_tabs);
        // One tab fewer than for a guest: the freemium tab is gone and Promo moves from index 3 to
        // 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Promo", tabs.getTabAt(2).getText().toString());
        // Each tab shows its own page: none is left over from the freemium tab.
        assertEquals(3, shown().getChildFragmentManager().getFragments().size());
        // child throws if no PromoFragment is found, so this call checks that the promo page
        // survived the rebuild.
        child(PromoFragment.class, null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Categories chosen at the first start make the personal tab; the other tabs still page.
        RbtPreferences.savePreference("KEY_CATEGORIES_IS_SELECTED", true);
        // Same setup as homeTabsAndTheirTones, so the first page holds 21 rows: one header and 20
        // tones.
        RbtPreferences.savePreference("KEY_CATEGORIES_SELECTED", "2");
        startMain();
        final RecyclerView list = tabList("destacados");
        // Position 20 is the last row of the first page; bringing it into view asks for the next
        // page.
        list.scrollToPosition(20);
        layout(list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 21 rows plus the 2 remaining tones of the 22 make 23; the wait ends once both
                // rows are added.
                return list.getAdapter().getItemCount() == 23;
            }
        });
        // The new rows show below the header, each with its own tone.
        list.scrollToPosition(22);
        layout(list);
        assertEquals("Horizonte", title(list, 21));
        assertEquals("Cielo Abierto", title(list, 22));
    }

    @Test
    public void promoShowsEachPromosTonesEndDateAndRules() throws Exception {
        startMain();
        // A null alias matches any PromoFragment, because promo pages carry no tab alias.
        final PromoFragment promo = child(PromoFragment.class, null);
        final RecyclerView list = promo.getView().findViewById(R.id.recyclerViewPromo);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only when the promo answer arrives, so a null adapter means
                // it has not arrived yet.
                return list.getAdapter() != null;
            }
        });
        // The first promo has three tones and is the one selected when the page opens.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView date = promo.getView().findViewById(R.id.textViewPromoDate);
        assertEquals("Vigencia: 06/01/2027", date.getText().toString());

        // The second promo's tab swaps the tones, the end date and the rules page.
        TabLayout promos = promo.getView().findViewById(R.id.tabLayoutPromo);
        promos.getTabAt(1).select();
        // Idles the main looper with 300 ms of clock, so work that the tab change posts with a
        // delay also runs before the checks.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Vigencia: 31/03/2027", date.getText().toString());

        // The rules button opens a dialog whose WebView loads the selected promo's rules page from
        // the stub server.
        promo.getView().findViewById(R.id.buttonPromo).performClick();
        WebView rules = ShadowDialog.getLatestDialog().findViewById(R.id.rbt_dialogPromoRule_webView);
        assertEquals(rule.server.getBaseUrl() + "/api/promo/rules/p12", shadowOf(rules).getLastLoadedUrl());
    }

    /** The Catalog tab's tiles, from the server; returns the Rock tile. */
    private View rockTile() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.rbt_mainActivity_bottom_navigation)).setSelectedItemId(R.id.bottom_action_genres);
        main.getSupportFragmentManager().executePendingTransactions();
        final RecyclerView tiles = main.findViewById(R.id.contestone_categories_fragment_content);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tiles.getAdapter() != null;
            }
        });
        // Five tiles come from the server; layout then binds their view holders.
        assertEquals(5, tiles.getAdapter().getItemCount());
        layout(tiles);
        // Adapter position 1 holds the Rock tile, which the clicks in the tests use.
        View rock = tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contestone_categories_fragment_list_item);
        assertEquals("Rock", ((TextView) rock).getText().toString());
        return rock;
    }

    @Test
    public void catalogTileOpensItsDetail() throws Exception {
        startMain();
        // The tile click replaces the Catalog fragment with the detail of the tapped category and
        // names the action bar after it.
        rockTile().performClick();

        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof CatalogDetailFragment);
        assertEquals("Rock", main.getSupportActionBar().getTitle().toString());
        final RecyclerView tones = main.findViewById(R.id.recyclerViewCategoryTones);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tones.getAdapter() != null;
            }
        });
        // Banda Marea's three tones and Ciudad Neón are the Rock catalog.
        assertEquals(4, tones.getAdapter().getItemCount());
        // The detail shows its banner pager once the category's content is loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBannerViewPager).getVisibility());
    }

    @Test
    public void catalogDetailFailingAfterTheUserLeftIsDropped() throws Exception {
        startMain();
        View rock = rockTile();
        // Stopping the server before the click makes the detail's request fail.
        rule.server.stop();
        rock.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof CatalogDetailFragment);
        // to the Home tab before the failed request is answered
        ((BottomNavigationView) main.findViewById(R.id.rbt_mainActivity_bottom_navigation)).setSelectedItemId(R.id.bottom_action_tonos);
        main.getSupportFragmentManager().executePendingTransactions();
        // Lets the failed request come back, then idles so that any work it posts on the main
        // thread runs before the check.
        rule.awaitReplies();
        ShadowLooper.idleMainLooper();
        // The failure arriving after the user left must not bring the detail back.
        assertFalse(shown() instanceof CatalogDetailFragment);
    }

    @Test
    public void toneBoxBannerListsItsTonesAndTogglesThem() {
        // Built on the application context alone, without MainActivity, so no server is involved.
        ListMusicBoxItem item = new ListMusicBoxItem(RuntimeEnvironment.getApplication());
        // Binds a box named Rock with one tone, parsed from JSON through Gson.
        item.onBindViewHolder(new Gson().fromJson("{\"name\":\"Rock\",\"tones\":[{\"id\":\"1001\",\"name\":\"Luz de Mayo\"}]}", ToneBox.class));
        LinearLayout tones = item.findViewById(R.id.rbt_bannerToneBox_llTones);
        // Each tone of the box becomes one child row.
        assertEquals(1, tones.getChildCount());
        assertEquals("Luz de Mayo", ((TextView) tones.getChildAt(0).findViewById(R.id.rbt_toneBoxListItem_title)).getText().toString());

        // The banner click toggles the tone list: the first click hides it, the second shows it
        // again.
        item.findViewById(R.id.rbt_bannerToneBox_ivBanner).performClick();
        assertEquals(View.GONE, item.findViewById(R.id.rbt_bannerToneBox_svTones).getVisibility());
        item.findViewById(R.id.rbt_bannerToneBox_ivBanner).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.rbt_bannerToneBox_svTones).getVisibility());
    }

    @Test
    public void previewsPlaySwitchStopAndOutliveAFailure() throws Exception {
        // ShadowMediaPlayer "plays" only sources it was told about: two of the server's preview
        // files play; loading the third fails.
        String media = rule.server.getBaseUrl() + "/media/";
        // A 30000 ms preview starting at 0 ms; the shadow plays only the sources it was told
        // about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "tone1.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "tone2.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The third preview fails with an IOException when its source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(media + "tone3.mp3"), new IOException("unreachable"));
        startMain();
        // Every tab's first page is in (a first page stops the player).
        tabList("para-ti");
        tabList("gratis");
        RecyclerView list = tabList("destacados");
        // getInstance hands out the player instance whose state the asserts below read.
        RbtMediaPlayer player = RbtMediaPlayer.getInstance(main);
        // Rows 1 to 3: Luz de Mayo (tone1), Noche de Fuego (tone3), Corrido del Valle (tone2).
        ImageView first = play(list, 1);
        assertTrue(player.isPlaying(media + "tone1.mp3"));
        // The row's button shows the pause icon while its tone plays.
        assertEquals(R.drawable.contestone_icon_preview_pause, icon(first));

        // Another Home tab stops it; back on this tab, a tap plays it again.
        TabLayout tabs = main.findViewById(R.id.rbt_homeFragment_tabs);
        // Selecting another Home tab stops the preview and puts the play icon back.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying(media + "tone1.mp3"));
        assertEquals(R.drawable.contestone_icon_preview_play, icon(first));
        tabs.getTabAt(0).select();
        first = play(list, 1);
        assertTrue(player.isPlaying(media + "tone1.mp3"));

        // Tapping the failing tone stops the first one; after the error both rows show the play
        // icon, and the failing button stays enabled so it can be tapped again.
        ImageView failing = play(list, 2);
        assertEquals(R.drawable.contestone_icon_preview_play, icon(first));
        assertEquals(R.drawable.contestone_icon_preview_play, icon(failing));
        assertTrue(failing.isEnabled());

        // The third preview that plays brings the incentive tooltip and restarts the count.
        ImageView third = play(list, 3);
        assertTrue(player.isPlaying(media + "tone2.mp3"));
        assertEquals(R.drawable.contestone_icon_preview_pause, icon(third));
        assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
        // Showing the tooltip puts the incentive counter back to 0.
        assertEquals(0, RbtPreferences.getIncentivePreferenceCounter());
        // Tapping the playing tone again stops it.
        play(list, 3);
        // A second tap on the row that is playing stops it, not restarts it.
        assertFalse(player.isPlaying(media + "tone2.mp3"));
        assertEquals(R.drawable.contestone_icon_preview_play, icon(third));
    }

    @Test
    public void aPreviewQueuedWhilePlayingOutlivesAFailureButNotAStop() throws Exception {
        // The player is used on its own here; these URLs need only match the sources given to the
        // shadow.
        String a = "http://127.0.0.1:8089/media/tone1.mp3";
        String b = "http://127.0.0.1:8089/media/tone2.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Context app = RuntimeEnvironment.getApplication();
        RbtMediaPlayer player = RbtMediaPlayer.getInstance(app);
        // The private MediaPlayer is read through reflection so that its shadow can fire the error
        // and completion callbacks.
        Field field = RbtMediaPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer media = shadowOf((MediaPlayer) field.get(player));
        StringBuilder calls = new StringBuilder();

        // A fails while playing with B queued: A gets only its error, and B plays.
        player.playMusicFromUrl(app, a, recorder(calls, "a"));
        // Idling lets A prepare, so A is playing when B is requested.
        ShadowLooper.idleMainLooper();
        player.playMusicFromUrl(app, b, recorder(calls, "b"));
        // The error fires on A while B waits behind it.
        media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        // A gets its error only and no stop, and B starts once A has failed.
        assertEquals("a:prepared a:error b:prepared ", calls.toString());
        assertTrue(player.isPlaying(b));

        // A stop drops the queued request; the next preview ends and nothing else starts.
        player.playMusicFromUrl(app, a, recorder(calls, "c"));
        player.stop();
        player.playMusicFromUrl(app, b, recorder(calls, "d"));
        ShadowLooper.idleMainLooper();
        // Completion of request "d" ends the run; nothing queued is left to start, so neither
        // source is playing afterwards.
        media.invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals("a:prepared a:error b:prepared b:stop d:prepared d:completion ", calls.toString());
        assertFalse(player.isPlaying(a));
        assertFalse(player.isPlaying(b));
    }

    @Test
    public void homeErrorViewRetriesWhenTheServerIsBack() throws Exception {
        // With the server down before MainActivity starts, the Home request fails and the error
        // view appears instead of tabs.
        rule.server.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        final View error = main.findViewById(R.id.rbt_homeFragment_errorStatus);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((TabLayout) main.findViewById(R.id.rbt_homeFragment_tabs)).getTabCount());

        // A new stub on RbtServer.DEFAULT_PORT is stored in the rule, so the retry below can reach
        // it.
        rule.server = new RbtServer().start(RbtServer.DEFAULT_PORT);
        error.findViewById(R.id.genericErrorListItem_btAction).performClick();
        // The retry rebuilds the four tabs and hides the error view.
        awaitTabs();
        assertEquals(View.GONE, error.getVisibility());
    }

    // ---- helpers ----

    private void startMain() throws Exception {
        // setup() takes the activity through create, start and resume, so the Home fragment has
        // already sent its request.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Tests that expect other than four tabs, as after a login, must change the state only
        // after this returns.
        awaitTabs();
    }

    private void awaitTabs() throws Exception {
        // Tabs are added only once the Home answer arrives, so four tabs means it has been
        // handled.
        final TabLayout tabs = main.findViewById(R.id.rbt_homeFragment_tabs);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Every wait in this class goes through RbtServerRule.await, so all waits behave the same
        // way.
        RbtServerRule.await(condition);
    }

    private Fragment shown() {
        // The fragment currently in the main content container, that is, the screen of the
        // selected bottom tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
    }

    /** The Home page fragment of the given class (and tab alias, for tone tabs). */
    private <T extends Fragment> T child(Class<T> type, String alias) {
        // Pending transactions are run first, so fragments just added are found in the Home
        // fragment's child manager.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            // A non-null alias matches only tone tabs, whose arguments carry a HomeTabResponse
            // under HomeTabFragment.KEY_TAB_CONTENT.
            if (type.isInstance(f) && (alias == null
                    || alias.equals(((HomeTabResponse) f.getArguments().getParcelable(HomeTabFragment.KEY_TAB_CONTENT)).getAlias()))) {
                return type.cast(f);
            }
        }
        // Fails the test with the class and alias asked for.
        throw new AssertionError("no " + type.getSimpleName() + " " + alias);
    }

    /** The tone list of a Home tab once its first page is shown. */
    private RecyclerView tabList(String alias) throws Exception {
        final RecyclerView list = child(HomeTabFragment.class, alias).getView().findViewById(R.id.genericStatusListView_recyclerView);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one row means the page has arrived, since row 0 is the header.
                return list.getAdapter() instanceof HomeTabAdapter && list.getAdapter().getItemCount() > 1;
            }
        });
        // Laid out before returning, so callers can read view holders straight away.
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // An exact 480 by 4000 size gives the list a tall frame with room for many rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Taps the preview button of a list row and lets the player and the row settle. */
    private static ImageView play(RecyclerView list, int row) {
        // Lays out again first, because a tab switch or a data change may have dropped the row's
        // view holder.
        layout(list);
        ImageView button = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rbt_toneList_item_albumCover_icon);
        button.performClick();
        // Idling runs the player's callbacks and the row's icon update before the caller checks
        // them.
        ShadowLooper.idleMainLooper();
        return button;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rbt_toneListItem_title)).getText().toString();
    }

    /** A player listener that writes "name:event " for each call. */
    private static RbtMediaPlayer.PlayerListener recorder(final StringBuilder calls, final String name) {
        return new RbtMediaPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                // Each event ends with a space, which is why the expected strings in the tests end
                // with one.
                calls.append(name).append(":prepared ");
            }

            @Override
            public void onCompletion() {
                calls.append(name).append(":completion ");
            }

            @Override
            public void onError() {
                calls.append(name).append(":error ");
            }

            @Override
            public void onStop() {
                calls.append(name).append(":stop ");
            }
        };
    }

    private static int icon(ImageView button) {
        // The resource id that the button's background drawable was created from, as Robolectric's
        // shadow recorded it; this tells the play icon from the pause icon.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }
}
