/*
 * Holds view-event values. The subscription tier is captured from UserInfo when the event is
 * built, and from, position and song name read back as "null" when not given.
 */
package br.com.fenrofen.rbt.data.analytics.event;

public class ViewEvent {

    private String subscription;
    private String from;
    private String position;
    private String songName;

    public ViewEvent(String from, String position, String songName){
        this.subscription = UserInfo.getSubscription();
        this.from = from;
        this.position = position;
        this.songName = songName;
    }

    public String getSubscription(){
        return subscription;
    }

    public String getFrom(){
        return from == null ? "null" : from;
    }

    public String getPosition(){
        return position == null ? "null" : position;
    }

    public String getSongName(){
        return songName == null ? "null" : songName;
    }
}
