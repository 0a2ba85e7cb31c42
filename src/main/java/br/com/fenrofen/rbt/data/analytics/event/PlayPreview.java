/*
 * Has no state: each getter reads its preference, screen or category, at call time and returns
 * "null" when none is stored.
 */
package br.com.fenrofen.rbt.data.analytics.event;

import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

public class PlayPreview {

    public String getScreen(){
        String value = RbtPreferences.getPreference("KEY_SCREEN_TO_LOG");
        return value == null ? "null" : value;
    }

    public String getCategory(){
        String value = RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG");
        return value == null ? "null" : value;
    }

}
