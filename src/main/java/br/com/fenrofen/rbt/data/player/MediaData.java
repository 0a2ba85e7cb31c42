/*
 * Holds a media URL together with an RbtMediaPlayer.PlayerListener, both fixed at construction and
 * exposed only through getters.
 */
package br.com.fenrofen.rbt.data.player;

public class MediaData {

    private RbtMediaPlayer.PlayerListener playerListener;
    private String url;

    public MediaData(String url, RbtMediaPlayer.PlayerListener playerListener) {
        this.url = url;
        this.playerListener = playerListener;
    }

    public RbtMediaPlayer.PlayerListener getPlayerListener() {
        return playerListener;
    }

    public String getUrl() {
        return url;
    }
}
