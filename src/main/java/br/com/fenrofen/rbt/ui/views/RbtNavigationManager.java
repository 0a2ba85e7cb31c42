/*
 * A project-wide single NavigationManager with four flow ids. The overloads without a flow id pass
 * DEFAULT_FLOW_ID to the inherited NavigationManager methods, so they act only on the default
 * flow. The search, help and register flows must be driven through the variants that take a
 * flowId.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrofen.lib.navigation.NavigationManager;

public class RbtNavigationManager extends NavigationManager {
    private static RbtNavigationManager instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static RbtNavigationManager getInstance() {
        if (instance == null) {
            instance = new RbtNavigationManager();
        }
        return instance;
    }

    /**
     * Default flow id for project
     */
    public static final int DEFAULT_FLOW_ID = 0;
    /**
     * Flow ids 1, 2 and 3 follow the default 0.
     */
    public static final int FLOW_ID_SEARCH = DEFAULT_FLOW_ID + 1;
    public static final int FLOW_ID_HELP = DEFAULT_FLOW_ID + 2;
    public static final int FLOW_ID_REGISTER = DEFAULT_FLOW_ID + 3;

    /**
     * Protected, so code outside subclasses and this package gets the instance through
     * getInstance.
     */
    protected RbtNavigationManager() {
    }

    public void goHome(Context context, FragmentManager fragmentManager) {
        this.goHome(DEFAULT_FLOW_ID, context, fragmentManager);
    }

    public int getTransactionsCount() {
        return this.getTransactionsCount(DEFAULT_FLOW_ID);
    }

    public String getCurrentName() {
        return this.getCurrentName(DEFAULT_FLOW_ID);
    }

    public void goToFragment(Context context, FragmentManager fragmentManager,
                             Fragment fragment, Bundle arguments,
                             int wrapLayoutId, int nvTransFlags) {
        goToFragment(context, fragmentManager, fragment, arguments, wrapLayoutId, nvTransFlags, DEFAULT_FLOW_ID);
    }

    public boolean doBack(Context context, FragmentManager fragmentManager) {
        return this.doBack(context, fragmentManager, DEFAULT_FLOW_ID);
    }

    @Override
    public void goToFragment(Context context, FragmentManager fragmentManager,
                             Fragment fragment, Bundle arguments,
                             int wrapLayoutId, int nvTransFlags, int flowId) {
        // Passes every argument through unchanged, including flowId.
        super.goToFragment(context, fragmentManager, fragment, arguments, wrapLayoutId, nvTransFlags, flowId);
    }
}
