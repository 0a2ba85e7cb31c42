/*
 * Runs one tone preview at a time through the shared RbtMediaPlayer and drives the play, pause and
 * loading visuals of the tapped cover buttons. playCover reads the static state (oldToneExtra,
 * animD and isNotPlaying) to decide whether a tap stops the current preview, replaces it, or
 * starts a new one. setPlay then starts playback with a listener whose callbacks are posted to the
 * button's UI thread. A non-null animD marks a preview that is still loading. The permission
 * string passed to playCover controls whether a pop-up from GangstaToneActionManager follows some
 * previews.
 */
package br.com.fenrofen.rbt.data.player;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.PlayPreview;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.data.tone.ToneBaseListItem;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;

import com.fenrofen.lib.http.network.NetworkUtils;
import com.fenrofen.lib.ui.utils.Util;

public class HelpPlayer {

    /**
     * Non-null only while a loading animation runs; it is one field shared by every button, and
     * playCover reads it as the "still loading" marker.
     */
    protected static AnimationDrawable animD;
    /**
     * When set, it is told about every preview start in setPlay.
     */
    protected static ToneBaseListItem.ToneItemListener toneItemListener;

    private static Tone toneExtra;
    /**
     * Tone of the current preview, or null when none is loading or playing; the callbacks clear it
     * when playback ends.
     */
    private static Tone oldToneExtra;
    /**
     * Button of the current preview, whose icon is reset to play when that preview is stopped or
     * replaced.
     */
    private static ImageView oldButtonPlay;
    /**
     * Only "ALLOW" enables pop-up counting; it is reset on every tap and switched to "DENY" in
     * onPrepared once the pop-up is shown.
     */
    protected static String allowedOrDenied;
    /**
     * Set true when a preview is prepared and false on completion, error or a matching stop.
     */
    private static boolean isNotPlaying;

    public static void playCover(ImageView buttonPlay, ImageView contestoneButton, ImageView coverImageButton, Tone tone, String permission) {

        toneExtra = tone;

        allowedOrDenied = permission;

        // Without network the tap only shows a toast, and the current preview state is left as it
        // was.
        if (!NetworkUtils.isNetworkAvailable(buttonPlay.getContext())) {
            Util.showToastOnUIThread(buttonPlay.getContext(), R.string.rbt_toast_no_internet_connection);
            return;
        }

        // Three cases: same tone playing (animD null) stops it and returns; any preview still
        // loading is cut and playback restarts for the tapped tone; a different tone while one
        // plays skips this block.
        if (oldToneExtra != null && (oldToneExtra.getId().equals(tone.getId()) || animD != null)) {
            // When a loading preview is cut, this is true, so the block below resets the icon and
            // stops the player again before the restart.
            isNotPlaying = animD != null;
            oldToneExtra = null;
            // stopping a preview that was already playing ends here; a loading one is replaced
            boolean isReallyDone = animD == null;
            playCoverStopAnimation(oldButtonPlay);
            oldButtonPlay.setBackground(ContextCompat.getDrawable(oldButtonPlay.getContext(), R.drawable.contestone_icon_preview_play));
            RbtMediaPlayer.getInstance(oldButtonPlay.getContext()).stop();
            if (isReallyDone)
                return;
        }

        // Reached while a prepared preview of another tone is playing: its button goes back to
        // play and the player stops before the new preview starts.
        if (isNotPlaying) {
            isNotPlaying = false;
            oldButtonPlay.setBackground(ContextCompat.getDrawable(oldButtonPlay.getContext(), R.drawable.contestone_icon_preview_play));
            RbtMediaPlayer.getInstance(buttonPlay.getContext()).stop();
        }

        setPlay(buttonPlay, contestoneButton, coverImageButton, tone);
    }

    private static void setPlay(ImageView buttonPlay, ImageView contestoneButton, ImageView coverImageButton, Tone tone) {
        if (toneItemListener != null)
            toneItemListener.onPlay();

        oldButtonPlay = buttonPlay;
        oldToneExtra = tone;
        // One play-preview analytics event is sent for each preview start, including restarts.
        SendEvents.sendPlayPreview(buttonPlay.getContext(), new PlayPreview());
        playCoverStartAnimation(buttonPlay);
        // The player callbacks may arrive off the UI thread, so each one posts its view changes to
        // buttonPlay.
        RbtMediaPlayer.PlayerListener playerListener = new RbtMediaPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                buttonPlay.post(new Runnable() {
                    @Override
                    public void run() {
                        playCoverStopAnimation(buttonPlay);
                        isNotPlaying = true;

                        if (allowedOrDenied.equals("ALLOW")) {

                            int counter = RbtPreferences.getIncentivePreferenceCounter();

                            // Example: a stored counter of 0 becomes 1, then 2, and on the third
                            // prepared preview the counter is 2, so the pop-up shows and the
                            // counter goes back to 0.
                            if (counter >= 2) {
                                allowedOrDenied = "DENY";
                                showTooltip(tone, buttonPlay, contestoneButton, coverImageButton);
                                RbtPreferences.setPreferenceCounter(0);
                            } else
                                RbtPreferences.setPreferenceCounter(counter + 1);
                        }

                        // Once prepared, the button shows pause so the next tap on it stops
                        // playback.
                        buttonPlay.setBackground(ContextCompat.getDrawable(buttonPlay.getContext(), R.drawable.contestone_icon_preview_pause));

                    }
                });
            }

