/*
 * Plays one streamed audio preview at a time through a single shared MediaPlayer, with at most one
 * request waiting behind it. playMusicFromUrl either starts playMusic right away or parks the
 * request in nextMediaData. playMusic sets the data source with the client's request headers and
 * prepares asynchronously. The prepared, completion and error listeners then start playback,
 * report to the request's PlayerListener, reset the player and call playNext. The flags
 * playStarted, prepared and stopOnPrepared are shared between the public calls and these
 * callbacks, and they decide whether a stop or a replacement acts now or waits for onPrepared.
 */
package br.com.fenrofen.rbt.data.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import br.com.fenrofen.rbt.data.network.RBTClient;

public class RbtMediaPlayer {

    /**
     * Set when a stop or a replacement arrives while preparation is still running. onPrepared
     * reads it and clears it.
     */
    private boolean stopOnPrepared = false;
    /**
     * True from playMusic until completion, error, stopPlayer or a failed setDataSource. While it
     * is true, new requests are queued instead of played.
     */
    private boolean playStarted = false;
    /**
     * True only between onPrepared and the next reset. stop() uses it because MediaPlayer.stop is
     * not allowed while the player is still preparing.
     */
    private boolean prepared = false;

    private MediaPlayer mediaPlayer;
    /**
     * Lazily created single instance. The listeners keep the Context from the first getInstance
     * call and use it for queued requests.
     */
    private static RbtMediaPlayer rbtMediaPlayer;

    private MediaData currentMediaData;
    /**
     * Holds at most one pending request. A newer playMusicFromUrl call overwrites it.
     */
    private MediaData nextMediaData;

    /**
     * Only the first call's context is used to build the player and its listeners. Later calls
     * just return the instance.
     */
    public static RbtMediaPlayer getInstance(Context context) {
        if (rbtMediaPlayer == null) {
            rbtMediaPlayer = new RbtMediaPlayer(context);
        }

        return rbtMediaPlayer;
    }

    private RbtMediaPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        init(context, mediaPlayer);
    }

    private void init(final Context context, final MediaPlayer mediaPlayer) {

        // AudioAttributes exist from Lollipop on. Older releases take a stream type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder attr = new AudioAttributes.Builder();
            attr.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            mediaPlayer.setAudioAttributes(attr.build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                log("RbtMediaPlayer onPrepared() - 1");
                // The stop was requested during preparation and can only be carried out now. It
                // reports onStop instead of onPrepared, and then the queued request, if any,
                // starts.
                if (stopOnPrepared) {
                    log("RbtMediaPlayer onPrepared() - 2");
                    stopPlayer();
                    stopOnPrepared = false;
                    playNext(context);
                } else {
                    if (currentMediaData != null && currentMediaData.getPlayerListener() != null) {
                        log("RbtMediaPlayer onPrepared() - 3");
                        // The owner hears onPrepared before start() is called.
                        currentMediaData.getPlayerListener().onPrepared();
                    }
                    log("RbtMediaPlayer onPrepared() - 4");
                    mediaPlayer.start();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                log("RbtMediaPlayer OnCompletionListener() - 1");
                if (currentMediaData != null && currentMediaData.getPlayerListener() != null) {
                    log("RbtMediaPlayer OnCompletionListener() - 2");
                    currentMediaData.getPlayerListener().onCompletion();
                }
                // reset returns the player to Idle, which is required before setDataSource can be
                // called again in playNext.
                mediaPlayer.reset();
                currentMediaData = null;
                prepared = false;
                stopOnPrepared = false;
                playStarted = false;
                playNext(context);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                log("RbtMediaPlayer OnErrorListener() - 1");
                if (currentMediaData != null && currentMediaData.getPlayerListener() != null) {
                    log("RbtMediaPlayer OnErrorListener() - 2");
                    currentMediaData.getPlayerListener().onError();
                }

                mediaPlayer.reset();
                currentMediaData = null;
                stopOnPrepared = false;
                playStarted = false;
                prepared = false;
                playNext(context);
                // Returning true marks the error as handled, so Android does not also call the
                // completion listener.
                return true;
            }
        });
    }

    /**
     * Does nothing when no request is queued. The queue slot is cleared after playMusic, even when
     * playMusic failed at once.
     */
    private void playNext(Context context) {
        if (nextMediaData != null && nextMediaData.getUrl() != null) {
            playMusic(context, nextMediaData);
            nextMediaData = null;
        }
    }

    /**
     * Example: while preview A is still preparing, a call for B stores B and sets stopOnPrepared.
     * A then stops in onPrepared and B starts. If A is already prepared, B waits until A completes
     * or fails.
     */
    public void playMusicFromUrl(Context context, String url, PlayerListener playerListener) {
        MediaData mediaData = new MediaData(url, playerListener);
        if (playStarted) {
            nextMediaData = mediaData;
            stopOnPrepared = true;
        } else {
            playMusic(context, mediaData);
        }
    }

    public void playMusic(Context context, MediaData mediaData) {
        // currentMediaData is set before preparing so that the callbacks report to this request's
        // listener.
        currentMediaData = mediaData;
        playStarted = true;
        try {
            mediaPlayer.setDataSource(context, Uri.parse(mediaData.getUrl()), RBTClient.getHeaders(context));
            mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
        } catch (Exception e) {
            // Back to idle, as in the error listener, so the next preview can start
            mediaPlayer.reset();
            currentMediaData = null;
            playStarted = false;
            if (mediaData != null && mediaData.getPlayerListener() != null) {
                mediaData.getPlayerListener().onError();
            }
        }
    }

    public boolean isPlaying(String url) {

        if (currentMediaData == null) {
            return false;
        }

        return currentMediaData.getUrl().compareTo(url) == 0;
    }

    /**
     * Clears the queue first, so a deferred stop does not start anything afterwards. A prepared
     * player stops now, a preparing one stops in onPrepared, and an idle one is left as is.
     */
    public void stop() {
        nextMediaData = null;
        if (prepared) {
            stopPlayer();
        } else if (playStarted) {
            stopOnPrepared = true;
        }
    }

    /**
     * onStop is sent before currentMediaData is cleared, so it reaches the right owner. The player
     * is then stopped and reset, and every flag is cleared.
     */
    private boolean stopPlayer() {
        log("RbtMediaPlayer stopPlayer() - 1");
        // The preview's owner learns it was stopped before its end (a screen or tab change)
        if (currentMediaData != null && currentMediaData.getPlayerListener() != null) {
            currentMediaData.getPlayerListener().onStop();
        }
        currentMediaData = null;
        mediaPlayer.stop();
        mediaPlayer.reset();
        stopOnPrepared = false;
        playStarted = false;
        prepared = false;
        return true;
    }

    /**
     * Callbacks for one preview. onPrepared comes just before playback starts, and onCompletion,
     * onError or onStop ends it. A preview stopped during preparation gets only onStop.
     */
    public static interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onError();

        void onStop();
    }

    private void log (String value) {
    }
}
