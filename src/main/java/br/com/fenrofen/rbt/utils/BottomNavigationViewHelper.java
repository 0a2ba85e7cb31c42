/*
 * Forces every bottom navigation item to show its label instead of the shifting mode.
 */
package br.com.fenrofen.rbt.utils;

import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {


    public static void removeShiftMode(BottomNavigationView view) {
        try {
            // Takes the menu view to be the first child; any exception, such as a failed cast, is
            // only logged.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

            menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

            menuView.buildMenuView();
        } catch (Exception e) {
            Log.e("BottomNav", "Unable to get shift mode field", e);
        }
    }


}
