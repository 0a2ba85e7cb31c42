/*
 * Static helpers that drive ringtone ("tone") assignment for the logged-in user. They cover the
 * default tone box and per-caller personal boxes, plus icon styling, freemium lookup and sharing.
 * Each add/remove method builds a one-tone ToneBox request and hands a listener to
 * ServiceRequests. On success it updates DataProvider's cache, fires analytics and notifies the
 * caller and local broadcast receivers. Caller operations also start a MyTimer that keeps
 * broadcasting an in-progress state until the response path cancels it. The freemium lists are
 * shared static state that setFreemiumTones must fill before isFreemiumTone can ever return true.
 */
package br.com.fenrofen.rbt.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ContactsEvent;
import br.com.fenrofen.rbt.data.analytics.event.ShareEvent;
import br.com.fenrofen.rbt.data.analytics.type.ActionType;
import br.com.fenrofen.rbt.data.analytics.type.ContentType;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.network.ServiceRequests;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.utils.Util;
import com.fenrofen.lib.utils.StringsUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ToneController {

    public static final int MAX_FREMIUM_TONES = 5;
    public static final String BROADCAST_FREMIUM_TONES_LIMIT_REACHED = "br.com.imusca.rbt.BROADCAST_FREMIUM_TONES_LIMIT_REACHED";

    /**
     * Local broadcast action names. Receivers must register for the string values, not the
     * constant names: TONE_BROADCAST_TONE_LIST_UPDATED carries a value ending in TONE_ADDED.
     */
    public static final String TONE_BROADCAST_TONE_UPDATED = "br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED";
    public static final String TONE_BROADCAST_TONE_BUTTON = "br.com.imusca.rbt.TONE_BROADCAST_TONE_BUTTON";
    public static final String TONE_BROADCAST_STOP_ALL = "br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL";
    public static final String TONE_BROADCAST_TONE_LIST_UPDATED = "br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED";
    /**
     * BROADCAST_EXTRA_TONE holds the whole Tone object despite its value ending in TONE_ID; the id
     * string alone travels under BROADCAST_EXTRA_TONE_ID.
     */
    public static final String BROADCAST_EXTRA_TONE = "br.com.imusca.rbt.TONE_BROADCAST_EXTRA_TONE_ID";
    public static final String BROADCAST_EXTRA_STATE = "br.com.imusca.rbt.TONE_BROADCAST_EXTRA_STATE";
    private static final String BROADCAST_EXTRA_CALLER = "br.com.imusca.rbt.TONE_BROADCAST_EXTRA_CALLER_ID";
    private static final String BROADCAST_EXTRA_TONE_ID = "br.com.imusca.rbt.BROADCAST_EXTRA_TONE_ID";

    /**
     * State codes 0 to 7 are all distinct. sendBroadcastToneUpdated puts exactly one of them in
     * BROADCAST_EXTRA_STATE, so receivers can tell in-progress, done and error for both tone and
     * caller operations.
     */
    public static int TONE_STATE_REMOVED = 5;
    public static int TONE_STATE_ADDED = 6;
    private static int CALLER_STATE_ADDING = 1;
    public static int CALLER_STATE_ADDED = 2;
    private static int CALLER_STATE_ADDING_ERROR = 3;
    public static int CALLER_STATE_REMOVED = 4;
    private static int CALLER_STATE_REMOVING = 0;
    private static int CALLER_STATE_REMOVED_ERROR = 7;

    /**
     * Provider error codes, compared as strings against getProviderErrorCode() in addCaller's
     * error path; the last two share one toast.
     */
    private static final String CALLERS_LIMIT_ACHIEVED = "303015";
    private static final String CALLER_SUBSCRIBER_DOWNLOAD_DAILY_LIMIT = "303120";
    private static final String CALLERS_INCORRECT_PARAM_FORMAT = "200002";
    private static final String CALLER_SYSTEM_CAPACITY_EXCEEDS_LIMIT = "309001";

    /**
     * Compared against getError(), not the provider code, and checked before any provider code.
     */
    private static final String INVALID_MSISDN = "INVALID_MSISDN";

    /**
     * Start empty so isFreemiumTone returns false until setFreemiumTones replaces both lists
     * wholesale.
     */
    private static List<Tone> freemiumTones = new ArrayList<>();
    private static List<Tone> freemiumHighlights = new ArrayList<>();

    /**
     * With play true the "on" icon and selected colour are used. Otherwise a non-null tag on the
     * ImageView marks a white background and picks the white "off" variant; no tag picks the gray
     * one.
     */
    public static void setRingtoneIcon(Context context, ImageView imgViewRingtoneIcon, TextView txtViewRingtone, boolean play) {
        if (play) {
            // RINGTONE ON
            imgViewRingtoneIcon.setImageResource(R.drawable.rbt_ringtone_on);
            txtViewRingtone.setTextColor(ContextCompat.getColor(context, R.color.contestone_button_selected));

        } else {
            // RINGTONE OFF
            if (imgViewRingtoneIcon.getTag() != null) {
                // WIITE BACKGROUND
                imgViewRingtoneIcon.setImageResource(R.drawable.rbt_icon_ringtone_branco_off);
                txtViewRingtone.setTextColor(ContextCompat.getColor(context, R.color.contestone_default_stroke_color));
            } else {
                // GRAY BACKGROUND
                imgViewRingtoneIcon.setImageResource(R.drawable.rbt_ringtone_off);
                txtViewRingtone.setTextColor(ContextCompat.getColor(context, R.color.contestone_default_color));
            }
        }
    }

    /**
     * Same scheme as setRingtoneIcon: selected wins, otherwise a null tag means a gray background
     * and any tag means a white one.
     */
    public static void setContestoneIcon(Context context, ImageView imgViewContestoneIcon, TextView txtViewContestone,
                                         boolean itemSelected) {
        if (itemSelected) {
            // CALLERS ON
            imgViewContestoneIcon.setImageResource(R.drawable.rbt_icon_contestone_on);
            txtViewContestone.setTextColor(ContextCompat.getColor(context, R.color.contestone_button_selected));

        } else {
            // CALLERS OFF
            if (imgViewContestoneIcon.getTag() == null) {
                // GRAY BACKGROUND
                imgViewContestoneIcon.setImageResource(R.drawable.rbt_icon_contestone_off);
                txtViewContestone.setTextColor(ContextCompat.getColor(context, R.color.contestone_default_color));

            } else {
                // WHITE BACKGROUND
                imgViewContestoneIcon.setImageResource(R.drawable.rbt_icon_contestone_branco_off);
                txtViewContestone.setTextColor(ContextCompat.getColor(context, R.color.contestone_default_stroke_color));
            }
        }
    }

    /**
     * Null or empty input is stored as a fresh empty list, so DataProvider never receives null.
     * The list-updated broadcast is sent in every case, including when the list is empty.
     */
    static void setToneBoxes(Context context, ArrayList<ToneBox> toneBoxes) {
        if (toneBoxes != null && toneBoxes.size() != 0) {
            DataProvider.getInstance().setToneBoxes(context, toneBoxes);
        } else {
            DataProvider.getInstance().setToneBoxes(context, new ArrayList<ToneBox>());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TONE_BROADCAST_TONE_LIST_UPDATED));
    }

    /**
     * Result callback for caller operations; onFailure is invoked from the error path before
     * toasts are shown.
     */
    public interface ContactResponse {
        void onSuccess();

        void onFailure();
    }

    /**
     * The timer is created before the request, so an ADDING broadcast goes out at once and repeats
     * each minute. Every listener path below cancels it. The request targets the caller's personal
     * box and holds only this tone.
     */
    public static void addCaller(final Context context, final Tone tone, final Caller caller, final ContactResponse contact) {
        final ToneBox editToneRequest = findToneBox(caller, tone);
        final MyTimer timer = createTimer(context, tone, caller, true);

        ServiceRequests.postAddTone(context, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, ToneBox editToneResponse) {
                // When the user is no longer logged in, this cancels the timer and returns false
                // without calling contact or storing the result.
                if (!UserController.getInstance().isLoggedIn()) {
                    timer.cancel();
                    return false;
                }

                // A non-200 status or an empty body is routed through onGenericError, so it gets
                // the same toasts, failure callback and ADDING_ERROR broadcast as a transport
                // failure.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK && editToneResponse != null) {

                    // Para evitar que a imagem do album fique invalida, verificamos se na resposta
                    // nao ocorreu esse caso. E caso isso ocorra, atualizamos a imagem.
                    if (editToneResponse.getTones() != null && editToneResponse.getTones().get(0) != null) {
                        if (editToneResponse.getTones().get(0).getAlbumImages() == null ||
                                (editToneResponse.getTones().get(0).getAlbumImages() != null && editToneResponse.getTones().get(0).getAlbumImages().getHD() == null)) {

                            // findToneBox always sets a one-element tone list, so the request's
                            // get(0) is the tone passed in; its album images stand in when the
                            // response lacks them or lacks the HD image.
                            editToneResponse.getTones().get(0).setAlbumImages(editToneRequest.getTones().get(0).getAlbumImages());

                        }
                    }

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.INCLUDE.nameLower(), ContentType.CONTESTONE.nameLower()));

                    // Setting the caller before storing ties the cached box to the same caller the
                    // request was made for.
                    editToneResponse.setCaller(caller);
                    DataProvider.getInstance().addToneToToneBox(context, editToneResponse);

                    if (contact != null)
                        contact.onSuccess();
                    // Cancelling here stops the periodic ADDING broadcasts now that the tone is
                    // stored.
                    timer.cancel();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_CONTACT_LIST"));
                    return true;
                } else {
                    onGenericError(httpResponse, editToneResponse);
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, ToneBox editToneResponse) {
                // Order of work: notify failure, stop the timer, pick one toast, then broadcast
                // ADDING_ERROR so listeners leave the in-progress state. The toast checks run in
                // order: INVALID_MSISDN error first, then each provider code, then network versus
                // generic.
                if (contact != null)
                    contact.onFailure();
                timer.cancel();

                if (editToneResponse != null && editToneResponse.getError() != null && editToneResponse.getError().compareTo(INVALID_MSISDN) == 0) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_callers_invalid_msisdn, Toast.LENGTH_LONG);
                } else if (editToneResponse != null && editToneResponse.getProviderErrorCode() != null
                        && editToneResponse.getProviderErrorCode().equals(CALLERS_LIMIT_ACHIEVED)) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_callers_limit_achieved, Toast.LENGTH_LONG);
                } else if (editToneResponse != null && editToneResponse.getProviderErrorCode() != null
                        && editToneResponse.getProviderErrorCode().equals(CALLERS_INCORRECT_PARAM_FORMAT)) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_callers_incorrect_param_format, Toast.LENGTH_LONG);
                } else if (editToneResponse != null && editToneResponse.getProviderErrorCode() != null
                        && (editToneResponse.getProviderErrorCode().equals(CALLER_SYSTEM_CAPACITY_EXCEEDS_LIMIT)
                        || editToneResponse.getProviderErrorCode().equals(CALLER_SUBSCRIBER_DOWNLOAD_DAILY_LIMIT))) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_callers_system_capacity, Toast.LENGTH_LONG);
                } else {
                    // A null httpResponse falls through to the generic add-tone toast rather than
                    // the network toast.
                    if (httpResponse != null && !httpResponse.isConnectToNetwork()) {
                        Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                    } else {
                        Util.showToastOnUIThread(context, R.string.rbt_toast_error_add_tone);
                    }
                }
                sendBroadcastToneUpdated(context, tone, caller, CALLER_STATE_ADDING_ERROR);
            }
        }, editToneRequest);

    }

    /**
     * Forces the DEFAULT box type and the current user's msisdn, and replaces whatever tones the
     * box held with the given list.
     */
    private static void enrichToneBox(ToneBox editToneRequest, ArrayList<Tone> tones) {
        editToneRequest.setToneBoxType(ToneBox.UserToneBoxType.DEFAULT);
        editToneRequest.setMsisdn(UserController.getInstance().getMsisdn());
        editToneRequest.setTones(tones);
    }

    /**
     * Reuses the default box DataProvider finds for this tone, or starts a new one. enrichToneBox
     * then overwrites its tones with a list holding only this tone, so the request names just that
     * tone.
     */
    private static ToneBox findToneBoxDefault(Tone tone) {
        ArrayList<Tone> tones = new ArrayList<>();
        tones.add(tone);

        ToneBox editToneRequest = DataProvider.getInstance().findDefaultToneBox(tone);
        if (editToneRequest == null) {
            editToneRequest = new ToneBox();
            editToneRequest.setToneBoxType(ToneBox.UserToneBoxType.DEFAULT);
        }
        enrichToneBox(editToneRequest, tones);

        return editToneRequest;
    }

    /**
     * Unlike addCaller, this runs no timer and forwards the raw HttpListener callbacks. When the
     * user is logged out, onSuccess returns false without invoking contact at all.
     */
    public static void addToneDefault(final Context context, final Tone tone, final HttpListener<ToneBox> contact) {
        final ToneBox editToneRequest = findToneBoxDefault(tone);

        ServiceRequests.postAddTone(context, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, ToneBox editToneResponse) {
                if (!UserController.getInstance().isLoggedIn()) {
                    return false;
                }

                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK && editToneResponse != null) {

                    // Para evitar que a imagem do album fique invalida, verificamos se na resposta
                    // nao ocorreu esse caso. E caso isso ocorra, atualizamos a imagem.
                    if (editToneResponse.getTones() != null && editToneResponse.getTones().get(0) != null) {
                        if (editToneResponse.getTones().get(0).getAlbumImages() == null ||
                                (editToneResponse.getTones().get(0).getAlbumImages() != null && editToneResponse.getTones().get(0).getAlbumImages().getHD() == null)) {

                            editToneResponse.getTones().get(0).setAlbumImages(editToneRequest.getTones().get(0).getAlbumImages());

                        }
                    }

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.INCLUDE.nameLower(), ContentType.CONTESTONE.nameLower()));

                    DataProvider.getInstance().addToneToToneBox(context, editToneResponse);
                    if (contact != null)
                        contact.onSuccess(httpResponse, editToneResponse);

                    // The broadcast uses the server's first returned tone, not the argument. With
                    // no tones in the response it passes null, and sendBroadcastToneUpdated then
                    // omits the tone extras.
                    Tone responseTone = null;
                    if (editToneResponse.getTones() != null && editToneResponse.getTones().size() > 0) {
                        responseTone = editToneResponse.getTones().get(0);
                    }
                    sendBroadcastToneUpdated(context, responseTone, editToneResponse.getCaller(), TONE_STATE_ADDED);
                    return true;

                } else {
                    onGenericError(httpResponse, editToneResponse);
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, ToneBox editToneResponse) {
                // contact hears about the error before any toast. The 412 SUBSCRIPTION_NOT_ACTIVE
                // case shows its own long toast and returns early, so only the other branches
                // reach the debug log.
                if (contact != null)
                    contact.onGenericError(httpResponse, editToneResponse);

                if (httpResponse.getResponseCode() == 412
                        && editToneResponse != null && editToneResponse.getError() != null
                        && editToneResponse.getError().compareTo("SUBSCRIPTION_NOT_ACTIVE") == 0) {
                    Toast.makeText(context, R.string.rbt_toast_error_tone_subscription_not_activated_yet, Toast.LENGTH_LONG).show();
                    return;
                } else if (!httpResponse.isConnectToNetwork()) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                } else {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_add_tone);
                }
                Log.d("CONTESTONE_ACTIVATE_ALL", "onGenericError - RESPONSE CODE: " + httpResponse.getResponseCode());
            }
        }, editToneRequest);
    }

    /**
     * Removal succeeds on HTTP 200 alone, without requiring a response body. The cache is updated
     * from both the argument tone and the response, then contact is notified and
     * TONE_STATE_REMOVED is broadcast.
     */
    public static void removeToneDefault(final Context context, final Tone tone, final HttpListener<ToneBox> contact) {
        final ToneBox editToneRequest = findToneBoxDefault(tone);

        ServiceRequests.postDeleteTone(context, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, ToneBox editToneResponse) {
                if (!UserController.getInstance().isLoggedIn()) {
                    return false;
                }

                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.DELETE.nameLower(), ContentType.CONTESTONE.nameLower()));

                    DataProvider.getInstance().removeToneFromToneBox(context, tone, editToneResponse);
                    if (contact != null)
                        contact.onSuccess(httpResponse, editToneResponse);

                    // As in addToneDefault, the broadcast tone comes from the response; it is null
                    // when the response lists no tones.
                    Tone responseTone = null;
                    if (editToneResponse.getTones() != null && editToneResponse.getTones().size() > 0) {
                        responseTone = editToneResponse.getTones().get(0);
                    }
                    sendBroadcastToneUpdated(context, responseTone, editToneResponse.getCaller(), TONE_STATE_REMOVED);
                    return true;
                } else {
                    onGenericError(httpResponse, editToneResponse);
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, ToneBox editToneResponse) {
                // The toast comes before the callback here, the reverse of addToneDefault; a null
                // httpResponse gets the generic error toast.
                if (httpResponse != null && !httpResponse.isConnectToNetwork()) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                } else {
                    Util.showToastOnUIThread(context, R.string.toast_generic_error);
                }
                if (contact != null)
                    contact.onGenericError(httpResponse, editToneResponse);
            }
        }, editToneRequest);
    }

    /**
     * Mirrors addCaller with a REMOVING timer and a delete request on the caller's personal box.
     * The cache is updated with the argument tone and caller, not the response.
     */
    public static void removeCaller(final Context context, final Tone tone, final Caller caller, final ContactResponse contact) {
        final ToneBox editToneRequest = findToneBox(caller, tone);
        final MyTimer timer = createTimer(context, tone, caller, false);

        ServiceRequests.postDeleteTone(context, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, ToneBox editToneResponse) {
                if (!UserController.getInstance().isLoggedIn()) {
                    timer.cancel();
                    return false;
                }

                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.DELETE.nameLower(), ContentType.CONTESTONE.nameLower()));

                    editToneResponse.setCaller(caller);
                    DataProvider.getInstance().removeToneFromCaller(context, tone, caller);
                    timer.cancel();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_CONTACT_LIST"));
                    if (contact != null)
                        contact.onSuccess();
                    return true;
                } else {
                    onGenericError(httpResponse, editToneResponse);
                    return false;
                }
            }

            // Failure callback, toast and timer cancel, then REMOVED_ERROR is broadcast so
            // listeners drop the in-progress state.
            @Override
            public void onGenericError(HttpResponse httpResponse, ToneBox editToneResponse) {
                if (contact != null)
                    contact.onFailure();
                if (httpResponse != null && !httpResponse.isConnectToNetwork()) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                } else {
                    Util.showToastOnUIThread(context, R.string.toast_generic_error);
                }
                timer.cancel();
                sendBroadcastToneUpdated(context, tone, caller, CALLER_STATE_REMOVED_ERROR);
            }
        }, editToneRequest);
    }

    /**
     * The returned timer is already running and broadcasting. Every response path must call cancel
     * on it, or the in-progress broadcast repeats once a minute indefinitely.
     */
    private static MyTimer createTimer(final Context context, final Tone tone, final Caller caller, final boolean adding) {
        MyTimer timer = new MyTimer();
        timer.start(context, tone, caller, adding);

        return timer;
    }

    /**
     * Looks up the caller's existing box and keeps its type if found, else starts a PERSONAL one.
     * Caller, msisdn and a one-element tone list are always overwritten.
     */
    private static ToneBox findToneBox(Caller caller, Tone tone) {
        ArrayList<Tone> tones = new ArrayList<>();
        tones.add(tone);

        ToneBox editToneRequest = DataProvider.getInstance().findToneBoxByCaller(caller);
        if (editToneRequest == null) {
            editToneRequest = new ToneBox();
            editToneRequest.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        }
        editToneRequest.setCaller(caller);
        editToneRequest.setMsisdn(UserController.getInstance().getMsisdn());
        editToneRequest.setTones(tones);

        return editToneRequest;
    }

    /**
     * Timer that re-announces an in-progress caller state until cancelled. The flag is set before
     * Timer.cancel, so a tick that starts after cancellation begins skips its broadcast instead of
     * resending a stale in-progress state.
     */
    private static class MyTimer extends Timer {

        private boolean cancel = false;

        @Override
        public void cancel() {
            cancel = true;
            super.cancel();
        }

        public void start(final Context context, final Tone tone, final Caller caller, final boolean adding) {
            // The immediate broadcast lets listeners show progress without waiting. Ticks follow
            // after 1 s and then every 60 s: a 90 s request broadcasts at 0 s, 1 s and 61 s before
            // cancel stops it.
            sendBroadcastToneUpdated(context, tone, caller, adding ? CALLER_STATE_ADDING : CALLER_STATE_REMOVING);

            scheduleAtFixedRate(new TimerTask() {
                @Override
                public synchronized void run() {
                    if (!cancel) {
                        sendBroadcastToneUpdated(context, tone, caller, adding ? CALLER_STATE_ADDING : CALLER_STATE_REMOVING);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(1));
        }
    }

    /**
     * Stores the list references as given. Both must be non-null, because isFreemiumTone iterates
     * both.
     */
    public static void setFreemiumTones(List<Tone> freemiumTones, List<Tone> freemiumHighlights) {
        ToneController.freemiumTones = freemiumTones;
        ToneController.freemiumHighlights = freemiumHighlights;
    }

    /**
     * Matches by id with equals, checking freemiumTones before freemiumHighlights. A null tone is
     * never freemium.
     */
    public static boolean isFreemiumTone(Tone tone) {
        if (tone == null)
            return false;
        for (Tone tn : freemiumTones) {
            if (tn.getId().equals(tone.getId()))
                return true;
        }
        for (Tone tn : freemiumHighlights) {
            if (tn.getId().equals(tone.getId()))
                return true;
        }
        return false;
    }

    /**
     * The tone id is formatted into the share URL resource together with the country string. The
     * plain text is the body, a newline and the URL; the HTML variant wraps the same URL in an
     * anchor. The analytics event is sent right after the chooser is started, whether or not the
     * user picks a target.
     */
    public static void shareTone(Context context, Tone tone) {
        String deeplink = tone.getId();

        String title = StringsUtil.getStringWithValue(context, R.string.rbt_share_message_title, tone.getName(), tone.getArtistName());
        String countryStr = ConfigController.getInstance().getCountryString(context);
        String messageTextPlain = StringsUtil.getStringWithValue(context, R.string.rbt_share_message_body, tone.getName(), tone.getArtistName()) + "\n" +
                StringsUtil.getStringWithValue(context, R.string.rbt_share_url, deeplink, countryStr);
        StringBuilder messageTextHtml = new StringBuilder()
                .append(StringsUtil.getStringWithValue(context, R.string.rbt_share_message_body, tone.getName(), tone.getArtistName()))
                .append("\n").append("<a href=\"")
                .append(StringsUtil.getStringWithValue(context, R.string.rbt_share_url, deeplink, countryStr)).append("\">")
                .append(StringsUtil.getStringWithValue(context, R.string.rbt_share_url, deeplink, countryStr)).append("</a>");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageTextPlain);
        // EXTRA_HTML_TEXT only exists from API 16, so older devices get the plain text alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, messageTextHtml.toString());
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.rbt_share_intent_chooser_title)));

        SendEvents.sendShareTone(context, new ShareEvent(ContentType.TONE.nameLower(), tone.getName()));
    }

    /**
     * The caller and tone extras are added only when non-null, while the state is always present,
     * so receivers must handle either object missing.
     */
    private static void sendBroadcastToneUpdated(Context context, Tone tone, Caller caller, int state) {
        Intent intent = new Intent(TONE_BROADCAST_TONE_UPDATED);
        if (caller != null)
            intent.putExtra(ToneController.BROADCAST_EXTRA_CALLER, caller);
        if (tone != null) {
            intent.putExtra(ToneController.BROADCAST_EXTRA_TONE, tone);
            intent.putExtra(ToneController.BROADCAST_EXTRA_TONE_ID, tone.getId());
        }
        intent.putExtra(ToneController.BROADCAST_EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
