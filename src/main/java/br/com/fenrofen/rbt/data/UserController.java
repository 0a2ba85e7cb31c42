/*
 * Keeps the signed-in user's session as a process-wide singleton: phone number, token, validation
 * code, last parameter version, update flag and plan flags. Each field mirrors an RbtPreferences
 * key, and the setters write the field and its key together, so a new process resumes the session
 * once load has run. The network methods wrap the caller's HttpListener. Login and subscription
 * responses refresh the stored plan flags from the plan brand before or after passing results on,
 * and a status that is not a live plan resets state and sends a local NO_PLAN broadcast. After a
 * freemium subscribe, a Handler-driven runnable polls the subscription status until it settles.
 */
package br.com.fenrofen.rbt.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTRequest;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.service.push.RbtRegistrationIntentService;
import br.com.fenrofen.rbt.ui.splash.SplashActivity;

import com.fenrofen.lib.http.AsyncHttp;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.pushing.PushingController;
import com.fenrofen.lib.ui.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserController {
    /**
     * Used as the log tag by the subscription polling below.
     */
    public static final String TAG = "UserController";

    /**
     * Preference keys. Each field below is restored from its key in the constructor and written
     * back by its setter.
     */
    private static final String KEY_USER_MSISDN = "KEY_USER_MSISDN";
    private static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    private static final String KEY_LAST_UPDATE_VERSION = "KEY_LAST_UPDATE_VERSION";
    private static final String KEY_USER_SHOULD_UPDATE = "KEY_USER_SHOULD_UPDATE";
    private static final String KEY_USER_VALIDATION_CODE = "KEY_USER_VALIDATION_CODE";
    private static final String KEY_IS_FREEMIUM_SUBSCRIPTION = "KEY_IS_FREEMIUM_SUBSCRIPTION";
    private static final String KEY_IS_MAS_SUBSCRIPTION = "KEY_IS_MAS_SUBSCRIPTION";
    private static final String KEY_IS_CONTESTONE_SUBSCRIPTION = "KEY_IS_CONTESTONE_SUBSCRIPTION";
    private static final String KEY_IS_TRIAL_SUBSCRIPTION = "KEY_IS_TRIAL_SUBSCRIPTION";
    private static final String KEY_USER_CAN_READ_SMS = "KEY_USER_CAN_READ_SMS";

    public static final String PLAN_FREMIUM_TAG = "plan_freemium";

    /**
     * In-memory copies of the stored values. A null userToken is what makes isLoggedIn return
     * false.
     */
    private String msisdn;
    private String validationCode;
    private String userToken;
    private long lastUpdateVersion;
    private boolean isFreemiumSubscription;
    private boolean shouldUpdate;
    private boolean isMasSubscription;
    private boolean isContestoneSubscription;
    private boolean isTrialSubscription;

    /**
     * Sent whenever a checked subscription status is neither CREATED nor BEING_CREATED, both by
     * doParamsUpdate and by getUserSubscriptionInfo.
     */
    public static final String LOCAL_BROADCAST_NO_PLAN = "br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_NO_PLAN";
    /**
     * Sent by the polling in checkSubscriptionCompleted once the status reads CREATED.
     */
    public static final String LOCAL_BROADCAST_FREEMIUM_SUBSCRIPTION_COMPLETED = "br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_FREEMIUM_SUBSCRIPTION_COMPLETED";
    public static final String LOCAL_BROADCAST_FREEMIUM_ACTIVATED = "br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_FREEMIUM_ACTIVATED";

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the controller. The polling callbacks therefore run on that thread, so load has to be called
     * on a thread with a looper.
     */
    private Handler handler = new Handler();
    /**
     * Static, so it is shared by all instances: it holds whichever polling runnable ran most
     * recently, so the success callback can queue that same runnable again.
     */
    private static Runnable runnableReference;

    /**
     * No field caches this flag; it is read from and written to storage each time.
     */
    public void setCanReadSMS(boolean canReadSMS) {
        RbtPreferences.savePreference(KEY_USER_CAN_READ_SMS, canReadSMS);
    }

    /**
     * Defaults to true when the flag has never been saved.
     */
    public boolean canReadSMS() {
        return RbtPreferences.getPreferenceBoolean(KEY_USER_CAN_READ_SMS, true);
    }

    /**
     * The server's status strings are compared against these constant names exactly, including
     * case, through compareTo.
     */
    public enum SubscriptionStatus {
        NOT_CREATED,
        BEFORE_CREATING,
        CREATED,
        BEFORE_DELETING,
        DELETED,
        SUSPENDED,
        BEING_CREATED,
        BEING_DELETED,
        BLACKLISTED_DUE_TO_ARREARS
    }

    /**
     * Stays null until load runs, so getInstance returns null before then.
     */
    private static UserController instance;

    /**
     * Restores every persisted value, including the trial flag, so a restarted process sees the
     * same session state.
     */
    private UserController(Context context) {
        msisdn = RbtPreferences.getPreference(KEY_USER_MSISDN);
        userToken = RbtPreferences.getPreference(KEY_USER_TOKEN);
        lastUpdateVersion = RbtPreferences.getPreferenceLong(KEY_LAST_UPDATE_VERSION);
        shouldUpdate = RbtPreferences.getPreferenceBoolean(KEY_USER_SHOULD_UPDATE, false);
        validationCode = RbtPreferences.getPreference(KEY_USER_VALIDATION_CODE);
        isFreemiumSubscription = RbtPreferences.getPreferenceBoolean(KEY_IS_FREEMIUM_SUBSCRIPTION, false);
        isMasSubscription = RbtPreferences.getPreferenceBoolean(KEY_IS_MAS_SUBSCRIPTION, false);
        isContestoneSubscription = RbtPreferences.getPreferenceBoolean(KEY_IS_CONTESTONE_SUBSCRIPTION, false);
        isTrialSubscription = RbtPreferences.getPreferenceBoolean(KEY_IS_TRIAL_SUBSCRIPTION, false);
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
        RbtPreferences.savePreference(KEY_USER_VALIDATION_CODE, validationCode);
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        RbtPreferences.savePreference(KEY_USER_MSISDN, msisdn);
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        RbtPreferences.savePreference(KEY_USER_TOKEN, userToken);
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
        RbtPreferences.savePreference(KEY_USER_SHOULD_UPDATE, shouldUpdate);
    }

    /**
     * Returns false at once when logged out. When both background flags are set, a version gap
     * above one forces an update; a gap of one or less just adopts the new version. For example,
     * with last 5: local 6 stores 6, while local 7 sets shouldUpdate. Otherwise any difference,
     * older or newer, forces an update. The method never clears the flag, so a true set earlier
     * stays true until updateParams clears it.
     */
    public boolean shouldUpdateParams(long localRemoteVersion, boolean checkIfHasBeenInTheBackground, boolean shouldUpdateWhenInTheBackground) {
        if (!isLoggedIn()) {
            return false;
        }

        if (checkIfHasBeenInTheBackground && shouldUpdateWhenInTheBackground) {
            if (localRemoteVersion - this.lastUpdateVersion > 1) {
                setShouldUpdate(true);
            } else {
                // Adopting the version means a later check against it no longer counts this step
                // as a gap.
                setLastUpdateVersion(localRemoteVersion);
            }
        } else {
            if (localRemoteVersion != this.lastUpdateVersion) {
                setShouldUpdate(true);
            }
        }

        // Returns the stored flag rather than this call's outcome, so an earlier pending update is
        // still reported.
        return shouldUpdate;
    }

    /**
     * This value is the baseline that shouldUpdateParams compares against; login and updateParams
     * both set it.
     */
    public void setLastUpdateVersion(long lastUpdateVersion) {
        this.lastUpdateVersion = lastUpdateVersion;
        RbtPreferences.savePreference(KEY_LAST_UPDATE_VERSION, lastUpdateVersion);
    }

    public boolean isFreemiumSubscription() {
        return isFreemiumSubscription;
    }

    public void setFreemiumSubscription(boolean isFreemiumSubscription) {
        this.isFreemiumSubscription = isFreemiumSubscription;
        RbtPreferences.savePreference(KEY_IS_FREEMIUM_SUBSCRIPTION, isFreemiumSubscription);
    }

    public void setIsTrialSubscription(boolean isTrialSubscription) {
        this.isTrialSubscription = isTrialSubscription;
        RbtPreferences.savePreference(KEY_IS_TRIAL_SUBSCRIPTION, isTrialSubscription);
    }

    public boolean isTrialSubscription() { return isTrialSubscription; }

    public boolean isMasSubscription() {
        return isMasSubscription;
    }

    public boolean isContestoneSubscription() { return isContestoneSubscription; }

    public void setContestoneSubscription(boolean isContestoneSubscription) {
        this.isContestoneSubscription = isContestoneSubscription;
        RbtPreferences.savePreference(KEY_IS_CONTESTONE_SUBSCRIPTION, isContestoneSubscription);
    }

    public void setMasSubscription(boolean isMasSubscription) {
        this.isMasSubscription = isMasSubscription;
        RbtPreferences.savePreference(KEY_IS_MAS_SUBSCRIPTION, isMasSubscription);
    }

    /**
     * Only a null token counts as logged out; an empty string still counts as logged in.
     */
    public boolean isLoggedIn() {
        return userToken != null;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Replaces any existing instance with a fresh one read from preferences, discarding any
     * in-memory state the old one held.
     */
    public static void load(Context context) {
        instance = new UserController(context);
    }

    public static UserController getInstance() {
        return instance;
    }

    /**
     * Logging out performs the full reset, which also clears the push-sent flag.
     */
    public void logout(Context context) {
        reset(context);
    }

    /**
     * Removes the session keys, including the tone box id key, and clears the matching fields. The
     * trial, should-update and SMS-permission values are left as they are.
     */
    public void partialReset(Context context) {
        RbtPreferences.removePreference(KEY_USER_MSISDN);
        RbtPreferences.removePreference(KEY_USER_TOKEN);
        RbtPreferences.removePreference(KEY_LAST_UPDATE_VERSION);
        RbtPreferences.removePreference(KEY_USER_VALIDATION_CODE);
        RbtPreferences.removePreference("KEY_USER_DEFAULT_TONE_BOX_ID");
        RbtPreferences.removePreference(KEY_IS_FREEMIUM_SUBSCRIPTION);
        RbtPreferences.removePreference(KEY_IS_CONTESTONE_SUBSCRIPTION);
        RbtPreferences.removePreference(KEY_IS_MAS_SUBSCRIPTION);

        this.validationCode = null;
        this.msisdn = null;
        this.userToken = null;
        // In memory, -1 stands for no recorded version; the stored key is removed instead.
        this.lastUpdateVersion = -1;
        this.isFreemiumSubscription = false;
        this.isContestoneSubscription = false;
        this.isMasSubscription = false;
        // Clears the stored tone boxes by passing null.
        ToneController.setToneBoxes(context, null);
    }

    /**
     * Drops cached JSON responses and the current phone mask handler, and marks the push
     * registration as not yet sent. The session itself is kept.
     */
    public void resetCountry(Context context) {
        AsyncHttp.clearJsonOnCache(context);
        RbtPhoneFactory.removeCurrentPhoneMaskHandler(context);
        RbtPreferences.savePreference("KEY_PUSHING_SENT_SUCCESSFULLY", false);
    }

    /**
     * Same as partialReset, plus marking the push registration as not yet sent.
     */
    public void reset(Context context) {
        partialReset(context);
        RbtPreferences.savePreference("KEY_PUSHING_SENT_SUCCESSFULLY", false);
    }

    /**
     * Asks the server to unregister the current number. The contract gets success only for a 2xx
     * response; any other status or a transport failure calls failure. Local session state is not
     * changed here.
     */
    public void unsubscribe(Context context, final RingtoneController.DownloadListener contract) {
        if (msisdn == null) {
            setMsisdn(getInstance().getMsisdn());
        }

        User user = new User();
        user.setMsisdn(getInstance().getMsisdn());

        RBTClient.getAPIService(context)
                .userUnregister(RBTClient.getHeaders(context), user).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    contract.success();
                } else {
                    contract.failure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                contract.failure();
            }
        });
    }

    /**
     * Forwards success unchanged. On error it first shows a toast: the UI-thread variant when
     * there is no network, the plain toast otherwise. It then always forwards the error to the
     * caller.
     */
    public void sendSMSRequest(final Context context, final HttpListener<LoginResponse> httpListener, String msisdn) {
        ServiceRequests.postSMSRequest(context, new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {
                return httpListener.onSuccess(httpResponse, loginResponse);
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, LoginResponse errorObject) {
                if (!httpResponse.isConnectToNetwork()) {
                    Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                } else {
                    Util.showToast(context, R.string.rbt_toast_register_sms_request_error);
                }
                httpListener.onGenericError(httpResponse, errorObject);
            }
        }, msisdn);
    }

    /**
     * Uses the stored msisdn, which is null after a reset.
     */
    public void getUserSubscriptionInfo(Context context, HttpListener<Subscription> httpListener) {
        getUserSubscriptionInfo(context, httpListener, msisdn);
    }

    /**
     * True only for CREATED or BEING_CREATED. For example, "SUSPENDED" gives false. A null status
     * would throw from compareTo, so both callers check for null first.
     */
    private boolean isValidSubscription(String subscriptionStatus) {
        return  !(subscriptionStatus.compareTo(UserController.SubscriptionStatus.CREATED.name()) != 0
                && subscriptionStatus.compareTo(UserController.SubscriptionStatus.BEING_CREATED.name()) != 0);
    }

    /**
     * True for DELETED or BEING_DELETED. It is used only inside the not-valid branch, to choose
     * whether the app restarts.
     */
    private boolean isDeletedSubscription(String subscriptionStatus) {
        return !(subscriptionStatus.compareTo(UserController.SubscriptionStatus.DELETED.name()) != 0
                && subscriptionStatus.compareTo(UserController.SubscriptionStatus.BEING_DELETED.name()) != 0);
    }

    /**
     * Unlike isValidSubscription, BEING_CREATED gives false here, which lets the polling tell
     * "still in progress" from "done".
     */
    private boolean isSubscriptionCreated(String subscriptionStatus) {
        return  subscriptionStatus.compareTo(UserController.SubscriptionStatus.CREATED.name()) == 0;
    }

    /**
     * When the returned user carries a status that is not a live plan, it broadcasts NO_PLAN.
     * Whatever the status, the caller's onSuccess result is returned unchanged.
     */
    public void doParamsUpdate(final Context context, final HttpListener<User> httpListener) {
        new RBTRequest().doParamsUpdate(context, new HttpListener<User>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, User dataObject) {
                if (dataObject != null && dataObject.getSubscription() != null && dataObject.getSubscription().getStatus() != null) {
                    if (!isValidSubscription(dataObject.getSubscription().getStatus())) {
                        Intent i = new Intent(LOCAL_BROADCAST_NO_PLAN);
                        // The session is reset only when no validation code is stored; the
                        // broadcast is sent either way.
                        if (UserController.getInstance().getValidationCode() == null) {
                            UserController.getInstance().reset(context);
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    }
                }
                return httpListener.onSuccess(httpResponse, dataObject);
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, User errorObject) {
                httpListener.onGenericError(httpResponse, errorObject);
            }
        });
    }

    /**
     * The caller is notified first, before the plan flags below are refreshed, so its callback
     * still sees the previous flags. A null listener is tolerated on this first call and in
     * onGenericError.
     */
    public void getUserSubscriptionInfo(final Context context, final HttpListener<Subscription> httpListener, String msisdn) {
        ServiceRequests.getUserSubscriptionInfo(context, new HttpListener<Subscription>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, Subscription dataObject) {
                if (httpListener != null) {
                    httpListener.onSuccess(httpResponse, dataObject);
                }
                // An error response carries no status, so the plan check is skipped.
                if (dataObject.getStatus() == null) {
                    return false;
                }

                if (!isValidSubscription(dataObject.getStatus())) {
                    Intent i = new Intent(LOCAL_BROADCAST_NO_PLAN);

                    if (UserController.getInstance().getValidationCode() == null) {
                        UserController.getInstance().reset(context);
                    }

                    // When this object is the current instance, the reset above has already nulled
                    // userToken if no validation code was stored. In that case this restart branch
                    // needs a stored validation code. The cast requires the context to be an
                    // Activity.
                    if (isDeletedSubscription(dataObject.getStatus()) && userToken != null && !userToken.isEmpty()) {
                        UserController.getInstance().reset(context);
                        // Gives the caller a second success callback after the reset, before the
                        // current activity is finished and the splash screen is started.
                        httpListener.onSuccess(httpResponse, dataObject);
                        RbtPreferences.savePreference("KEY_PUSHING_SENT_SUCCESSFULLY", false);
                        // Restart the app from the splash screen
                        Activity originalActivity = (Activity) context;
                        originalActivity.finish();
                        context.startActivity(new Intent(context, SplashActivity.class));
                    }

                    // Sent for every status that is not a live plan, including after a restart.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                } else {
                    // Brand 30 is the freemium plan
                    if (30 == dataObject.getPlan().getBrand()) {
                        setFreemiumSubscription(true);
                    } else {
                        setFreemiumSubscription(false);
                    }

                    // Each flag is recomputed on every valid response, so a plan change clears
                    // flags that no longer apply. Brands 59 and 60 set the Mas flag.
                    if (60 == dataObject.getPlan().getBrand() || 59 == dataObject.getPlan().getBrand()) {
                        setMasSubscription(true);
                    } else {
                        setMasSubscription(false);
                    }

                    // Brands 55 and 56 set the Contestone flag. The three flags are independent
                    // booleans.
                    if (56 == dataObject.getPlan().getBrand() || 55 == dataObject.getPlan().getBrand()) {
                        setContestoneSubscription(true);
                    } else {
                        setContestoneSubscription(false);
                    }
                }

                return true;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, Subscription errorObject) {
                if (httpListener != null) {
                    httpListener.onGenericError(httpResponse, errorObject);
                }
            }
        }, msisdn);
    }

    /**
     * The wrapped listener stores the token, number, plan flags, version and tone boxes before the
     * caller is told of success.
     */
    public void login(Activity activity, HttpListener<LoginResponse> httpListener, String phone, String validationCode, boolean showDialog, int mark) {
        ServiceRequests.postLogin(activity, createLoginListener(activity, httpListener), phone, validationCode, showDialog, mark);
    }

    /**
     * Only the msisdn is stored on success; no token is saved, so isLoggedIn is unchanged by this
     * call.
     */
    public void loginWithoutSubscribe(Activity activity, HttpListener<LoginResponse> httpListener, String phone, String validationCode) {
        ServiceRequests.postLoginWithoutSubscription(activity, createLoginWithoutSubscribeListener(activity, httpListener), phone, validationCode, false);
    }

    /**
     * The validation request runs asynchronously. For plan 30, the freemium flag is set and
     * polling starts at once, without waiting for that response.
     */
    public void subscribe(Activity activity, HttpListener<LoginResponse> httpListener, String validationCode, String phone, int plan) {
        ServiceRequests.postValidateSMSCode(activity, createLoginListener(activity, httpListener), validationCode, phone, plan);
        if (plan == 30) {
            setFreemiumSubscription(true);
            checkSubscriptionCompleted(activity, phone);
        }
    }

    /**
     * Does nothing when logged out. Otherwise it records the version and clears the pending-update
     * flag. A non-empty tone box list is stored, an empty list clears them, and a null user or
     * list leaves them untouched.
     */
    public void updateParams(Context context, User user, long localRemoteVersion) {
        if (!isLoggedIn()) {
            return;
        }

        UserController.getInstance().setLastUpdateVersion(localRemoteVersion);
        UserController.getInstance().setShouldUpdate(false);

        if (user != null && user.getToneBoxes() != null) {
            if (user.getToneBoxes().size() > 0) {
                ToneController.setToneBoxes(context, user.getToneBoxes());
            } else {
                ToneController.setToneBoxes(context, null);
            }
        }
    }

    /**
     * A 200 response carrying a token and a user stores the msisdn and returns true. A 200 missing
     * either piece is forwarded as an error and returns false. Any other status is forwarded as an
     * error and returns true.
     */
    private HttpListener<LoginResponse> createLoginWithoutSubscribeListener(final Activity activity, final HttpListener<LoginResponse> httpListener) {
        return new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {
                if (httpResponse.getResponseCode() == 200) {
                    if (loginResponse != null && loginResponse.getUserToken() != null && loginResponse.getUser() != null) {
                        setMsisdn(loginResponse.getUser().getMsisdn());
                        httpListener.onSuccess(httpResponse, loginResponse);
                        return true;
                    } else {
                        onGenericError(httpResponse, loginResponse);
                        return false;
                    }
                } else {
                    httpListener.onGenericError(httpResponse, loginResponse);
                    return true;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                httpListener.onGenericError(httpResponse, loginResponse);
            }
        };
    }

    /**
     * Follows the same 200, incomplete 200 and other-status branching as
     * createLoginWithoutSubscribeListener, but stores the full session.
     */
    private HttpListener<LoginResponse> createLoginListener(final Activity activity, final HttpListener<LoginResponse> httpListener) {
        return new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {
                if (httpResponse.getResponseCode() == 200) {
                    if (loginResponse != null && loginResponse.getUserToken() != null && loginResponse.getUser() != null) {
                        // The brand is read once and drives all three plan flags below, with the
                        // same brand values used by getUserSubscriptionInfo.
                        int brand = loginResponse.getUser().getSubscription().getPlan().getBrand();
                        setMsisdn(loginResponse.getUser().getMsisdn());
                        setUserToken(loginResponse.getUserToken());

                        if (30 == brand) {
                            setFreemiumSubscription(true);
                        } else {
                            setFreemiumSubscription(false);
                        }

                        if (60 == brand || 59 == brand) {
                            setMasSubscription(true);
                        } else {
                            setMasSubscription(false);
                        }

                        if (56 == brand || 55 == brand) {
                            setContestoneSubscription(true);
                        } else {
                            setContestoneSubscription(false);
                        }

                        // The user's version becomes the baseline for later shouldUpdateParams
                        // checks.
                        setLastUpdateVersion(loginResponse.getUser().getVersion());
                        // Unlike updateParams, an empty or null list here leaves any stored tone
                        // boxes in place.
                        if (loginResponse != null && loginResponse.getUser().getToneBoxes() != null && loginResponse.getUser().getToneBoxes().size() > 0) {
                            ToneController.setToneBoxes(activity, loginResponse.getUser().getToneBoxes());
                        }

                        // Clearing the flag before tryConnect marks the push registration for this
                        // new session as not yet sent.
                        RbtPreferences.savePreference("KEY_PUSHING_SENT_SUCCESSFULLY", false);
                        PushingController.tryConnect(activity, RbtRegistrationIntentService.class);

                        // Called last, so the caller's callback sees the new token and flags
                        // already stored.
                        httpListener.onSuccess(httpResponse, loginResponse);
                        return true;
                    } else {
                        onGenericError(httpResponse, loginResponse);
                        return false;
                    }
                } else {
                    httpListener.onGenericError(httpResponse, loginResponse);
                    return true;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                httpListener.onGenericError(httpResponse, loginResponse);
            }
        };
    }

    public String getMsisdn() {
        return msisdn;
    }

    // Polls the subscription status every 5 seconds until it is created
    protected void checkSubscriptionCompleted(final Context context, final String msisdn) {
        // Each poll goes through getUserSubscriptionInfo, whose wrapper also refreshes the plan
        // flags and may broadcast NO_PLAN before calling this listener. For example, with
        // subscribe at 0 s, the first check runs at 5 s; if BEING_CREATED, the next runs at 10 s;
        // if CREATED then, the broadcast is sent and polling stops.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Recorded at the start of each run, so the callback below requeues this same
                // runnable.
                runnableReference = this;
                try {
                    // An exception thrown while starting the request is caught and printed, and no
                    // further check is queued.
                    UserController.getInstance().getUserSubscriptionInfo(context, new HttpListener<Subscription>() {
                        @Override
                        public boolean onSuccess(HttpResponse httpResponse, Subscription dataObject) {
                            // An error response carries no status; like onGenericError, it ends
                            // the polling.
                            if (dataObject.getStatus() == null) {
                                Log.i(TAG, "Subscription check failed");
                                return false;
                            }
                            if (isSubscriptionCreated(dataObject.getStatus())) {
                                Intent i = new Intent(LOCAL_BROADCAST_FREEMIUM_SUBSCRIPTION_COMPLETED);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                Log.i(TAG, "Subscription created!");
                                return false;
                            }
                            // With CREATED already handled, only BEING_CREATED passes this test,
                            // so every other status ends the polling.
                            if (!isValidSubscription(dataObject.getStatus())) {
                                Log.i(TAG, "Subscription will not be created");
                                return false;
                            }
                            Log.i(TAG, "Subscription not yet created!");
                            // The same runnable is queued again, so checks repeat every 5000 ms
                            // for as long as the status is BEING_CREATED.
                            handler.postDelayed(runnableReference, 5000);
                            return false;
                        }

                        @Override
                        public void onGenericError(HttpResponse httpResponse, Subscription errorObject) {
                            // Nothing is requeued here, so a failed request also ends the polling.
                            Log.i(TAG, "Subscription check failed");
                        }
                    }, msisdn);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first check runs 5000 ms after the call, on the handler's looper thread.
        handler.postDelayed(runnable, 5000);
    }
}
