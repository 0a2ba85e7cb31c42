/*
 * Sends app analytics through Huawei HiAnalytics. Each send method copies values from an event
 * holder in the event package, or from its own arguments, into a Bundle under fixed keys. It then
 * logs the Bundle at debug level and passes it to one shared HiAnalyticsInstance under a fixed
 * event name. Every send method does nothing when the Context is null, but event objects are read
 * without a null check, so callers must pass a real one. getDefaultTracker creates the tracker on
 * first use, so no setup call is needed before sending.
 */
package br.com.fenrofen.rbt.data.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.fenrofen.rbt.data.analytics.event.ActivationEvent;
import br.com.fenrofen.rbt.data.analytics.event.CancelSubscriptionEvent;
import br.com.fenrofen.rbt.data.analytics.event.Categories;
import br.com.fenrofen.rbt.data.analytics.event.ContactsEvent;
import br.com.fenrofen.rbt.data.analytics.event.PlayPreview;
import br.com.fenrofen.rbt.data.analytics.event.ProfileEvent;
import br.com.fenrofen.rbt.data.analytics.event.ShareEvent;
import br.com.fenrofen.rbt.data.analytics.event.SubscriptionEvent;
import br.com.fenrofen.rbt.data.analytics.event.Tutorial;
import br.com.fenrofen.rbt.data.analytics.event.UserInfo;
import br.com.fenrofen.rbt.data.analytics.event.ValidateFile;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

public class SendEvents {

    /**
     * Log tag for every debug line below, so all outgoing payloads can be filtered by one tag.
     */
    private static final String TAG = "HuaweiAnalytics";

    /**
     * Fixed category/action pairs for sendEvent's "select_content" event; all three share the
     * category "error" and differ only in the action that names the source.
     */
    public enum Events {
        ERROR_PROVIDER("error", "huawei"),
        ERROR_SERVER("error", "rbtserver"),
        EXCEPTION_ERROR("error", "androidclient");

        /**
         * These fields are public and not final, and sendEvent writes to them. Enum constants are
         * single shared objects, so any change is seen by every later caller.
         */
        public String category;
        public String action;

        Events(String category, String action) {
            this.category = category;
            this.action = action;
        }
    }

    /**
     * Lazily created tracker shared by all send methods; it is only read or assigned inside the
     * synchronized getDefaultTracker.
     */
    private static HiAnalyticsInstance instance = null;

    /**
     * The class-level lock stops two threads sending their first event at once from each creating
     * and enabling a tracker. The application context is used so the cached instance does not keep
     * the caller's Activity alive. Analytics is enabled only once, when the instance is created.
     */
    synchronized private static HiAnalyticsInstance getDefaultTracker(Context context) {
        if (instance == null) {
            instance = HiAnalytics.getInstance(context.getApplicationContext());
            instance.setAnalyticsEnabled(true);
        }
        return instance;
    }

