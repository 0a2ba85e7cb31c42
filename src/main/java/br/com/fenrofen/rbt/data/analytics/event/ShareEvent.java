/*
 * Mutable holder for the share event's type and music. Both getters return the text "null" instead
 * of null, so SendEvents always gets a string.
 */
package br.com.fenrofen.rbt.data.analytics.event;

public class ShareEvent {

    private String type;
    private String music;


    public ShareEvent(String type, String music) {
        this.type = type;
        this.music = music;
    }

    public String getType() {
        return type == null ? "null" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMusic() {
        return music == null ? "null" : music;
    }

    public void setMusic(String music) {
        this.music = music;
    }
}
