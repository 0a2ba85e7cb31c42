/*
 * Maps each screen constant to a Fragment class and creates new instances of that class by
 * reflection. getSimpleName returns the mapped class's simple name, and getInstance builds a fresh
 * fragment on every call. A failed creation yields null rather than an exception.
 */
package br.com.fenrofen.rbt.ui;

import androidx.fragment.app.Fragment;

import br.com.fenrofen.rbt.ui.catalog.CatalogDetailFragment;
import br.com.fenrofen.rbt.ui.catalog.CatalogFragment;
import br.com.fenrofen.rbt.ui.edit_tone.EditToneFragment;
import br.com.fenrofen.rbt.ui.faq.FaqFragment;
import br.com.fenrofen.rbt.ui.help.HelpFragment;
import br.com.fenrofen.rbt.ui.home.HomeFragment;
import br.com.fenrofen.rbt.ui.main.MainWebViewFragment;
import br.com.fenrofen.rbt.ui.profile.AccountFragment;
import br.com.fenrofen.rbt.ui.quiz.QuestionFragment;
import br.com.fenrofen.rbt.ui.quiz.RankingFragment;
import br.com.fenrofen.rbt.ui.search.SearchFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public enum MainFragments {
    HOME(HomeFragment.class),
    CATALOG_DETAIL(CatalogDetailFragment.class),
    TERMS(MainWebViewFragment.class),
    FAQ(FaqFragment.class),
    HELP(HelpFragment.class),
    EDIT_TONE(EditToneFragment.class),
    SEARCH(SearchFragment.class),
    ACCOUNT(AccountFragment.class),
    CATALOG(CatalogFragment.class),
    RANKING(RankingFragment.class),
    QUESTION(QuestionFragment.class);

    /**
     * Raw Class type, so the cast to Fragment in getInstance is only checked at runtime.
     */
    private Class fragClass;

    private MainFragments(Class fragClass) {
        this.fragClass = fragClass;
    }

    public String getSimpleName() {
        return fragClass.getSimpleName();
    }

    public Fragment getInstance() {
        try {
            // getDeclaredConstructor looks up the no-argument constructor, so every mapped class
            // needs one. newInstance still throws IllegalAccessException if that constructor is
            // not accessible.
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
        // Reached only after one of the four caught reflection exceptions has had its stack trace
        // printed. The caller gets null and must check for it.
        return null;
    }
}
