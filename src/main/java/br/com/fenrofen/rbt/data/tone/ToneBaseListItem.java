/*
 * Base list row for one tone. onBindViewHolder stores the Tone and fills in the title, artist,
 * cover and the two action icons (contestone and ringtone). The click handlers set in init route
 * each action by login state and subscription type, either to the registration sheet through
 * MainBottomSheetDialogFragment.startRegisterActivity or to GangstaToneActionManager. The tone
 * field is the state every handler shares and reads at click time, so a click acts on whatever
 * tone was last bound or passed to onToneStateChanged. A DownloadStatusReceiver, registered while
 * the view is attached to a window, updates the ringtone icon when this row's download ends;
 * subclasses supply isBanner.
 */
package br.com.fenrofen.rbt.data.tone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.permissions.PermissionsManager;
import br.com.fenrofen.rbt.data.player.HelpPlayer;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.main.MainBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.http.download.DownloadData;
import com.fenrofen.lib.http.download.services.DownloadStatusReceiver;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Implements ToneStateListener, so an owner can push a new Tone through onToneStateChanged. That
 * call only swaps the field and redraws nothing, so the icons change on the next bind.
 */
public abstract class ToneBaseListItem extends RelativeLayout implements ToneStateListener {

    public static final String LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_DATA = "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_DATA";
    public static final String LOCAL_BROADCAST_GO_TO_FRAGMENT_EDIT = "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT";
    public static final String LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES = "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES";
    /**
     * Extra key under which showDialogDownloadData and notifyTonePreviewFinished put the tone.
     */
    public static final String LOCAL_BROADCAST_EXTRA_TONE = "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_EXTRA_TONE";
    /**
     * Extra key carrying getItemTag's "banner" or "song", so a receiver can tell which kind of row
     * sent the broadcast.
     */
    public static final String LOCAL_BROADCAST_EXTRA_TONE_TAG = "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_EXTRA_TONE_TAG";

    /**
     * Exposed through isOpened; protected so subclasses can change it.
     */
    protected boolean opened = false;
    protected boolean animatingBlueLabel = false;

    /**
     * Contestone action icon; its click handler, set in init, is the entry point for activating
     * the tone.
     */
    protected ImageView contestoneButton;
    protected TextView contestoneText;
    /**
     * Ringtone icon; its click listener is replaced by checkIfRingtoneIsAvailable and
     * checkFreemiumToneFreemiumUser, depending on the bound tone and the user.
     */
    protected ImageView ringtoneButton;
    protected TextView ringtoneText;
    protected ToneItemListener toneItemListener;
    /**
     * Tone shown by this row; null until the first bind, and every click handler reads it when
     * clicked rather than when the listener was made.
     */
    protected Tone tone;
    /**
     * Main body of the row; onBindViewHolder gives it a listener that starts the edit flow for the
     * bound position.
     */
    protected ConstraintLayout constraintLayoutTone;
    protected ImageView imageLoading;
    protected ImageView buttonPlayCover;

    /**
     * Assigned only by subclasses; setHideStar dereferences it, so it must be set before that
     * call.
     */
    protected View star;

    /**
     * Created once in createReceiver during init, then registered and unregistered with each
     * attach and detach.
     */
    private DownloadStatusReceiver downloadStatusReceiver;

