/*
 * Carries contacts-event values. Type and audio come from the caller, while getScreen reads the
 * KEY_SCREEN_TO_LOG preference afresh on each call and returns "null" when none is stored.
 */
package br.com.fenrofen.rbt.data.analytics.event;

import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

public class ContactsEvent {

    private String type;
    private String audio;

    public ContactsEvent(String type, String audio){
        this.type = type;
        this.audio = audio;
    }

    public String getType(){
        return type;
    }

    public String getScreen(){
        String value = RbtPreferences.getPreference("KEY_SCREEN_TO_LOG");
        return value == null ? "null" : value;
    }

    public String getAudio(){
        return audio == null ? "null" : audio;
    }

}
