/*
 * Collects values for the subscription flow. Screen and category are read from preferences once,
 * in the constructor, so they reflect what was stored when the event was built. getConnection
 * instead asks ConnectionTypeUtil with the held Activity each time it is called. Null user, audio,
 * screen or category read back as the text "null", and finish is always "true" or "false".
 */
package br.com.fenrofen.rbt.data.analytics.event;

import android.app.Activity;

import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.utils.ConnectionTypeUtil;

public class SubscriptionEvent {

    private Activity activity;
    private String user;
    private String screen;
    private String audio;
    private String category;
    private String finish;

    public SubscriptionEvent(Activity activity, String user, String audio, boolean finish){
        this.activity = activity;
        this.user = user;
        this.screen = RbtPreferences.getPreference("KEY_SCREEN_TO_LOG");
        this.audio = audio;
        this.category = RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG");
        this.finish = String.valueOf(finish);
    }

    public String getConnection(){
        return ConnectionTypeUtil.getConnection(activity);
    }

    public String getUser(){
        return user == null ? "null" : user;
    }

    public String getScreen(){
        return screen == null ? "null" : screen;
    }

    public String getAudio(){
        return audio == null ? "null" : audio;
    }

    public String getFinish(){
        return finish;
    }

    public String getCategory(){
        return category == null ? "null" : category;
    }
}
