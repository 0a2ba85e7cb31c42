/*
 * Runs one shared popup menu, anchored to a tone's action button, and the network calls that make
 * a tone the default for all callers, assign it to chosen contacts, or remove it. Public entry
 * points store the tapped button, its label and the tone in fields, pick which of five layout
 * sections is visible, and show the popup next to the button. The popup's own click listeners and
 * the async callbacks later read those same fields. The static oldToneExtra marks a request in
 * flight: it is set before each add or remove request and cleared when the request ends, and
 * several entry points return early while it is set. A count-down timer closes the popup, and when
 * the "active for everyone" message expires it reopens the button menu; ringtone activation first
 * fetches contacts, then sends one add or delete request for the whole caller group and mirrors
 * the result into DataProvider.
 */
package br.com.fenrofen.rbt.ui.pop_up;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ActivationEvent;
import br.com.fenrofen.rbt.data.analytics.event.ContactsEvent;
import br.com.fenrofen.rbt.data.analytics.type.ActionType;
import br.com.fenrofen.rbt.data.analytics.type.ContentType;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.Callers;
import br.com.fenrofen.rbt.data.model.tone.Ringtone;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.caller_list.CallerListActivity;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.edit_tone.EditToneContract;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.main.MainBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.main.ViewPagerAdapter;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;
import br.com.fenrofen.rbt.utils.AnimationUtil;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.navigation.NavigationManager;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GangstaToneActionManager {
    /**
     * Single shared instance built on the first getInstance call; later inflaters are ignored
     * until renewInstance clears it, so the popup and context stay tied to the first caller's
     * screen.
     */
    private static GangstaToneActionManager instance;
    private LayoutInflater inflater;
    private PopupWindow popup;
    private LinearLayout linearLayoutLegends;
    private LinearLayout layoutMessage;
    private LinearLayout layoutPreview;
    private LinearLayout layoutIncentive;
    private LinearLayout layoutButtons;
    private TextView tvMessage;
    private ImageView contextMenuLoaderButton;
    private TextView contextMenuLoaderButtonText;
    private ImageView activateToneForAllContactsBt;
    /**
     * Static so the static setButton can search from it; init assigns it again each time a new
     * instance is built.
     */
    private static ImageView activateToneForContactBt;
    private ImageView editToneBt;
    /**
     * Busy marker holding the tone whose add or remove request is still pending; while non-null,
     * the dealWith and unavailable-message entry points return without doing anything.
     */
    private static Tone oldToneExtra;
    /**
     * Static and replaced on every call of the two-argument getInstance; the switch-based ringtone
     * methods report their outcome only through it, so that overload must have been called before
     * them.
     */
    private static EditToneContract editToneContract;
    /**
     * Tone from the most recent entry point; the popup's buttons, the edit flow and the timer all
     * act on this value rather than on a parameter.
     */
    private Tone tone;
    private Context context;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds only the most recently started countdown; each showing starts a new one, and the
     * dismiss listener cancels whichever is stored here.
     */
    private CountDownTimer timer = null;
    /**
     * Gate for the preview and incentive popups: cleared when one is shown and set again by the
     * dismiss listener or the timer, so a second tap does not reopen it while it is up.
     */
    private boolean canShowPreview = true;
    /**
     * Tones gathered by the music-box form of dealWithIt, keyed by tone id; the all-contacts
     * button toggles each of them and then drops the map.
     */
    private Map<String, Tone> toneListMusicBox;
    private ViewPagerAdapter.ToneMusicBoxListAdapter toneMusicBoxListAdapter;
    /**
     * Either "CONTESTONE" or "RINGTONE", set by the preview methods; the preview click uses it to
     * pick the edit flow and the analytics label.
     */
    private String toneType = "CONTESTONE";
    /**
     * Set once the legend fade has started, so the timer starts the fade animation at most once
     * per showing; checkIfLegendLayoutIsAvailable resets it.
     */
    private boolean isFadingOut = false;
    /**
     * True by default and set back to true by every setStateButtons call; the
     * UPDATE_DEFAULT_RINGTONE_BUTTON broadcast sets it false, which makes addRingtoneDefault send
     * a TONE_ADDED broadcast instead of showing its message popup.
     */
    private boolean lockPopUpByBroadcast = true;
    /**
     * Anchor for the follow-up ringtone offer, set only by dealWithContestoneAndIncentiveRingtone
     * when the contestone was not yet active; while it and its label are non-null, the timer's
     * finish opens the incentive popup.
     */
    private ImageView incentiveRingtoneButton;
    private TextView incentiveRingtoneText;

    /**
     * Creates the instance lazily; the inflater is used only on that first call, to fix the
     * context and inflate the popup layout.
     */
    public static GangstaToneActionManager getInstance(LayoutInflater inflater) {
        if (instance == null) {
            instance = new GangstaToneActionManager();
            instance.init(inflater);
        }

        return instance;
    }

    /**
     * Same lazy creation, but the edit contract is replaced on every call, even when the instance
     * already exists.
     */
    public static GangstaToneActionManager getInstance(LayoutInflater inflater, EditToneContract editToneContract) {
        if (instance == null) {
            instance = new GangstaToneActionManager();
            instance.init(inflater);
        }

        GangstaToneActionManager.editToneContract = editToneContract;

        return instance;
    }

    /**
     * Clearing the static reference makes the next getInstance inflate a new popup with the
     * caller's own context.
     */
    public static void renewInstance() {
        // The replaced instance stops listening, so only the current popup answers the broadcasts.
        if (instance != null) {
            LocalBroadcastManager.getInstance(instance.context).unregisterReceiver(instance.broadcastReceiver);
        }
        instance = null;
    }

    /**
     * Registers the receiver before building the popup, then wires every section's listener. The
     * popup is focusable and outside-touchable, so a tap outside it dismisses it and fires the
     * dismiss listener.
     */
    private void init(LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = inflater.getContext();

        registerReceiver();

        popup = new PopupWindow(context);
        View view = inflater.inflate(R.layout.rbt_tone_context_menu_popup, null);

        popup.setContentView(view);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Reopens the preview gate and stops the countdown so that a stale timer does not act on a
        // later showing.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                canShowPreview = true;
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

        linearLayoutLegends = (LinearLayout) view.findViewById(R.id.linearLayoutLegends);
        layoutButtons = (LinearLayout) view.findViewById(R.id.rbt_tone_context_menu_popup_ll_buttons);
        layoutMessage = (LinearLayout) view.findViewById(R.id.rbt_tone_context_menu_popup_ll_message);
        layoutPreview = (LinearLayout) view.findViewById(R.id.rbt_tone_context_menu_popup_ll_preview);
        layoutIncentive = (LinearLayout) view.findViewById(R.id.rbt_tone_context_menu_popup_ll_incentive);
        tvMessage = (TextView) view.findViewById(R.id.rbt_tone_context_menu_popup_ll_message_tv);

        // The preview section opens the edit flow for the stored tone; any toneType other than
        // CONTESTONE is passed on as RINGTONE.
        layoutPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tone != null) {
                    SendEvents.sendIncentiveRingtone(view.getContext(), toneType);
                    editToneAction(tone, toneType.equals("CONTESTONE") ? "CONTESTONE" : "RINGTONE");
                }
            }
        });

        // Needs the button and label left by an earlier contestone call; it closes the popup and
        // runs the ringtone flow on that same anchor, which
        // openIncentiveRingtoneAfterContestoneActivated set to the incentive button.
        layoutIncentive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tone != null) {
                    if (contextMenuLoaderButton == null || contextMenuLoaderButtonText == null) {
                        return;
                    }

                    popup.dismiss();
                    SendEvents.sendIncentiveRingtone(v.getContext(), "Activa Tambi\u00e9n");
                    dealWithRingtone(contextMenuLoaderButton, contextMenuLoaderButtonText, tone);
                }
            }
        });

        activateToneForContactBt = (ImageView) view.findViewById(R.id.activate_tone_for_contact_bt);
        // Disables the menu buttons first to block double taps, then chooses the contestone or
        // ringtone contact screen by comparing the anchor label with string resources. If the
        // label matches neither, no action is taken and the buttons stay disabled until the next
        // setStateButtons(true).
        activateToneForContactBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStateButtons(false);
                if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_contestone))) {
                    activateToneForContactAction(tone);
                } else if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_ringtone))) {
                    activateRingtoneForContactAction(tone);
                }
            }
        });

        activateToneForAllContactsBt = (ImageView) view.findViewById(R.id.activate_tone_for_all_contacts_bt);
        // All-contacts button. For a contestone, a tone already set for all callers is toggled
        // through activateToneForAllAction, either for every collected music-box tone silently or
        // for this tone with a message. A tone tied to specific contacts is instead moved from
        // those contacts to the default.
        activateToneForAllContactsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStateButtons(false);
                if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_contestone))) {
                    if (DataProvider.getInstance().isAllCallers(tone)) {
                        if (toneListMusicBox != null) {
                            for (Map.Entry<String, Tone> entry : toneListMusicBox.entrySet()) {
                                activateToneForAllAction(entry.getValue(), false);
                            }
                            toneListMusicBox = null;
                            if (toneMusicBoxListAdapter != null) {
                                ViewPagerAdapter.refreshMusicBox();
                            }
                        } else {
                            activateToneForAllAction(tone, true);
                        }
                    } else {
                        removeContestoneFromContactsAndAddContestoneDefault();
                    }
                } else if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_ringtone))) {
                    // For a ringtone not set for all callers, the popup is closed and the ringtone
                    // is dropped from each of its callers through DataProvider before the toggle,
                    // so that activateRingtoneForAllAction reads the state after those removals.
                    if (!DataProvider.getInstance().isRingtoneAllCallers(tone)) {
                        popup.dismiss();
                        for (Caller caller : DataProvider.getInstance().findCallersFromRingtone(tone)) {
                            DataProvider.getInstance().removeRingtoneFromCaller(context, tone, caller);
                        }
                    }
                    activateRingtoneForAllAction(tone, true);
                }
            }
        });

        // The edit button always uses the CONTESTONE type, whatever the anchor label says.
        editToneBt = (ImageView) view.findViewById(R.id.edit_tone_bt);
        editToneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editToneAction(tone, "CONTESTONE");
            }
        });
    }

    /**
     * Also re-arms lockPopUpByBroadcast, so an UPDATE_DEFAULT_RINGTONE_BUTTON broadcast only
     * affects results that arrive before the next button-state change.
     */
    private void setStateButtons(boolean enable) {
        activateToneForAllContactsBt.setEnabled(enable);
        activateToneForContactBt.setEnabled(enable);
        editToneBt.setEnabled(enable);
        lockPopUpByBroadcast = true;
    }

    /**
     * Setting a non-null tone from outside blocks the dealWith and unavailable-message entry
     * points until it is cleared.
     */
    public void setOldToneExtra(Tone oldTone) {
        oldToneExtra = oldTone;
    }

    public Tone getOldToneExtra() {
        return oldToneExtra;
    }

    /**
     * The legend shows only together with the button section; alpha and the fade flag are reset
     * here because the timer fades the legend to 0 before it closes.
     */
    private void checkIfLegendLayoutIsAvailable() {
        if (layoutButtons.getVisibility() == View.VISIBLE) {
            linearLayoutLegends.setVisibility(View.VISIBLE);
            linearLayoutLegends.setAlpha(1);
            isFadingOut = false;
        } else {
            linearLayoutLegends.setVisibility(View.GONE);
        }
    }

    /**
     * Tone, type and button are stored before the null check, so even an early return leaves these
     * fields pointing at the new button.
     */
    public void dealWithPreview(ImageView contextMenuLoaderButton, Tone tone) {
        this.tone = tone;
        this.toneType = "CONTESTONE";
        this.contextMenuLoaderButton = contextMenuLoaderButton;

        if (contextMenuLoaderButton == null || contextMenuLoaderButton.getContext() == null) {
            return;
        }

        if (canShowPreview) {
            canShowPreview = false;
            // Offsets use integer division before multiplying: for a 50 px button, 50/3 = 16,
            // giving x = -176 and y = -160, which places the popup up and to the left of the
            // button.
            popup.showAsDropDown(this.contextMenuLoaderButton, -11 * (this.contextMenuLoaderButton.getWidth() / 3), -10 * (this.contextMenuLoaderButton.getHeight() / 3));
            startCountDownToDismissPopUp();

            linearLayoutLegends.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.VISIBLE);
            layoutIncentive.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the incentive button and label left by dealWithContestoneAndIncentiveRingtone as the
     * new anchor, so the incentive click acts on them. Both fields are cleared after showing so
     * that the timer's finish does not open this popup again; for a 48 px button the x offset is
     * -13 * (48/4) = -156.
     */
    public void openIncentiveRingtoneAfterContestoneActivated() {
        if (canShowPreview) {
            canShowPreview = false;

            contextMenuLoaderButton = incentiveRingtoneButton;
            contextMenuLoaderButtonText = incentiveRingtoneText;

            popup.showAsDropDown(incentiveRingtoneButton, -13 * (incentiveRingtoneButton.getWidth() / 4), -10 * (contextMenuLoaderButton.getHeight() / 3));
            startCountDownToDismissPopUp();

            linearLayoutLegends.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.GONE);
            layoutIncentive.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);

            incentiveRingtoneButton = null;
            incentiveRingtoneText = null;
        }
    }

    /**
     * Same as dealWithPreview except for the RINGTONE type and the -13/4 horizontal offset.
     */
    public void dealWithRingtonePreview(ImageView contextMenuLoaderButton, Tone tone) {
        this.tone = tone;
        this.toneType = "RINGTONE";
        this.contextMenuLoaderButton = contextMenuLoaderButton;

        if (contextMenuLoaderButton == null || contextMenuLoaderButton.getContext() == null) {
            return;
        }

        if (canShowPreview) {
            canShowPreview = false;
            popup.showAsDropDown(this.contextMenuLoaderButton, -13 * (this.contextMenuLoaderButton.getWidth() / 4), -10 * (this.contextMenuLoaderButton.getHeight() / 3));
            startCountDownToDismissPopUp();

            linearLayoutLegends.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.VISIBLE);
            layoutIncentive.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while a request is pending. Unlike the previews it ignores canShowPreview, and it
     * needs a non-null button, since getContext is called on it directly.
     */
    public void showUnavailableRingtoneMessage(ImageView contextMenuLoaderButton) {
        if (oldToneExtra != null) {
            return;
        }
        this.contextMenuLoaderButton = contextMenuLoaderButton;

        if (contextMenuLoaderButton.getContext() == null) {
            return;
        }

        popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
        startCountDownToDismissPopUp();

        tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_ringtone_unavailable));
        layoutMessage.setVisibility(View.VISIBLE);
        linearLayoutLegends.setVisibility(View.GONE);
        layoutIncentive.setVisibility(View.GONE);
        layoutPreview.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
    }

    /**
     * Only "IS_FREE" sets the message text; for any other userType the text left by the previous
     * popup is shown.
     */
    public void showUnavailableRingtoneMessageForUserType(ImageView contextMenuLoaderButton, String userType) {
        if (oldToneExtra != null) {
            return;
        }
        this.contextMenuLoaderButton = contextMenuLoaderButton;

        if (contextMenuLoaderButton.getContext() == null) {
            return;
        }

        popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
        startCountDownToDismissPopUp();

        if (userType.equals("IS_FREE")) {
            tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_ringtone_unavailable_for_freeUser));
        }
        layoutMessage.setVisibility(View.VISIBLE);
        linearLayoutLegends.setVisibility(View.GONE);
        layoutIncentive.setVisibility(View.GONE);
        layoutPreview.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
    }

    /**
     * If the tone is not active, the all-callers activation is started first. The state is then
     * read again: when it reports active, the icons reflect all-callers versus per-contact and the
     * button menu is shown; otherwise both icons are set off and nothing is shown.
     */
    public void dealWithIt(ImageView contextMenuLoaderButton, TextView contextMenuLoaderButtonText, Tone tone) {
        if (oldToneExtra != null) {
            return;
        }
        this.tone = tone;
        this.contextMenuLoaderButton = contextMenuLoaderButton;
        this.contextMenuLoaderButtonText = contextMenuLoaderButtonText;

        boolean activated = DataProvider.getInstance().isActivated(tone);
        if (!activated) {
            activateToneForAllAction(tone, true);
        }

        activated = DataProvider.getInstance().isActivated(tone);
        if (activated) {
            if (DataProvider.getInstance().isAllCallers(tone)) {
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
            } else {
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_on);
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            }

            popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
            startCountDownToDismissPopUp();

            layoutMessage.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.VISIBLE);
            layoutIncentive.setVisibility(View.GONE);
            linearLayoutLegends.setVisibility(View.GONE);

            // The legend was hidden just above; this call shows it again because the button
            // section is now visible.
            checkIfLegendLayoutIsAvailable();
            // Re-enables the buttons that a previous click disabled.
            setStateButtons(true);
        } else {
            activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
        }
    }

    /**
     * Same flow as the three-argument dealWithIt, but when the contestone was inactive it keeps
     * the incentive anchor. A later timer finish then offers the ringtone while those fields are
     * still set; a failed activation clears them.
     */
    public void dealWithContestoneAndIncentiveRingtone(ImageView contextMenuLoaderButton, TextView contextMenuLoaderButtonText, ImageView incentiveRingtoneButton, TextView incentiveRingtoneText, Tone tone) {
        if (oldToneExtra != null) {
            return;
        }
        this.tone = tone;
        this.contextMenuLoaderButton = contextMenuLoaderButton;
        this.contextMenuLoaderButtonText = contextMenuLoaderButtonText;

        boolean activated = DataProvider.getInstance().isActivated(tone);
        if (!activated) {
            this.incentiveRingtoneButton = incentiveRingtoneButton;
            this.incentiveRingtoneText = incentiveRingtoneText;

            activateToneForAllAction(tone, true);
        }

        activated = DataProvider.getInstance().isActivated(tone);
        if (activated) {
            if (DataProvider.getInstance().isAllCallers(tone)) {
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
            } else {
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_on);
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            }

            popup.showAsDropDown(this.contextMenuLoaderButton, -11 * (this.contextMenuLoaderButton.getWidth() / 3), -10 * (this.contextMenuLoaderButton.getHeight() / 3));
            startCountDownToDismissPopUp();

            layoutMessage.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.GONE);
            layoutIncentive.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.VISIBLE);
            linearLayoutLegends.setVisibility(View.GONE);

            checkIfLegendLayoutIsAvailable();
            setStateButtons(true);
        } else {
            activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
        }
    }

    /**
     * Music-box form. The tone is added to the collected map, which is restarted when absent or
     * when the same id comes again: ids A, B, A give {A, B} and then {A}. This form never shows
     * the popup itself; useToneButtons only switches sections and refreshes the music box.
     */
    public void dealWithIt(ImageView contextMenuLoaderButton, TextView contextMenuLoaderButtonText, Tone tone, boolean isMusicBox, boolean useToneButtons, ViewPagerAdapter.ToneMusicBoxListAdapter toneMusicBoxListAdapter) {
        if (oldToneExtra != null) {
            return;
        }
        this.tone = tone;
        this.contextMenuLoaderButton = contextMenuLoaderButton;
        this.contextMenuLoaderButtonText = contextMenuLoaderButtonText;

        this.toneMusicBoxListAdapter = toneMusicBoxListAdapter;

        if (isMusicBox) {
            if (toneListMusicBox == null || toneListMusicBox.containsKey(tone.getId())) {
                toneListMusicBox = new HashMap<>();
            }
            toneListMusicBox.put(tone.getId(), tone);
        }

        boolean activated = DataProvider.getInstance().isActivated(tone);
        if (!activated) {
            activateToneForAllAction(tone, true);
        }

        activated = DataProvider.getInstance().isActivated(tone);
        if (activated) {
            if (DataProvider.getInstance().isAllCallers(tone)) {
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
            } else {
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_on);
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            }

            if (useToneButtons) {
                layoutMessage.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.GONE);
                layoutIncentive.setVisibility(View.GONE);
                layoutButtons.setVisibility(View.VISIBLE);
                linearLayoutLegends.setVisibility(View.GONE);

                checkIfLegendLayoutIsAvailable();

                if (this.toneMusicBoxListAdapter != null) {
                    ViewPagerAdapter.refreshMusicBox();
                }
            }

            // Buttons are re-enabled whether or not the button section was chosen.
            setStateButtons(true);
        } else {
            activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
            activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);
        }
    }

    /**
     * Stores the anchor and tone, then runs the ringtone menu logic on them.
     */
    public void dealWithRingtone(ImageView contextMenuLoaderButton, TextView contextMenuLoaderButtonText, Tone tone) {
        if (oldToneExtra != null) {
            return;
        }
        this.tone = tone;
        this.contextMenuLoaderButton = contextMenuLoaderButton;
        this.contextMenuLoaderButtonText = contextMenuLoaderButtonText;

        AllowedToDealWithRingtone();
    }

    /**
     * With no ringtones in DataProvider, the tone is toggled straight away without a menu.
     * Otherwise the button menu is shown, with icons for all callers, selected contacts, or both
     * off when the ringtone is not active.
     */
    private void AllowedToDealWithRingtone() {

        if (DataProvider.getInstance().getRingtones().size() == 0) {
            activateRingtoneForAllAction(tone, true);
        } else {
            boolean activated = DataProvider.getInstance().isRingtoneActivated(tone);
            if (activated) {
                if (DataProvider.getInstance().isRingtoneAllCallers(tone)) {
                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                    activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);

                } else {
                    activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_on);
                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
                }

                popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                startCountDownToDismissPopUp();

                linearLayoutLegends.setVisibility(View.GONE);
                layoutMessage.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.GONE);
                layoutIncentive.setVisibility(View.GONE);
                layoutButtons.setVisibility(View.VISIBLE);

                checkIfLegendLayoutIsAvailable();

            } else {
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);
                activateToneForContactBt.setImageResource(R.drawable.rbt_select_contact_off);

                popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                startCountDownToDismissPopUp();

                linearLayoutLegends.setVisibility(View.VISIBLE);
                layoutMessage.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.GONE);
                layoutIncentive.setVisibility(View.GONE);
                layoutButtons.setVisibility(View.VISIBLE);

                // Both branches end with the legend visible, since the button section is visible
                // when this check runs.
                checkIfLegendLayoutIsAvailable();
            }
        }
    }

    /**
     * Toggles the ringtone default. Both paths animate contextMenuLoaderButton, so an entry point
     * must have set it first.
     */
    public void activateRingtoneForAllAction(Tone oldTone, boolean tellUser) {
        popup.dismiss();

        boolean activated = DataProvider.getInstance().isRingtoneActivated(oldTone);
        if (activated) {
            removeRingtoneDefault(tellUser, oldTone);
        } else {
            addRingtonePreDefault(tellUser, oldTone);
        }
    }

    /**
     * Switch-driven toggle with the caller group supplied by the caller; there is no popup,
     * loading dialog or animation, and the result goes to editToneContract.
     */
    public void activateRingtoneSwitchForAllAction(Tone tone, List<Caller> callers) {

        boolean activated = DataProvider.getInstance().isRingtoneActivated(tone);
        if (activated) {
            removeRingtoneBySwitch(tone, callers);
        } else {
            preAddRingtoneBySwitch(tone, callers);
        }
    }

    /**
     * Toggles the contestone default for the tone, chosen by isAllCallersW. The anchor's tag picks
     * the banner or list loading animation, so a non-null anchor is required. The busy marker is
     * set before the request and cleared in each callback.
     */
    public void activateToneForAllAction(Tone tone, boolean tellUser) {
        popup.dismiss();

        if (contextMenuLoaderButton.getTag() != null) {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_BANNER");
        } else {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_LIST");
        }

        oldToneExtra = tone;

        final LoadingDialog lDialog = new LoadingDialog(context);
        if (context != null) {
            lDialog.show();
        }

        boolean activated = DataProvider.getInstance().isAllCallersW(tone);
        if (!activated) {
            ToneController.addToneDefault(context, tone, new HttpListener<ToneBox>() {
                @Override
                public boolean onSuccess(HttpResponse response, ToneBox toneBox) {
                    // On success the icon turns on and the marker clears before any message popup,
                    // so the timer's later call into dealWithIt is not blocked.
                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                    AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                    oldToneExtra = null;

                    if (toneMusicBoxListAdapter != null) {
                        ViewPagerAdapter.refreshMusicBox();
                    }

                    if (contextMenuLoaderButton != null) {
                        // With tellUser, the "active for everyone" message is shown; in its last
                        // 3000 ms the timer swaps it for the button menu.
                        if (tellUser) {
                            popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                            startCountDownToDismissPopUp();
                            tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_active_for_everyone));
                            layoutMessage.setVisibility(View.VISIBLE);
                            linearLayoutLegends.setVisibility(View.GONE);
                            layoutIncentive.setVisibility(View.GONE);
                            layoutPreview.setVisibility(View.GONE);
                            layoutButtons.setVisibility(View.GONE);

                            ToneController.setContestoneIcon(contextMenuLoaderButton.getContext(), contextMenuLoaderButton, contextMenuLoaderButtonText, true);
                        } else {
                            // A silent activation drops the incentive anchor, so no ringtone offer
                            // follows it.
                            incentiveRingtoneButton = null;
                            incentiveRingtoneText = null;
                        }
                    }

                    // The count argument is 0 here, while the contact-to-default flow passes the
                    // number of callers removed.
                    ActivationEvent activationEvent = new ActivationEvent(ContentType.CONTESTONE.nameLower(), true, 0, FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendActivation(context, activationEvent);

                    setStateButtons(true);

                    lDialog.dismiss();

                    return true;
                }

                @Override
                public void onGenericError(HttpResponse response, ToneBox toneBox) {
                    AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                    oldToneExtra = null;

                    if (toneMusicBoxListAdapter != null) {
                        ViewPagerAdapter.refreshMusicBox();
                    }

                    Toast.makeText(context, context.getResources().getText(R.string.toast_generic_error), Toast.LENGTH_LONG).show();
                    setStateButtons(true);

                    lDialog.dismiss();

                    incentiveRingtoneButton = null;
                    incentiveRingtoneText = null;
                }
            });

        } else {

            // The tone is already the default, so this branch removes it and shows the "active for
            // some" message.
            ToneController.removeToneDefault(context, tone, new HttpListener<ToneBox>() {
                @Override
                public boolean onSuccess(HttpResponse response, ToneBox toneBox) {

                    AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);

                    if (contextMenuLoaderButton != null) {
                        if (tellUser) {
                            popup.dismiss();
                            popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                            startCountDownToDismissPopUp();
                            tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_active_for_some));
                            layoutMessage.setVisibility(View.VISIBLE);
                            linearLayoutLegends.setVisibility(View.GONE);
                            layoutIncentive.setVisibility(View.GONE);
                            layoutPreview.setVisibility(View.GONE);
                            layoutButtons.setVisibility(View.GONE);
                        }
                    }

                    if (toneMusicBoxListAdapter != null) {
                        ViewPagerAdapter.refreshMusicBox();
                    }

                    oldToneExtra = null;

                    // Sets the anchor icon to the non-default state.
                    ToneController.setContestoneIcon(contextMenuLoaderButton.getContext(), contextMenuLoaderButton, contextMenuLoaderButtonText, false);

                    ActivationEvent activationEvent = new ActivationEvent(ContentType.CONTESTONE.nameLower(), true, 0, FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendDeactivation(context, activationEvent);

                    setStateButtons(true);

                    lDialog.dismiss();

                    return true;
                }

                @Override
                public void onGenericError(HttpResponse response, ToneBox toneBox) {
                    if (toneMusicBoxListAdapter != null) {
                        ViewPagerAdapter.refreshMusicBox();
                    }

                    Toast.makeText(context, context.getResources().getText(R.string.toast_generic_error), Toast.LENGTH_LONG).show();

                    AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                    oldToneExtra = null;

                    setStateButtons(true);

                    lDialog.dismiss();
                }
            });

            // In this branch the incentive anchor is dropped right after the request is queued,
            // whatever its result.
            incentiveRingtoneButton = null;
            incentiveRingtoneText = null;
        }
    }

    private void registerReceiver() {

        // Either action first dismisses the popup. UPDATE_DEFAULT_RINGTONE_BUTTON unlocks the
        // broadcast path of addRingtoneDefault; the tone-button action navigates to the home
        // fragment, which needs this instance's context to be a MainActivity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                popup.dismiss();
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("UPDATE_DEFAULT_RINGTONE_BUTTON")) {
                        lockPopUpByBroadcast = false;
                    } else if (intent.getAction().equals("br.com.imusca.rbt.TONE_BROADCAST_TONE_BUTTON")) {
                        RbtNavigationManager.getInstance().goToFragment(context, ((MainActivity) GangstaToneActionManager.this.context).getSupportFragmentManager(), MainFragments.HOME.getInstance(), null, R.id.rbt_mainActivity_contentFrag, NavigationManager.FRAG_TRANS_IS_TOP);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_BUTTON");
        intentFilter.addAction("UPDATE_DEFAULT_RINGTONE_BUTTON");
        // Registered with the first inflater's context until renewInstance replaces this instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The context must be an Activity; the chosen contacts come back to that activity under the
     * contestone request code. Buttons are re-enabled at once because this only opens the screen.
     */
    public void activateToneForContactAction(Tone tone) {
        popup.dismiss();

        Intent intent = new Intent(context, CallerListActivity.class);
        intent.putExtra("EXTRA_TONE", tone);
        ((Activity) context).startActivityForResult(intent, ConstantsUtil.REQUEST_CODE_CONTESTONE_CALLER_LIST);

        setStateButtons(true);
    }

    /**
     * Adds the RINGTONE flag and uses the ringtone request code, so the result is handled apart
     * from contestones.
     */
    public void activateRingtoneForContactAction(Tone tone){
        popup.dismiss();

        Intent intent = new Intent(context, CallerListActivity.class);
        intent.putExtra("EXTRA_TONE", tone);
        intent.putExtra("RINGTONE", true);
        ((Activity) context).startActivityForResult(intent, ConstantsUtil.REQUEST_CODE_RINGTONE_CALLER_LIST);

        setStateButtons(true);
    }

    /**
     * Static and requires init to have run; findViewWithTag on this button matches it only when
     * its own tag equals the tone id, and then paints it black.
     */
    public static void setButton(Tone oldTone) {
        View toneView = activateToneForContactBt.findViewWithTag(oldTone.getId());
        if (toneView != null) {
            toneView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Four outcomes: a user not logged in opens registration with the upgrade flag; a freemium
     * user edits freemium tones, and other tones broadcast the register dialog; a ringtone for a
     * user without the Mas subscription opens registration with an upgrade flag; everyone else
     * goes to the edit screen. The popup is dismissed in every case.
     */
    public void editToneAction(Tone tone, String toneType) {
        if (!UserController.getInstance().isLoggedIn()) {
            Intent goToRegisterDialogIntent = new Intent("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
            bundle.putBoolean(toneType, true);
            bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
            goToRegisterDialogIntent.putExtras(bundle);
            MainBottomSheetDialogFragment.startRegisterActivity(context, bundle);
        } else if (UserController.getInstance().isFreemiumSubscription()) {
            if (ToneController.isFreemiumTone(tone)) {
                goToEditFragment(toneType);
            } else {
                Intent goToRegisterDialogIntent = new Intent("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                bundle.putBoolean(toneType, true);
                bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
                goToRegisterDialogIntent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(goToRegisterDialogIntent);
            }
        } else if (toneType.equals("RINGTONE") && !UserController.getInstance().isMasSubscription()) {
                // The upgrade flag is chosen by subscription: contestone subscribers get
                // EXTRA_KEY_UPGRADE_CONTESTONE. The tone type is added as a true flag next to the
                // tone.
                Bundle bundle = new Bundle();
                if (UserController.getInstance().isFreemiumSubscription()) {
                    bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                } else if (UserController.getInstance().isContestoneSubscription()) {
                    bundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", true);
                }
                bundle.putBoolean(toneType, true);
                bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
                MainBottomSheetDialogFragment.startRegisterActivity(contextMenuLoaderButton.getContext(), bundle);
        } else {
            goToEditFragment(toneType);
        }

        popup.dismiss();
    }

    /**
     * Fetches the contacts, sends one delete request covering all of them, and on success updates
     * local state, the icons and analytics. The default box is looked up before the request; after
     * success it is renamed "ringbox" and handed to DataProvider.
     */
    public void removeRingtoneDefault(boolean tellUser, Tone oldTone) {

        final RingtoneBox editToneRequest = RingtoneController.findRingtoneBoxDefault(oldTone);

        final String msisdn = UserController.getInstance().getMsisdn();
        final String idPhonogram = oldTone.getId();

        if (contextMenuLoaderButton.getTag() != null) {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_BANNER");
        } else {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_LIST");
        }

        oldToneExtra = oldTone;

        final LoadingDialog lDialog = new LoadingDialog(context);
        if (context != null) {
            lDialog.show();
        }

        RingtoneController.getContactList(context, new RingtoneController.GetContactsAsync() {
            @Override
            public void onSuccess(List<Caller> callers) {
                Callers myCallerList = new Callers(callers);

                Ringtone ringtoneRequest = new Ringtone();
                ringtoneRequest.setIdPhonogram(idPhonogram);
                ringtoneRequest.setMsisdn(msisdn);
                ringtoneRequest.setCallerGroup(myCallerList);

                RBTClient.getAPIService(context).delRingtones(RBTClient.getHeaders(context), ringtoneRequest).enqueue(new Callback<Ringtone>() {
                    @Override
                    public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {

                        AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);

                        // 412 is treated as an already removed ringtone
                        if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            SendEvents.sendContacts(context, new ContactsEvent(ActionType.DELETE.nameLower(), ContentType.RINGTONE.nameLower()));

                            editToneRequest.setName("ringbox");
                            // Other screens learn of the removal through the tone-updated
                            // broadcast before the local box is changed.
                            GangstaToneActionManager.sendBroadcastToneUpdated(context, oldTone, ToneController.TONE_STATE_REMOVED);
                            DataProvider.getInstance().removeRingtoneFromRingtoneBox(context, oldTone, editToneRequest);
                            RingtoneController.toContact(oldTone, context, msisdn, false);

                            // When no callers remain for the tone after removal, deleteOldRingtone
                            // is called with its id and name.
                            int contactsCount = DataProvider.getInstance().findCallersFromRingtone(oldTone).size();
                            if (contactsCount == 0) {
                                RingtoneController.deleteOldRingtone(context, oldTone.getId(), oldTone.getName());
                            }

                            activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);

                            if (contextMenuLoaderButton != null) {
                                if (tellUser) {
                                    popup.dismiss();
                                    popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                                    startCountDownToDismissPopUp();
                                    tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_active_for_some));
                                    layoutMessage.setVisibility(View.VISIBLE);
                                    linearLayoutLegends.setVisibility(View.GONE);
                                    layoutIncentive.setVisibility(View.GONE);
                                    layoutPreview.setVisibility(View.GONE);
                                    layoutButtons.setVisibility(View.GONE);
                                }
                            }
                            ActivationEvent activationEvent = new ActivationEvent(ContentType.RINGTONE.nameLower(), true, 0, RbtPreferences.getPreference("KEY_FROM_TYPE"), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                            SendEvents.sendDeactivation(context, activationEvent);

                            ToneController.setRingtoneIcon(contextMenuLoaderButton.getContext(), contextMenuLoaderButton, contextMenuLoaderButtonText, false);
                        } else {
                            Util.showToastOnUIThread(context, R.string.toast_generic_error);
                        }

                        // The marker and buttons are released for both successful and failed
                        // responses, while the dialog closes in both callbacks.
                        oldToneExtra = null;
                        setStateButtons(true);

                        lDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Ringtone> call, Throwable t) {
                        oldToneExtra = null;
                        setStateButtons(true);
                        AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                        Toast.makeText(context, R.string.rbt_toast_error_no_network_connection, Toast.LENGTH_LONG).show();
                        lDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Puts the Tone object itself under the extra named ..._TONE_ID, together with the state code,
     * and sends it only within this app's local broadcasts.
     */
    private static void sendBroadcastToneUpdated(Context context, Tone tone, int state) {
        Intent toneIntent = new Intent("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED");
        toneIntent.putExtra("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_TONE_ID", tone);
        toneIntent.putExtra("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_STATE", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toneIntent);
    }

    /**
     * Deletes the ringtone for the given callers without fetching contacts. The contract receives
     * false after success (switch off) and true on an error or failure (switch stays on). Unlike
     * removeRingtoneDefault, a 412 counts as an error here, and no tone-updated broadcast is sent.
     */
    public void removeRingtoneBySwitch(Tone oldTone, List<Caller> callerGroup) {

        final RingtoneBox editToneRequest = RingtoneController.findRingtoneBoxDefault(oldTone);

        final String msisdn = UserController.getInstance().getMsisdn();
        final String idPhonogram = oldTone.getId();

        Ringtone ringtoneRequest = new Ringtone();
        ringtoneRequest.setIdPhonogram(idPhonogram);
        ringtoneRequest.setMsisdn(msisdn);

        oldToneExtra = oldTone;

        Callers myCallerList = new Callers(callerGroup);
        ringtoneRequest.setCallerGroup(myCallerList);

        RBTClient.getAPIService(context).delRingtones(RBTClient.getHeaders(context), ringtoneRequest).enqueue(new Callback<Ringtone>() {
            @Override
            public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {
                if (response.isSuccessful()) {
                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.DELETE.nameLower(), ContentType.RINGTONE.nameLower()));

                    editToneRequest.setName("ringbox");
                    DataProvider.getInstance().removeRingtoneFromRingtoneBox(context, oldTone, editToneRequest);
                    RingtoneController.toContact(oldTone, context, msisdn, false);

                    int contactsCount = DataProvider.getInstance().findCallersFromRingtone(oldTone).size();
                    if (contactsCount == 0) {
                        RingtoneController.deleteOldRingtone(context, oldTone.getId(), oldTone.getName());
                    }

                    ActivationEvent activationEvent = new ActivationEvent(ContentType.RINGTONE.nameLower(), true, 0, FromType.EDIT.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendDeactivation(context, activationEvent);

                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_off);

                    Toast.makeText(context, "Tono desactivado para todos.", Toast.LENGTH_SHORT).show();
                    editToneContract.onRingtoneSwitchClick(false);
                } else {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                    editToneContract.onRingtoneSwitchClick(true);
                }

                oldToneExtra = null;
            }

            @Override
            public void onFailure(Call<Ringtone> call, Throwable t) {
                oldToneExtra = null;
                editToneContract.onRingtoneSwitchClick(true);
                Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
            }
        });
    }

    /**
     * Moves a contestone from specific contacts to the default. A null caller list does nothing;
     * an empty one skips the removals but still adds the default. Each removal is sent with a null
     * listener, so the add request starts without waiting for them.
     */
    private void removeContestoneFromContactsAndAddContestoneDefault() {
        ArrayList<Caller> callerGroup = DataProvider.getInstance().findCallersFromTone(tone);
        if (callerGroup == null) {
            return;
        }

        popup.dismiss();

        if (contextMenuLoaderButton.getTag() != null) {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_BANNER");
        } else {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_LIST");
        }

        oldToneExtra = tone;

        final LoadingDialog lDialog = new LoadingDialog(context);
        if (context != null) {
            lDialog.show();
        }

        for (Caller caller : callerGroup) {
            ToneController.removeCaller(context, tone, caller, null);
        }

        // The deactivation event records how many callers were removed, for example 3 for three
        // contacts.
        ActivationEvent activationEvent = new ActivationEvent(ContentType.CONTESTONE.nameLower(), false, callerGroup.size(), FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
        SendEvents.sendDeactivation(context, activationEvent);

        ToneController.addToneDefault(context, tone, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse response, ToneBox toneBox) {
                activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                oldToneExtra = null;

                if (toneMusicBoxListAdapter != null) {
                    ViewPagerAdapter.refreshMusicBox();
                }

                // Unlike activateToneForAllAction, success here always shows the "active for
                // everyone" message, which the timer later swaps for the button menu.
                popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                startCountDownToDismissPopUp();
                tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_active_for_everyone));
                layoutMessage.setVisibility(View.VISIBLE);
                linearLayoutLegends.setVisibility(View.GONE);
                layoutIncentive.setVisibility(View.GONE);
                layoutPreview.setVisibility(View.GONE);
                layoutButtons.setVisibility(View.GONE);

                ToneController.setContestoneIcon(contextMenuLoaderButton.getContext(), contextMenuLoaderButton, contextMenuLoaderButtonText, true);

                ActivationEvent activationEvent = new ActivationEvent(ContentType.CONTESTONE.nameLower(), true, 0, FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                SendEvents.sendActivation(context, activationEvent);

                setStateButtons(true);

                lDialog.dismiss();

                return true;
            }

            @Override
            public void onGenericError(HttpResponse response, ToneBox toneBox) {
                AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                oldToneExtra = null;

                if (toneMusicBoxListAdapter != null) {
                    ViewPagerAdapter.refreshMusicBox();
                }

                Toast.makeText(context, context.getResources().getText(R.string.toast_generic_error), Toast.LENGTH_LONG).show();
                setStateButtons(true);
                lDialog.dismiss();
            }
        });
    }

    /**
     * First step of the ringtone default: starts the animation and marks the tone busy, fetches
     * contacts, stops with a toast when there are none, then calls setToAll. Only after setToAll
     * succeeds is the add request sent.
     */
    private void addRingtonePreDefault(final boolean tellUser, final Tone tone) {

        if (contextMenuLoaderButton.getTag() != null) {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_BANNER");
        } else {
            AnimationUtil.playLoadStartAnimation(contextMenuLoaderButton, "br.com.fenrofen.rbt.utils.TYPE_LIST");
        }

        oldToneExtra = tone;

        final LoadingDialog lDialog = new LoadingDialog(context);
        if (context != null) {
            lDialog.show();
        }

        RingtoneController.getContactList(context, new RingtoneController.GetContactsAsync() {
            @Override
            public void onSuccess(final List<Caller> callerGroup) {

                if (callerGroup.size() == 0) {
                    AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                    oldToneExtra = null;

                    Util.showToastOnUIThread(context, R.string.rbt_tone_edit_caller_no_name);

                    setStateButtons(true);
                    lDialog.dismiss();
                    return;
                }

                RingtoneController.setToAll(context, tone, callerGroup, false, new RingtoneController.DownloadListener() {
                    @Override
                    public void success() {

                        // The loading dialog closes here, before the add request; the button
                        // animation keeps running until that request answers.
                        lDialog.dismiss();

                        addRingtoneDefault(tellUser, tone, callerGroup);
                    }

                    @Override
                    public void failure() {
                        oldToneExtra = null;
                        setStateButtons(true);
                        AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                        lDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the add request for every caller and, on success, stores the renamed default box and
     * turns the all-contacts icon on. Errors from the server or the network show a toast and
     * release the marker and buttons.
     */
    private void addRingtoneDefault(final boolean tellUser, final Tone oldTone, List<Caller> callerGroup) {

        final RingtoneBox editToneRequest = RingtoneController.findRingtoneBoxDefault(oldTone);

        final String msisdn = UserController.getInstance().getMsisdn();
        final String idPhonogram = oldTone.getId();

        Ringtone ringtoneRequest = new Ringtone();
        ringtoneRequest.setIdPhonogram(idPhonogram);
        ringtoneRequest.setMsisdn(msisdn);

        Callers callers = new Callers(callerGroup);
        ringtoneRequest.setCallerGroup(callers);

        // This empty-group check runs before the marker is set, so returning here leaves it
        // untouched.
        if(callerGroup.size() == 0){
            Util.showToastOnUIThread(context, R.string.rbt_tone_edit_caller_no_name);
            return;
        }

        oldToneExtra = oldTone;

        RBTClient.getAPIService(context).addRingtones(RBTClient.getHeaders(context), ringtoneRequest).enqueue(new Callback<Ringtone>() {
            @Override
            public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {

                AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);

                if (response.isSuccessful()) {

                    editToneRequest.setName("ringbox");

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.INCLUDE.nameLower(), ContentType.RINGTONE.nameLower()));

                    DataProvider.getInstance().addRingtoneToRingtoneBox(context, editToneRequest);

                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);

                    if (contextMenuLoaderButton != null) {
                        if (tellUser) {
                            // Normally the "active for everyone" message is shown. After an
                            // UPDATE_DEFAULT_RINGTONE_BUTTON broadcast, a TONE_ADDED broadcast is
                            // sent instead, so another screen can react.
                            if (lockPopUpByBroadcast) {
                                popup.showAsDropDown(contextMenuLoaderButton, -11 * (contextMenuLoaderButton.getWidth() / 3), -10 * (contextMenuLoaderButton.getHeight() / 3));
                                startCountDownToDismissPopUp();
                                tvMessage.setText(tvMessage.getResources().getString(R.string.popUp_active_for_everyone));
                                layoutMessage.setVisibility(View.VISIBLE);
                                linearLayoutLegends.setVisibility(View.GONE);
                                layoutIncentive.setVisibility(View.GONE);
                                layoutPreview.setVisibility(View.GONE);
                                layoutButtons.setVisibility(View.GONE);

                                ToneController.setRingtoneIcon(contextMenuLoaderButton.getContext(), contextMenuLoaderButton, contextMenuLoaderButtonText, true);
                            } else {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED"));
                            }
                        }
                    }

                    ActivationEvent activationEvent = new ActivationEvent(ContentType.RINGTONE.nameLower(), true, 0, RbtPreferences.getPreference("KEY_FROM_TYPE"), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendActivation(context, activationEvent);

                } else {
                    Util.showToast(context, R.string.rbt_toast_error_no_network_connection);
                }

                oldToneExtra = null;
                setStateButtons(true);
            }

            @Override
            public void onFailure(Call<Ringtone> call, Throwable t) {
                oldToneExtra = null;
                setStateButtons(true);
                AnimationUtil.playLoadStopAnimation(contextMenuLoaderButton);
                Util.showToast(context, R.string.toast_generic_error);
            }
        });
    }


    /**
     * Switch version of addRingtonePreDefault with the caller group supplied. An empty group
     * clears the marker and reports false straight away; a failed setToAll also reports false.
     */
    private void preAddRingtoneBySwitch(final Tone oldTone, final List<Caller> callerGroup) {

        final String msisdn = UserController.getInstance().getMsisdn();
        final String idPhonogram = oldTone.getId();

        Ringtone ringtoneRequest = new Ringtone();
        ringtoneRequest.setIdPhonogram(idPhonogram);
        ringtoneRequest.setMsisdn(msisdn);

        oldToneExtra = oldTone;

        Callers callers = new Callers(callerGroup);
        ringtoneRequest.setCallerGroup(callers);

        if(callerGroup.size() == 0){
            Util.showToastOnUIThread(context, R.string.rbt_tone_edit_caller_no_name);
            oldToneExtra = null;
            editToneContract.onRingtoneSwitchClick(false);
            return;
        }

        RingtoneController.setToAll(context, oldTone, callerGroup, false, new RingtoneController.DownloadListener() {
            @Override
            public void success() {
                addRingtoneBySwitch(oldTone, callerGroup);
            }

            @Override
            public void failure() {
                oldToneExtra = null;
                editToneContract.onRingtoneSwitchClick(false);
            }
        });

    }

    /**
     * Sends the add request for the given callers and reports true to the contract on success, or
     * false on an error or failure. The marker is cleared in each callback.
     */
    private void addRingtoneBySwitch(Tone oldTone, List<Caller> callerGroup) {

        final RingtoneBox editToneRequest = RingtoneController.findRingtoneBoxDefault(oldTone);

        final String msisdn = UserController.getInstance().getMsisdn();
        final String idPhonogram = oldTone.getId();

        Ringtone ringtoneRequest = new Ringtone();
        ringtoneRequest.setIdPhonogram(idPhonogram);
        ringtoneRequest.setMsisdn(msisdn);

        Callers callers = new Callers(callerGroup);
        ringtoneRequest.setCallerGroup(callers);

        if(callerGroup.size() == 0){
            Util.showToastOnUIThread(context, R.string.rbt_tone_edit_caller_no_name);
            return;
        }

        RBTClient.getAPIService(context).addRingtones(RBTClient.getHeaders(context), ringtoneRequest).enqueue(new Callback<Ringtone>() {
            @Override
            public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {

                if (response.isSuccessful()) {
                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.INCLUDE.nameLower(), ContentType.RINGTONE.nameLower()));

                    editToneRequest.setName("ringbox");
                    DataProvider.getInstance().addRingtoneToRingtoneBox(context, editToneRequest);

                    ActivationEvent activationEvent = new ActivationEvent(ContentType.RINGTONE.nameLower(), true, 0, FromType.EDIT.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendActivation(context, activationEvent);

                    Util.showToast(context, R.string.contestone_tones_activated_to_user_sucesso);

                    activateToneForAllContactsBt.setImageResource(R.drawable.rbt_all_contacts_on);
                    editToneContract.onRingtoneSwitchClick(true);
                } else {
                    Util.showToast(context, R.string.rbt_toast_error_no_network_connection);
                    editToneContract.onRingtoneSwitchClick(false);
                }

                oldToneExtra = null;
            }

            @Override
            public void onFailure(Call<Ringtone> call, Throwable t) {
                oldToneExtra = null;
                editToneContract.onRingtoneSwitchClick(false);
                Toast.makeText(context, R.string.toast_generic_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the anchor from the most recent entry point, which is the incentive button after
     * openIncentiveRingtoneAfterContestoneActivated has run.
     */
    public ImageView getButtonView() {
        return contextMenuLoaderButton;
    }

    public TextView getTextView() {
        return contextMenuLoaderButtonText;
    }

    /**
     * Sends the stored tone field rather than a parameter, with the type as a true flag and a
     * properties value of 0, as a local broadcast that a listener elsewhere turns into navigation.
     */
    private void goToEditFragment(String type) {
        Intent editIntent = new Intent();
        editIntent.setAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT");
        editIntent.putExtra("EXTRA_TONE", tone);
        editIntent.putExtra(type, true);
        editIntent.putExtra("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES", 0);

        LocalBroadcastManager.getInstance(context).sendBroadcast(editIntent);
    }

    /**
     * Counts down POPUP_CLOSE_TIMER, checking every POPUP_VERIFY_INTERVAL. A popup closed by other
     * means stops the timer; in the last 3000 ms a result message either reopens the menu or just
     * closes. When the countdown ends with the popup still open, it is closed, and the incentive
     * offer follows if its anchor is set.
     */
    private void startCountDownToDismissPopUp() {
        timer = new CountDownTimer(ConstantsUtil.POPUP_CLOSE_TIMER, ConstantsUtil.POPUP_VERIFY_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The popup was closed elsewhere, for example by an outside tap, so the gate is
                // reopened and ticking stops.
                if (!popup.isShowing()) {
                    this.cancel();
                    canShowPreview = true;
                } else if (millisUntilFinished < 3000) {
                    if (layoutMessage.getVisibility() == View.VISIBLE) {
                        // The message is matched by comparing trimmed text with the string
                        // resource, so it must equal the resource exactly.
                        if (tvMessage.getText().toString().trim().equals(context.getResources().getString(R.string.popUp_active_for_everyone))) {
                            this.cancel();
                            popup.dismiss();
                            canShowPreview = true;
                            // The menu is reopened for the same anchor through dealWithIt or
                            // dealWithRingtone, chosen by the label text; both return early if
                            // another request is pending.
                            if (contextMenuLoaderButton != null) {
                                if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_contestone))) {
                                    dealWithIt(contextMenuLoaderButton, contextMenuLoaderButtonText, tone);
                                } else if (contextMenuLoaderButtonText.getText().toString().contentEquals(context.getResources().getString(R.string.context_menu_text_ringtone))) {
                                    dealWithRingtone(contextMenuLoaderButton, contextMenuLoaderButtonText, tone);
                                }
                            }
                        } else if (tvMessage.getText().toString().trim().equals(context.getResources().getString(R.string.popUp_active_for_some))) {
                            this.cancel();
                            popup.dismiss();
                            canShowPreview = true;
                        }
                    }
                    // Nested inside the 3000 ms branch, so the fade starts only once fewer than
                    // both 3000 ms and POP_UP_HIDE_LEGEND remain.
                    if (millisUntilFinished < ConstantsUtil.POP_UP_HIDE_LEGEND && linearLayoutLegends.getVisibility() == View.VISIBLE && !isFadingOut) {
                        linearLayoutLegends.animate().alpha(0f).setDuration(200);
                        isFadingOut = true;
                    }
                }
            }

            @Override
            public void onFinish() {
                // canShowPreview is reopened before openIncentiveRingtoneAfterContestoneActivated
                // runs, since that method checks it.
                if (popup.isShowing()) {
                    canShowPreview = true;
                    popup.dismiss();
                    if (incentiveRingtoneButton != null && incentiveRingtoneText != null && tone != null) {
                        openIncentiveRingtoneAfterContestoneActivated();
                    }
                }
            }
        }.start();
    }

    /**
     * Dismissing fires the dismiss listener, which reopens the gate and cancels the timer; then
     * onFinish runs directly against a popup that is no longer showing.
     */
    public void forceDismiss() {
        if (popup != null) {
            popup.dismiss();
            if (timer != null) {
                timer.cancel();
                timer.onFinish();
            }
        }
    }
}
