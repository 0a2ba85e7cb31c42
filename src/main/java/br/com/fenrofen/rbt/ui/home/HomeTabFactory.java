/*
 * Tells which kind of home tab a HomeTabResponse describes by comparing its behavior string with
 * the constants here, and creates the fragment for a tab. For a freemium tab, the tones and
 * highlights are first pushed into ToneController as a side effect. The returned fragment carries
 * no arguments yet.
 */
package br.com.fenrofen.rbt.ui.home;

import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;

public class HomeTabFactory {

    public static final String BEHAVIOR_FREEMIUM = "FREEMIUM";
    public static final String BEHAVIOR_PERSONAL = "PERSONAL";
    public static final String BEHAVIOR_PROMO = "PROMO";
    public static final String BEHAVIOR_DEFAULT = "TAB";

    public static HomeTabFragment createHomeTabFragment(HomeTabResponse homeTabResponse) {
        if (isFreemiumTab(homeTabResponse)) {
            ToneController.setFreemiumTones(homeTabResponse.getTones(), homeTabResponse.getHighlights());
        }

        return new HomeTabFragment();
    }

    public static boolean isFreemiumTab(HomeTabResponse homeTabResponse) {
        // A null behavior counts as no match, so these checks do not fail on it. The comparison is
        // exact and case-sensitive.
        return homeTabResponse.getBehavior() != null && homeTabResponse.getBehavior().equals(BEHAVIOR_FREEMIUM);
    }

    public static boolean isPersonalTab(HomeTabResponse homeTabResponse) {
        return homeTabResponse.getBehavior() != null && homeTabResponse.getBehavior().equals(BEHAVIOR_PERSONAL);
    }

    public static boolean isPromoTab(HomeTabResponse homeTabResponse) {
        return homeTabResponse.getBehavior() != null && homeTabResponse.getBehavior().equals(BEHAVIOR_PROMO);
    }
}
