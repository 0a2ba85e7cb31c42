/*
 * Exercises the search screen under Robolectric with RbtServerRule answering the requests: each
 * test builds MainActivity or SearchResultActivity, enters or passes a query, then waits through
 * RbtServerRule.await until a RecyclerView holds an exact number of rows before reading them. The
 * static helpers share no state: openSearchTab selects the search item and returns the fragment in
 * the content frame, list finds the RecyclerView under a view, awaitCount polls the adapter, and
 * row lays the list out at a fixed size so a view holder exists for a position. Started activities
 * are only recorded by Robolectric, so their intents are replayed into new controllers by hand.
 * Each test tears its activities down through pause, stop and destroy.
 */
package br.com.fenrofen.rbt.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.data.tone.EndlessToneAdapter;
import br.com.fenrofen.rbt.ui.catalog.CatalogFragment;
import br.com.fenrofen.rbt.ui.edit_tone.EditToneFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;

/**
 * The search tab, its recent searches, the "see all" lists and a singer's tones, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    /**
     * Runs before every test; recentSearchReusedAndDeleted relies on finding exactly its own two
     * entries, in order.
     */
    @Before
    public void clearHistory() {
        // The history is a process-wide singleton that outlives each test's preferences.
        SearchHistory.getInstance().save(new ArrayList<String>());
    }

    @Test
    public void termShowsTonesAndSingersAndSeeAllReturnsByBottomMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment search = openSearchTab(main);

        ((EditText) search.getView().findViewById(R.id.rbt_searchFragment_edt)).setText("marea");
        // list accepts either the RecyclerView itself or any view that contains it.
        final RecyclerView results = list(search.getView().findViewById(R.id.rbt_searchFragment_result));
        // 8 is 3 singer rows plus 5 tone rows, so the wait ends only once both sections have
        // arrived.
        awaitCount(results, 8);
        // Singers: title, "Banda Marea", "see all"; tones: title, three tones, "see all".
        assertEquals("Banda Marea", text(row(results, 1), R.id.textViewArtistName));
        assertEquals("Noche de Fuego", text(row(results, 4), R.id.rbt_toneListItem_title));

        // Clicking the footer of the tones section starts SearchResultActivity for a result; the
        // shadow records the intent instead of launching it.
        row(results, 7).findViewById(R.id.rbt_searchResultFooter_msg).performClick();
        ShadowActivity.IntentForResult seeAll = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("SEE_ALL_TONOS", seeAll.intent.getStringExtra("SEE_ALL_TYPE"));
        assertEquals("marea", seeAll.intent.getStringExtra("EXTRA_KEY_QUERY"));

        // The recorded intent is replayed into a new controller, since the started activity does
        // not exist until it is built.
        ActivityController<SearchResultActivity> tones = Robolectric.buildActivity(SearchResultActivity.class, seeAll.intent).setup();
        // The see-all screen lists only the three tones, with no section title or footer rows.
        awaitCount(list(tones.get().findViewById(R.id.frameLayout)), 3);

        // The bottom menu closes the list and MainActivity shows the chosen tab.
        ((BottomNavigationView) tones.get().findViewById(R.id.bottomNavigationSearchResult)).setSelectedItemId(R.id.bottom_action_genres);
        assertTrue(tones.get().isFinishing());
        // Robolectric does not deliver the result by itself, so the finished activity's result
        // code and intent are passed back to MainActivity by hand.
        shadowOf(main).receiveResult(seeAll.intent, shadowOf(tones.get()).getResultCode(), shadowOf(tones.get()).getResultIntent());
        assertTrue(shown(main) instanceof CatalogFragment);
        tones.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void recentSearchReusedAndDeleted() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment search = openSearchTab(controller.get());
        EditText box = search.getView().findViewById(R.id.rbt_searchFragment_edt);
        RecyclerView suggestions = search.getView().findViewById(R.id.rbt_searchFragment_suggestions);

        // Searches confirmed on the keyboard are kept, the newest first.
        box.setText("Vega");
        // Sending IME_ACTION_SEARCH to the box plays the keyboard's search key, which is what the
        // test relies on to store the term.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("Marea");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("");
        // Idling runs the work posted to the main thread after the text change, before the
        // visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("Marea", text(row(suggestions, 0), R.id.rbt_searchSuggestionItem_tv));

        // A recent search tapped is searched again and moves to the top.
        row(suggestions, 1).performClick();
        // Row 1 holds the older entry, so tapping it puts that term back in the box.
        assertEquals("Vega", box.getText().toString());
        final RecyclerView results = list(search.getView().findViewById(R.id.rbt_searchFragment_result));
        // Row 1 is the first singer row after the section title, so the wait ends when the singer
        // for the reused term is in.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && "Marisol Vega".equals(text(row(results, 1), R.id.textViewArtistName));
            }
        });
        box.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals("Vega", text(row(suggestions, 0), R.id.rbt_searchSuggestionItem_tv));

        // Deleting one keeps the other; deleting the last hides the list.
        row(suggestions, 1).findViewById(R.id.rbt_searchSuggestionItem_ivX).performClick();
        // With a single entry left, the stored preference is just that term as a plain string.
        assertEquals("Vega", RbtPreferences.getPreference("KEY_SEARCH_HISTORY"));
        row(suggestions, 0).findViewById(R.id.rbt_searchSuggestionItem_ivX).performClick();
        // Deleting the last entry removes the preference altogether, so reading it returns null.
        assertEquals(null, RbtPreferences.getPreference("KEY_SEARCH_HISTORY"));
        assertEquals(View.GONE, suggestions.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void seeAllTonesLoadsTheNextPageAtTheEnd() throws Exception {
        // Opens the see-all tones screen directly with the same extras the search screen puts in
        // its intent.
        Intent seeAll = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("SEE_ALL_TYPE", "SEE_ALL_TONOS").putExtra("EXTRA_KEY_QUERY", "ma");
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, seeAll).setup();
        final RecyclerView tones = list(controller.get().findViewById(R.id.frameLayout));
        // The first page brings 30 rows.
        awaitCount(tones, 30);

        // 34 tones hold "ma": the last rows of the first 30 ask for the 4 after them.
        row(tones, 29);
        // The tones live in the adapter that EndlessToneAdapter wraps, so the wait checks that
        // inner count reaching 34 first and awaitCount then checks the rows shown.
        final EndlessToneAdapter adapter = (EndlessToneAdapter) tones.getAdapter();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getAdapter().getItemCount() == 34;
            }
        });
        awaitCount(tones, 34);
        assertEquals("Adiós Morena", text(row(tones, 33), R.id.rbt_toneListItem_title));
        // Each of the 34 ids must be new, which shows the second page appended the following tones
        // instead of repeating the first ones; the id is the failure message.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < 34; i++) {
            String id = adapter.getAdapter().getTones().get(i).getId();
            assertTrue(id, !ids.contains(id));
            ids.add(id);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void singerFromTheSeeAllListShowsItsTonesAndOneOpensTheEditor() throws Exception {
        Intent seeAll = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("SEE_ALL_TYPE", "SEE_ALL_ARTISTS").putExtra("EXTRA_KEY_QUERY", "ma");
        ActivityController<SearchResultActivity> singers = Robolectric.buildActivity(SearchResultActivity.class, seeAll).setup();
        RecyclerView list = list(singers.get().findViewById(R.id.frameLayout));
        // Sorted by name: Banda Marea, Hermanos Robledo, Mariachi Sol de Mayo, Marisol Vega.
        awaitCount(list, 4);
        assertEquals("Marisol Vega", text(row(list, 3), R.id.textViewArtistName));
        // The click starts another SearchResultActivity for a result, whose recorded intent
        // becomes the singer's tone list below.
        row(list, 3).findViewById(R.id.constraintLayoutArtist).performClick();

        Intent artist = shadowOf(singers.get()).getNextStartedActivityForResult().intent;
        ActivityController<SearchResultActivity> detail = Robolectric.buildActivity(SearchResultActivity.class, artist).setup();
        RecyclerView tones = list(detail.get().findViewById(R.id.frameLayout));
        awaitCount(tones, 3);
        for (int i = 0; i < 3; i++) {
            // Every tone row of the singer's list carries that singer's name as its subtitle.
            assertEquals("Marisol Vega", text(row(tones, i), R.id.rbt_toneListItem_subtitle));
        }

        // A signed-in user's tap on a tone opens the tone editor in place of the list.
        UserController.getInstance().setUserToken("token");
        row(tones, 0).findViewById(R.id.rbt_toneListItem_content).performClick();
        // Idling lets the fragment change caused by the click run before the fragment in the frame
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(detail.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof EditToneFragment);
        detail.pause().stop().destroy();
        singers.pause().stop().destroy();
    }

    @Test
    public void termShorterThanTheMinimumIsNotSent() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment search = openSearchTab(controller.get());
        ((EditText) search.getView().findViewById(R.id.rbt_searchFragment_edt)).setText("m");

        // Past the sender's half second, no search has started: no progress, no results.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper();
        // assertNotEquals accepts both GONE and INVISIBLE for the progress bar.
        assertNotEquals(View.VISIBLE, search.getView().findViewById(R.id.rbt_searchResultFragment_progressBar).getVisibility());
        // A null adapter means the result list was never filled.
        assertEquals(null, list(search.getView().findViewById(R.id.rbt_searchFragment_result)).getAdapter());
        controller.pause().stop().destroy();
    }

    /**
     * Selects the search item, idles the main thread so the tab change runs, then returns
     * whichever fragment now fills the content frame.
     */
    private static Fragment openSearchTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.rbt_mainActivity_bottom_navigation)).setSelectedItemId(R.id.bottom_action_search);
        ShadowLooper.idleMainLooper();
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        // Pending transactions are run first, so a fragment just requested is what
        // findFragmentById returns.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
    }

    /** The first RecyclerView under the view. */
    private static RecyclerView list(View view) {
        // Depth-first over children in order: the first RecyclerView met wins, and null comes back
        // when there is none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void awaitCount(final RecyclerView list, final int count) throws Exception {
        // The adapter's count must equal count exactly; a list with more rows keeps the wait
        // going.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Lays the list out, brings the row into view and returns it. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only records the target; the explicit measure and layout at 480 by 800
        // bind that row now, so findViewHolderForAdapterPosition can return its holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        // The id must name a TextView inside the row, as the cast requires.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