    public static void sendUserInfo(Context context, final UserInfo userInfo){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("screen", userInfo.getScreen());

            params.putString("connection", userInfo.getConnection());

            params.putString("start", userInfo.getStart());

            // Static lookup rather than a value held by the UserInfo object, so the tier reflects
            // UserController's state at the moment of sending.
            params.putString("subscription", UserInfo.getSubscription());

            params.putString("system", userInfo.getSystem());

            params.putString("country", userInfo.getCountry());

            params.putString("city", userInfo.getCity());

            Log.d(TAG, "sendUserInfo: " + params.toString());

            getDefaultTracker(context).onEvent("user_info", params);
        }
    }

    /**
     * Unlike most events here, "all" goes in as a boolean and "count" as an int. Session and
     * catalog have already been defaulted by the ActivationEvent constructor.
     */
    public static void sendActivation(Context context, final ActivationEvent activationEvent){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("type", activationEvent.getType());

            params.putBoolean("all", activationEvent.getAll());

            params.putInt("count", activationEvent.getCount());

            params.putString("from", activationEvent.getFrom());

            params.putString("session", activationEvent.getSession());

            params.putString("catalog", activationEvent.getCatalog());

            Log.d(TAG, "sendActivation: " + params.toString());

            getDefaultTracker(context).onEvent("activation", params);
        }
    }

    /**
     * Same keys and values as sendActivation; only the log label and the event name "deactivation"
     * differ, so keys added to one should be mirrored in the other.
     */
    public static void sendDeactivation(Context context, final ActivationEvent activationEvent){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("type", activationEvent.getType());

            params.putBoolean("all", activationEvent.getAll());

            params.putInt("count", activationEvent.getCount());

            params.putString("from", activationEvent.getFrom());

            params.putString("session", activationEvent.getSession());

            params.putString("catalog", activationEvent.getCatalog());

            Log.d(TAG, "sendDeactivation: " + params.toString());

            getDefaultTracker(context).onEvent("deactivation", params);
        }
    }

    /**
     * The caller's string is stored under "type" exactly as given, with no "null" substitution.
     */
    public static void sendIncentiveRingtone(Context context, String incentiveRingtone) {
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("type", incentiveRingtone);

            Log.d(TAG, "sendIncentiveRingtone: " + params.toString());

            getDefaultTracker(context).onEvent("incentivo_ringtone", params);
        }
    }

    /**
     * Uses the same event name as sendIncentiveRingtone but the key "action" instead of "type", so
     * the two are told apart by which key is present.
     */
    public static void sendIncentiveUpselling(Context context, String upselling){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("action", upselling);

            Log.d(TAG, "sendIncentiveUpselling: " + params.toString());

            getDefaultTracker(context).onEvent("incentivo_ringtone", params);
        }
    }

    public static void sendTutorial(Context context, Tutorial tutorial){
        if (null != context) {
            final Bundle params = new Bundle();
            // Tutorial.getSkip always returns "true", so this event always reports a skip.
            params.putString("skip", tutorial.getSkip());

            params.putString("pages", tutorial.getPages());

            Log.d(TAG, "sendTutorial: " + params.toString());

            getDefaultTracker(context).onEvent("tutorial", params);
        }
    }

    public static void sendValidateFile(Context context, final ValidateFile event) {
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("androidVersion", event.getAndroidVersion());

            params.putString("deviceModel", event.getDeviceModel());

            // isSuccess returns text: "true" or "false" from the constructor, or whatever
            // setSuccess stored.
            params.putString("success", event.isSuccess());

            params.putString("error", event.getError());

            // Joins the four values with " - ". For example, model "Maker M1", SDK 30, success
            // false and error "timeout" give "Maker M1 - 30 - false - timeout". With no error,
            // getError returns "", so the text ends in " - ".
            params.putString("$result", event.getDeviceModel() + " - " + event.getAndroidVersion() + 
                    " - " + event.isSuccess() + " - " + event.getError());

            Log.d(TAG, "sendValidateFile: " + params.toString());

            getDefaultTracker(context).onEvent("validate_file", params);
        }
    }

    public static void sendCategories(Context context, Categories categories) {
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("skip", categories.getSkip());

            Log.d(TAG, "sendCategories: " + params.toString());

            getDefaultTracker(context).onEvent("categories", params);
        }
    }

    /**
     * Sends a generic error or content event. The enum's category goes under "category" and its
     * action under "view_item"; content is passed unchanged. For example, ERROR_SERVER yields
     * category "error" and view_item "rbtserver".
     */
    public static void sendEvent(Context context, Events events, String content) {
        if (null != context) {
            // A null category or action becomes "" and a non-empty value is kept. The result is
            // written back into the enum constant itself, not into a local copy.
            events.category = events.category != null && !events.category.equals("") ?
                    events.category : "";
            events.action = events.action != null && !events.action.equals("") ?
                    events.action : "";

            final Bundle params = new Bundle();
            params.putString("category", events.category);
            params.putString("view_item", events.action);
            params.putString("content", content);

            Log.d(TAG, "sendEvent: " + params.toString());

            getDefaultTracker(context).onEvent("select_content", params);
        }
    }

    /**
     * Both values are computed during this call: the connection from the event's Activity and the
     * type from the current subscription tier.
     */
    public static void sendCancelSubscription(Context context, final CancelSubscriptionEvent cancelSubscriptionEvent){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("type", cancelSubscriptionEvent.getType());

            params.putString("connection", cancelSubscriptionEvent.getConnection());

            Log.d(TAG, "sendCancelSubscription: " + params.toString());

            getDefaultTracker(context).onEvent("cancel_subscription", params);
        }
    }

    /**
     * PlayPreview has no fields; its getters read the stored preferences here, so the values are
     * whatever is saved when this event is sent.
     */
    public static void sendPlayPreview(Context context, PlayPreview playPreview){
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("category", playPreview.getCategory());
            params.putString("screen", playPreview.getScreen());

            Log.d(TAG, "sendPlayPreview: " + params.toString());

            getDefaultTracker(context).onEvent("play_preview", params);
        }
    }

    public static void sendShareTone(Context context, final ShareEvent shareEvent) {
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("type", shareEvent.getType());

            params.putString("music", shareEvent.getMusic());

            Log.d(TAG, "sendShareTone: " + params.toString());

            getDefaultTracker(context).onEvent("share", params);
        }
    }

    /**
     * All four values are already non-null text. The subscription was captured when the ViewEvent
     * was built, not when it is sent.
     */
    public static void sendView(Context context, ViewEvent viewEvent) {
        if (null != context) {
            final Bundle params = new Bundle();
            params.putString("subscription", viewEvent.getSubscription());

            params.putString("from", viewEvent.getFrom());

            params.putString("position", viewEvent.getPosition());

            params.putString("song_name", viewEvent.getSongName());

            Log.d(TAG, "sendView: " + params.toString());

            getDefaultTracker(context).onEvent("view", params);
        }
    }

    public static void sendProfile(Context context, ProfileEvent profileEvent){
        if (null != context) {
            final Bundle params = new Bundle();
            // The subscription was captured when the ProfileEvent was constructed. The three
            // boolean flags arrive as "true"/"false" text.
            params.putString("subscription", profileEvent.getSubscription());

            params.putString("photo_upload", profileEvent.getPhoto_upload());

            params.putString("name", profileEvent.getName());

            params.putString("title", profileEvent.getTitle());

            params.putString("exit", profileEvent.getExit());

            Log.d(TAG, "sendProfile: " + params.toString());

            getDefaultTracker(context).onEvent("profile", params);
        }
    }

    /**
     * Only one key is set: the search text goes under "found" or under "not_found" depending on
     * isFound, and the other key is absent from the event.
     */
    public static void sendSearch(Context context, boolean isFound, String search){
        if (null != context) {
            final Bundle params = new Bundle();
            if (isFound) {
                params.putString("found", search);
            } else {
                params.putString("not_found", search);
            }

            Log.d(TAG, "sendSearch: " + params.toString());

            getDefaultTracker(context).onEvent("search", params);
        }
    }

    public static void sendContacts(Context context, ContactsEvent contactsEvent) {
        if (null != context) {
            final Bundle params = new Bundle();
            // ContactsEvent.getType has no "null" substitution, so a null type is stored as null
            // in the Bundle.
            params.putString("type", contactsEvent.getType());

            params.putString("screen", contactsEvent.getScreen());

            Log.d(TAG, "sendContacts: " + params.toString());

            getDefaultTracker(context).onEvent("contacts", params);
        }
    }

    public static void sendSubscription(Context context, SubscriptionEvent subscriptionEvent) {
        if (null != context) {
            final Bundle params = new Bundle();
            // The type comes from the current tier via UserInfo.getSubscription at send time, not
            // from the SubscriptionEvent.
            params.putString("type", UserInfo.getSubscription());

            params.putString("connection", subscriptionEvent.getConnection());

            params.putString("user", subscriptionEvent.getUser());

            params.putString("screen", subscriptionEvent.getScreen());

            params.putString("category", subscriptionEvent.getCategory());

            params.putString("audio", subscriptionEvent.getAudio());

            params.putString("finish", subscriptionEvent.getFinish());

            Log.d(TAG, "sendSubscription: " + params.toString());

            getDefaultTracker(context).onEvent("subscription", params);
        }
    }
}
