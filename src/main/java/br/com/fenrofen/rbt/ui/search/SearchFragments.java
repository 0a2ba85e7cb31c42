package br.com.fenrofen.rbt.ui.search;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Screens that SearchResultActivity shows: an artist's tones, every artist found for a query, and
 * every tone found for a query. Instances are built by reflection, like MainFragments, so every
 * listed class needs a no-argument constructor.
 */
public enum SearchFragments {
    SINGER_DETAIL(SingerDetailFragment.class),
    SINGER_LIST(SingerSearchResultFragment.class),
    TONE_LIST(ToneSearchResultResultFragment.class);

    private Class fragClass;

    private SearchFragments(Class fragClass) {
        this.fragClass = fragClass;
    }

    /**
     * Returns a new fragment on each call, or null when it cannot be built (the error is printed).
     */
    public Fragment getInstance() {
        try {
            Constructor fragConstructor = fragClass.getDeclaredConstructor();
            return (Fragment) fragConstructor.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