            @Override
            public void onCompletion() {
                buttonPlay.post(new Runnable() {
                    @Override
                    public void run() {
                        playCoverStopAnimation(buttonPlay);
                        isNotPlaying = false;
                        oldToneExtra = null;
                        buttonPlay.setBackground(ContextCompat.getDrawable(buttonPlay.getContext(), R.drawable.contestone_icon_preview_play));

                        // A preview whose pop-up was already shown in onPrepared has switched to
                        // "DENY", so completion does not show it a second time.
                        if (allowedOrDenied.equals("ALLOW")) {
                            showTooltip(tone, buttonPlay, contestoneButton, coverImageButton);
                            RbtPreferences.setPreferenceCounter(0);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                buttonPlay.post(new Runnable() {
                    @Override
                    public void run() {
                        playCoverStopAnimation(buttonPlay);
                        isNotPlaying = false;
                        oldToneExtra = null;
                        buttonPlay.setBackground(ContextCompat.getDrawable(buttonPlay.getContext(), R.drawable.contestone_icon_preview_play));
                        Util.showToast(buttonPlay.getContext(), R.string.toast_generic_error);
                    }
                });
            }

            @Override
            public void onStop() {
                buttonPlay.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonPlay.setBackground(ContextCompat.getDrawable(buttonPlay.getContext(), R.drawable.contestone_icon_preview_play));
                        // Stopped from elsewhere while still the current preview: the next tap
                        // on it plays again. A preview replaced by a tap is no longer current.
                        if (oldToneExtra == tone) {
                            playCoverStopAnimation(buttonPlay);
                            isNotPlaying = false;
                            oldToneExtra = null;
                        }
                    }
                });
            }
        };

        // The listener captures this tap's button and tone, so its callbacks always update that
        // button even after another preview has started.
        RbtMediaPlayer.getInstance(buttonPlay.getContext()).playMusicFromUrl(buttonPlay.getContext(), tone.getPreviewUrl(), playerListener);
    }

    private static void showTooltip(Tone tone, ImageView buttonPlay, ImageView contestoneButton, ImageView coverImageButton) {
        // A paid, available ringtone that is set for no callers and not for all callers gets the
        // ringtone pop-up on the cover image.
        if (!ToneController.isFreemiumTone(tone) && RingtoneController.checkIfRingtoneIsAvailable(tone) && !DataProvider.getInstance().isRingtoneAllCallers(tone)
                && DataProvider.getInstance().findCallersFromRingtone(tone).size() == 0) {

            GangstaToneActionManager.getInstance(LayoutInflater.from(buttonPlay.getContext())).dealWithRingtonePreview(coverImageButton, tone);

        } else {
            // Otherwise the preview pop-up appears on the contestone button, but only for tones
            // that are not activated.
            if (!DataProvider.getInstance().isActivated(tone)) {

                GangstaToneActionManager.getInstance(LayoutInflater.from(buttonPlay.getContext())).dealWithPreview(contestoneButton, tone);
            }
        }
    }

    private static void playCoverStartAnimation(final ImageView buttonPlay) {

        // Posted to the UI thread, so animD is only assigned when the runnable runs, not when this
        // method returns.
        buttonPlay.post(new Runnable() {
            @Override
            public void run() {

                animD = (AnimationDrawable) ContextCompat.getDrawable(buttonPlay.getContext(),
                        R.drawable.rbt_three_dots_animation);

                buttonPlay.setImageDrawable(animD);
                // The button is disabled while loading, so taps reach playCover through other
                // buttons only.
                buttonPlay.setEnabled(false);
                animD.start();
            }
        });
    }

    private static void playCoverStopAnimation(final ImageView buttonPlay) {

        // Does nothing when no animation runs; because animD is shared, stopping it through any
        // button clears the loading marker for all.
        if (animD != null) {
            buttonPlay.setImageDrawable(null);
            buttonPlay.setEnabled(true);
            animD.stop();
            animD = null;
        }
    }
}
