/*
 * Drives NavigationManager on a FragmentActivity whose content is a single FrameLayout, pushing a
 * base screen and a detail screen in flow 0 and then going back. It checks the fragment shown, the
 * manager's own name and transaction count for the flow, and the FragmentManager back stack. The
 * main looper is idled after each change because fragment transactions are committed
 * asynchronously.
 */
package com.fenrofen.lib.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

    /**
     * Returns an empty FrameLayout, so the fragment can be added without a layout resource;
     * DetailScreen subclasses it only to be a distinct class whose simple name the manager
     * reports.
     */
    public static class HomeScreen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class DetailScreen extends HomeScreen {
    }

    @Test
    public void goesForwardAndBackInAFlow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The generated id is what the fragment transactions use to target the container.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentManager fm = activity.getSupportFragmentManager();
        NavigationManager nav = new NavigationManager();

        // bottom tab: top of the flow, no back stack; then a screen pushed with the slide animation
        nav.goToFragment(activity, fm, new HomeScreen(), null, container.getId(), NavigationManager.FRAG_TRANS_IS_TOP, 0);
        Bundle args = new Bundle();
        args.putString("id", "9");
        nav.goToFragment(activity, fm, new DetailScreen(), args, container.getId(),
                NavigationManager.FRAG_TRANS_TRANSLATION | NavigationManager.FRAG_TRANS_ADD_BACK_STACK, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = fm.findFragmentById(container.getId());
        assertTrue(shown instanceof DetailScreen);
        assertEquals("9", shown.getArguments().getString("id"));
        assertEquals("DetailScreen", nav.getCurrentName(0));
        assertEquals(1, nav.getTransactionsCount(0));
        assertEquals(1, fm.getBackStackEntryCount());

        assertTrue(nav.doBack(activity, fm, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fm.findFragmentById(container.getId()) instanceof HomeScreen);
        assertEquals("HomeScreen", nav.getCurrentName(0));
        assertEquals(0, fm.getBackStackEntryCount());
        // the base screen of the flow stays
        nav.doBack(activity, fm, 0);
        assertEquals("HomeScreen", nav.getCurrentName(0));
        assertFalse(nav.doBack(activity, fm, 5));
    }
}