    /**
     * All three constructors end in init, so child lookups and listeners are in place whichever
     * way the view is created.
     */
    public ToneBaseListItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ToneBaseListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToneBaseListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called once from init for each instance. When this row's tone finishes downloading the ringtone
     * icon switches on, and on cancel or failure it switches off and an error toast is shown.
     */
    public void createReceiver() {
        downloadStatusReceiver =
                new DownloadStatusReceiver() {
                    // Started and progress callbacks do nothing; only the three terminal outcomes
                    // change the ringtone control.
                    @Override
                    public void onDownloadStarted(DownloadData downloadData, int fileSize) {

                    }

                    @Override
                    public void onDownloadProgress(DownloadData downloadData, int progress,  int fileSize) {

                    }

                    @Override
                    public void onDownloadCanceled(DownloadData downloadData, int progress,  int fileSize) {
                        // Cancel and failure revert to the off icon and default text colour, the
                        // same look checkIfRingtoneIsAvailable gives an available but inactive
                        // ringtone.
                        if (!isRowTone(downloadData)) return;
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_generic_error), Toast.LENGTH_LONG).show();
                        ringtoneButton.setImageResource(R.drawable.rbt_ringtone_off);
                        ringtoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.contestone_default_color));
                    }

                    @Override
                    public void onDownloadCompleted(DownloadData downloadData, int fileSize) {
                        if (!isRowTone(downloadData)) return;
                        Toast.makeText(getContext(), "Complete", Toast.LENGTH_SHORT).show();
                        // Success shows the on icon and selected colour, matching an activated
                        // ringtone after a bind.
                        ringtoneButton.setImageResource(R.drawable.rbt_ringtone_on);
                        ringtoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.contestone_button_selected));
                    }

                    @Override
                    public void onDownloadFailed(DownloadData downloadData, int status,  int fileSize) {
                        if (!isRowTone(downloadData)) return;
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_generic_error), Toast.LENGTH_LONG).show();
                        ringtoneButton.setImageResource(R.drawable.rbt_ringtone_off);
                        ringtoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.contestone_default_color));
                    }
                };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so each attach is matched by exactly
        // one unregister and a detached row gets no download callbacks.
        downloadStatusReceiver.register(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        downloadStatusReceiver.unregister(getContext());
        super.onDetachedFromWindow();
    }

    /**
     * Every row hears every download; a download's id is its tone's id, so only the row showing
     * that tone reacts.
     */
    private boolean isRowTone(DownloadData downloadData) {
        return tone != null && downloadData != null && tone.getId() != null && tone.getId().equals(downloadData.getDownloadId());
    }

    /**
     * Only hides: passing false leaves the star as it is, so a recycled row that was hidden stays
     * hidden.
     */
    public void setHideStar(boolean hideStar){
        if(hideStar){
            star.setVisibility(View.GONE);
        }
    }

    /**
     * A null tone hides the ringtone controls whatever the flag; for example, hideRingtone(false)
     * before the first bind still gives GONE.
     */
    public void hideRingtone(boolean hide) {
        if (tone == null || hide) {
            ringtoneButton.setVisibility(View.GONE);
            ringtoneText.setVisibility(View.GONE);
        } else {
            ringtoneButton.setVisibility(View.VISIBLE);
            ringtoneText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same null rule as hideRingtone, applied to the contestone icon and text.
     */
    public void hideContestone(boolean hide){
        if (tone == null || hide) {
            contestoneButton.setVisibility(View.GONE);
            contestoneText.setVisibility(View.GONE);
        } else {
            contestoneButton.setVisibility(View.VISIBLE);
            contestoneText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setToneItemListener(ToneItemListener toneItemListener) {
        this.toneItemListener = toneItemListener;
    }

    /**
     * Overrides must call super, since this sets tone, which every click handler and both check
     * methods depend on.
     */
    @CallSuper
    public void onBindViewHolder(Tone tone, int position) {
        this.tone = tone;
        ((TextView) findViewById(R.id.rbt_toneListItem_title)).setText(tone.getName());
        ((TextView) findViewById(R.id.rbt_toneListItem_subtitle)).setText(tone.getArtistName());

        // With no album image the bundled rbt_albumcover is loaded through the same
        // transformation, so both cases get radius 10, margin 0, rounded on the left side only.
        if (tone.getAlbumImage() != null){
            Picasso.with(getContext()).load(tone.getAlbumImage())
                    .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.LEFT))
                    .into((ImageView) findViewById(R.id.rbt_toneListItem_albumCover));
        }else{
            Picasso.with(getContext()).load(R.drawable.rbt_albumcover)
                    .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.LEFT))
                    .into((ImageView) findViewById(R.id.rbt_toneListItem_albumCover));
        }

        // Both branches set the icon, so a recycled row never keeps the previous tone's contestone
        // or ringtone state.
        if(DataProvider.getInstance().isActivated(tone)){
            ToneController.setContestoneIcon(contestoneButton.getContext(), contestoneButton, contestoneText, true);
        }else{
            ToneController.setContestoneIcon(contestoneButton.getContext(), contestoneButton, contestoneText, false);
        }

        if(DataProvider.getInstance().isRingtoneActivated(tone)){
            ToneController.setRingtoneIcon(ringtoneButton.getContext(), ringtoneButton, ringtoneText, true);
        }else{
            ToneController.setRingtoneIcon(ringtoneButton.getContext(), ringtoneButton, ringtoneText, false);
        }

        // The listener captures this bind's tone and position; GoToEdit sends the position as a
        // string in the view event.
        constraintLayoutTone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToEdit(tone, position);
            }
        });
        // These run after the ringtone icon above and may overwrite it. The freemium check runs
        // last, so for a guest or freemium user on a freemium tone its disabled state wins over
        // availability.
        checkIfRingtoneIsAvailable();
        checkFreemiumToneFreemiumUser();
    }

    /**
     * Logged-in users open the edit screen, except a freemium plan on a non-freemium tone, which
     * opens the registration sheet flagged for upgrade. Guests always get the registration sheet,
     * flagged as freemium or contestone upgrade by tone type.
     */
    private void GoToEdit(Tone tone, int position){
        Bundle toneBundle = new Bundle();
        // This literal key is repeated in the other handlers, so every copy must change together
        // to keep the registration screen finding the tone.
        toneBundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

        if(UserController.getInstance().isLoggedIn()){
            if(ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()){
                SendEvents.sendView(getContext(), new ViewEvent(null, String.valueOf(position), tone.getName()));
                // goToEditFragment sends the field tone, not this parameter; they match after a
                // bind unless onToneStateChanged replaced the field.
                goToEditFragment();
            }else if(!ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()){
                toneBundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
            }else{
                SendEvents.sendView(getContext(), new ViewEvent(null, String.valueOf(position), tone.getName()));
                goToEditFragment();
            }
        }else{
            if(ToneController.isFreemiumTone(tone)){
                toneBundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
            }else{
                toneBundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", true);
            }
            MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
        }
    }

    @Override
    public void onToneStateChanged(Tone tone) {
        this.tone = tone;
    }

    /**
     * Looks up children by id on this view, so the layout must already contain them. The
     * contestone and ringtone listeners set here are defaults that the check methods may later
     * replace.
     */
    protected void init() {
        constraintLayoutTone = findViewById(R.id.rbt_toneListItem_content);
        buttonPlayCover = findViewById(R.id.rbt_toneList_item_albumCover_icon);
        contestoneButton = findViewById(R.id.try_context_menu_button);
        contestoneText = findViewById(R.id.try_context_menu_button_text);
        contestoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on this click unless tryAllPermissions returns true. The context
                // is cast to Activity, so the row must be created with an Activity context.
                if (PermissionsManager.tryAllPermissions((Activity) getContext(), ConstantsUtil.RBT_PERMISSION_RESPONSE)) {
                    GangstaToneActionManager.renewInstance();

                    Bundle toneBundle = new Bundle();
                    toneBundle.putBoolean("CONTESTONE", true);
                    toneBundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                    // For logged-in users, a freemium tone on a freemium plan activates within the
                    // limit below, a paid tone on a freemium plan asks for an upgrade, and a
                    // contestone or mas plan activates directly. A logged-in user matching none of
                    // these gets no action.
                    if(UserController.getInstance().isLoggedIn()){

                        if(ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()){
                            int freemiumCount = DataProvider.getInstance().getTones().size();

                            // Freemium users can keep at most five active tones
                            if(freemiumCount >= 5){
                                // At or above the limit only a tone not yet active is blocked; an
                                // active one still goes to dealWithIt. Example: five tones and
                                // this one inactive opens the sheet with
                                // FREMIUM_TONES_LIMIT_REACHED.
                                if(!DataProvider.getInstance().isActivated(tone)){
                                    toneBundle.putBoolean("FREMIUM_TONES_LIMIT_REACHED", true);
                                    MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
                                }else{
                                    // KEY_FROM_TYPE is saved as ACTIVATE's lower-case name before
                                    // every hand-off to GangstaToneActionManager in this handler.
                                    RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                                    GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).dealWithIt((ImageView) view, contestoneText, tone);
                                }
                            }else{
                                RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                                GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).dealWithIt((ImageView) view, contestoneText, tone);
                            }
                        }else if(!ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()){
                            toneBundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                            MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
                        }else if(UserController.getInstance().isContestoneSubscription() || UserController.getInstance().isMasSubscription()){
                            RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                            // The combined contestone-plus-ringtone flow is chosen only for a
                            // non-freemium tone whose ringtone is available and not yet set for
                            // all callers or for any specific caller; otherwise plain dealWithIt
                            // runs.
                            if(!ToneController.isFreemiumTone(tone) && RingtoneController.checkIfRingtoneIsAvailable(tone) &&
                                    !DataProvider.getInstance().isRingtoneAllCallers(tone)
                                    && DataProvider.getInstance().findCallersFromRingtone(tone).size() == 0){
                                GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).dealWithContestoneAndIncentiveRingtone((ImageView) view, contestoneText, ringtoneButton, ringtoneText, tone);
                            }else{
                                GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).dealWithIt((ImageView) view, contestoneText, tone);
                            }
                        }
                    }else{
                        // Guests always reach the registration sheet; the bundle carries
                        // CONTESTONE and, for a freemium tone, EXTRA_KEY_IS_FREEMIUM too.
                        if(ToneController.isFreemiumTone(tone)){
                            toneBundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                        }
                        MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
                    }
                }
            }
        });

        createReceiver();

        // Looked up after createReceiver, but its callbacks touch these views only when a download
        // event arrives, which needs the registration in onAttachedToWindow.
        ringtoneButton = findViewById(R.id.rbt_toneListItem_ringtone_button);
        ringtoneText = findViewById(R.id.rbt_toneListItem_ringtone_text);
        ringtoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RingtoneClickAction();
            }
        });

        buttonPlayCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpPlayer.playCover(buttonPlayCover, contestoneButton, ringtoneButton, tone, "ALLOW");
            }
        });

        // The wrapping layouts forward to performClick, so a tap anywhere in the area runs
        // whichever listener the icon holds now, including one a check method set.
        findViewById(R.id.ll_ringtone_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ringtoneButton.performClick();
            }
        });

        findViewById(R.id.ll_contestone_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contestoneButton.performClick();
            }
        });

        // During init tone is still null, so both checks do nothing here; they take effect when
        // onBindViewHolder calls them again.
        checkIfRingtoneIsAvailable();
        checkFreemiumToneFreemiumUser();
    }

    /**
     * Sets icon, colour and listener together so they agree. An available ringtone gets its on or
     * off state and RingtoneClickAction; an unavailable one gets the disabled icon, light grey
     * text and the unavailable message.
     */
    protected void checkIfRingtoneIsAvailable(){
        if(tone != null){
            if (RingtoneController.checkIfRingtoneIsAvailable(tone)) {
                if(DataProvider.getInstance().isRingtoneActivated(tone)){
                    ringtoneButton.setImageResource(R.drawable.rbt_ringtone_on);
                    ringtoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.contestone_button_selected));
                }else{
                    ringtoneButton.setImageResource(R.drawable.rbt_ringtone_off);
                    ringtoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.contestone_default_color));
                }

                ringtoneButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RingtoneClickAction();
                    }
                });
            } else {
                ringtoneButton.setImageResource(R.drawable.rbt_ringtone_off_disabled);
                ringtoneText.setTextColor(Color.LTGRAY);
                ringtoneButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).showUnavailableRingtoneMessage(ringtoneButton);
                    }
                });
            }
        }
    }

    /**
     * Overrides the ringtone control for a freemium tone when the user is a guest or on a freemium
     * plan. Example: a guest on a freemium tone gets the disabled icon and the IS_FREE message on
     * tap, even if the ringtone is available; other cases are left untouched.
     */
    protected void checkFreemiumToneFreemiumUser(){
        if(tone != null && ToneController.isFreemiumTone(tone) && (!UserController.getInstance().isLoggedIn() ||
                UserController.getInstance().isFreemiumSubscription() ) ){
            ringtoneButton.setImageResource(R.drawable.rbt_ringtone_off_disabled);
            ringtoneText.setTextColor(Color.LTGRAY);
            ringtoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).showUnavailableRingtoneMessageForUserType(ringtoneButton, "IS_FREE");
                }
            });
        }
    }

    /**
     * Guests and freemium or contestone plans go to the registration sheet with different flags;
     * only a mas plan with system write permission reaches dealWithRingtone. A mas user without
     * that permission, or a user with none of these plans, gets no action here.
     */
    protected void RingtoneClickAction(){
        Bundle toneBundle = new Bundle();
        toneBundle.putBoolean("RINGTONE", true);
        toneBundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

        if(UserController.getInstance().isLoggedIn()){
            if(UserController.getInstance().isFreemiumSubscription()){
                toneBundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
            }else if(UserController.getInstance().isContestoneSubscription()){
                toneBundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", true);
                MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
            }else if(UserController.getInstance().isMasSubscription() && RingtoneController.checkSystemWritePermission(getContext())){
                RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                GangstaToneActionManager.renewInstance();
                GangstaToneActionManager.getInstance(LayoutInflater.from(getContext())).dealWithRingtone(ringtoneButton, ringtoneText, tone);
            }
        }else{
            MainBottomSheetDialogFragment.startRegisterActivity(getContext(), toneBundle);
        }
    }

    /**
     * Tells receivers which kind of row sent the broadcast; isBanner is the subclass hook.
     */
    private String getItemTag(){
        return isBanner() ? "banner" : "song";
    }

    private void goToEditFragment() {
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_GO_TO_FRAGMENT_EDIT);
        // The tone goes under "EXTRA_TONE" here, not LOCAL_BROADCAST_EXTRA_TONE as in the other
        // broadcasts, so the edit receiver must read that key.
        intent.putExtra("EXTRA_TONE", tone);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void showDialogDownloadData() {
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_DATA);
        intent.putExtra(LOCAL_BROADCAST_EXTRA_TONE, tone);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void notifyTonePreviewFinished(){
        Intent intent = new Intent();
        intent.putExtra(LOCAL_BROADCAST_EXTRA_TONE, tone);
        intent.putExtra(LOCAL_BROADCAST_EXTRA_TONE_TAG, getItemTag());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Subclasses state whether the row is a banner; only getItemTag reads it.
     */
    protected abstract boolean isBanner();

    /**
     * Stops the shared player only when it is playing this row's preview URL, so stopping one row
     * leaves another row's preview playing.
     */
    public void stopItem() {
        if (tone != null) {
            if (RbtMediaPlayer.getInstance(getContext()).isPlaying(tone.getPreviewUrl())) {
                RbtMediaPlayer.getInstance(getContext()).stop();
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Play callback stored through setToneItemListener.
     */
    public interface ToneItemListener {

        void onPlay();

    }
}
