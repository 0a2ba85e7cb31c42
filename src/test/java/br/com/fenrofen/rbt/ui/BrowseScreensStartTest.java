/*
 * Starts the splash, the main screen and the screens that the main screen opens, and checks that
 * each comes up with its expected view or fragment. Bottom navigation items are switched on
 * MainActivity, and shown runs pending transactions before it reads the content container.
 * Activities started from intents get the extras that pick their fragment. Each controller is
 * destroyed within its test.
 */
package br.com.fenrofen.rbt.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.ui.catalog.CatalogFragment;
import br.com.fenrofen.rbt.ui.categories.CategoriesActivity;
import br.com.fenrofen.rbt.ui.force_update.ForceUpdateActivity;
import br.com.fenrofen.rbt.ui.home.HomeFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.search.SearchFragment;
import br.com.fenrofen.rbt.ui.search.SearchResultActivity;
import br.com.fenrofen.rbt.ui.search.SingerDetailFragment;
import br.com.fenrofen.rbt.ui.search.ToneSearchResultResultFragment;
import br.com.fenrofen.rbt.ui.splash.SplashActivity;
import br.com.fenrofen.rbt.ui.tutorial.TutorialActivity;

/**
 * The launcher and the main screen start with their layouts, each bottom tab opens its screen, and the
 * screens opened from them start with theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensStartTest {

    @Test
    public void splashAndMainTabsStart() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is checked only for its logo view, then destroyed before main is built.
        assertNotNull(splash.get().findViewById(R.id.rbt_logo));
        splash.pause().stop().destroy();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Home is the screen that main opens first.
        assertTrue(shown(main) instanceof HomeFragment);

        BottomNavigationView nav = main.findViewById(R.id.rbt_mainActivity_bottom_navigation);
        nav.setSelectedItemId(R.id.bottom_action_genres);
        // Idling runs the fragment switch posted by the navigation change.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof CatalogFragment);

        nav.setSelectedItemId(R.id.bottom_action_search);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof SearchFragment);
        // The Search screen holds its result fragment in a child container.
        assertNotNull(shown(main).getChildFragmentManager().findFragmentById(R.id.rbt_searchFragment_result));

        // Tabs are not on the back stack: back from a tab leaves the app.
        main.onBackPressed();
        // Only the bottom tabs have been switched, so one back press finishes main.
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void screensOpenedFromMainStart() {
        // Each of these activities is only set up and torn down; the test passes if none throws.
        Robolectric.buildActivity(CategoriesActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(TutorialActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(ForceUpdateActivity.class).setup().pause().stop().destroy();

        // A query with the SEE_ALL_TONOS type makes SearchResultActivity show the tone results
        // fragment.
        Intent seeAll = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("EXTRA_KEY_QUERY", "mar").putExtra("SEE_ALL_TYPE", "SEE_ALL_TONOS");
        ActivityController<SearchResultActivity> tones = Robolectric.buildActivity(SearchResultActivity.class, seeAll).setup();
        assertTrue(tones.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ToneSearchResultResultFragment);
        tones.pause().stop().destroy();

        Singer singer = new Singer();
        singer.setName("Banda Marea");
        // A Singer extra under EXTRA_ARTIST makes the same activity show the singer detail
        // instead.
        Intent artist = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("EXTRA_ARTIST", singer);
        ActivityController<SearchResultActivity> detail = Robolectric.buildActivity(SearchResultActivity.class, artist).setup();
        assertTrue(detail.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof SingerDetailFragment);
        detail.pause().stop().destroy();
    }

    private static Fragment shown(MainActivity main) {
        // Runs pending transactions so that a fragment just committed by a tab switch is the one
        // returned.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
    }
}
