/*
 * Registers or logs in a phone number in two steps inside a bottom sheet. The user types a masked
 * phone number, the server is asked to send an SMS code, and a subscription lookup decides whether
 * the number is new and which brand value to use. A second panel then takes the code, typed or
 * filled by an SMS receiver, and either logs in without subscribing (new users) or logs in with
 * the brand, then shows a GenericRegisterDialog or sets the subscription flags. Fields such as
 * msisdn, brand, brandToUpgrade, isNewUser and isToUpgradeFreemiumOnLogin are written by
 * sendRequestSms and read later by subscribe. On any dismiss, the host activity either opens tone
 * editing or reloads its bottom menu.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.catalog.BodyCatalogAdd;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTService;
import br.com.fenrofen.rbt.data.network.Urls;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.data.phone.SmsCodeReceiver;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.main.MainWebActivity;
import br.com.fenrofen.rbt.ui.search.SearchResultActivity;
import br.com.fenrofen.rbt.ui.views.RbtSMSButton;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.utils.Util;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;
import com.fenrofen.lib.ui.views.listeners.PhoneNumberTextWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterBottomSheetDialogFragment extends BottomSheetDialogFragment {

    // Constants
    public static long COUNTDOWN_TIME = 15 * 1000;
    /**
     * Request code used when setValidationCode asks for RECEIVE_SMS.
     */
    private static final int REQUEST_RECEIVE_SMS = 31;

    // Activity
    private Activity activity;

    // UI - From identify Number
    private View layoutIdentifyNumber;
    private EditText identifyNumber_etPhoneNumber;
    private ProgressBar identifyNumber_progressBar;
    private Button identifyNumber_btNext;

    // UI - From insert code
    private View layoutRegisterCode;
    private EditText registerCode_etCode;
    private ProgressBar registerCode_progressBar;
    private View registerCode_resend;
    private RbtSMSButton registerCode_btNext;

    // Phone number mask
    protected PhoneNumberTextWatcher phoneNumberTextWatcher;

    // State
    private String msisdn;
    /**
     * Raw code text sent by the new-user login in subscribe.
     */
    private String smsCodeToRegister;
    /**
     * Tone read from the arguments. It goes into every GenericRegisterDialog bundle and, on
     * dismiss, into tone editing; when it is null, dismiss only reloads the menu.
     */
    private Tone tone;
    /**
     * Set when the number already has a plan whose brand is lower than the requested brand;
     * subscribe then shows the dialog for brandToUpgrade instead of resetting the views.
     */
    private boolean isToUpgradeFreemiumOnLogin = false;
    /**
     * Chooses loginWithoutSubscribe (true) or login with the brand (false) in subscribe.
     */
    private boolean isNewUser = true;
    private boolean isFreemium = false;
    private boolean showWelcomeDialog = false;
    /**
     * While true, both SMS listeners ignore incoming codes.
     */
    private boolean stopReceiving = false;
    /**
     * When true, dismissAll skips tone editing and only reloads the menu; every dismiss resets it
     * to false.
     */
    private boolean isDialogClosed = false;
    /**
     * Makes reloadContentMenuBottomAfterDismiss select the profile tab instead of the default
     * reload.
     */
    private boolean goToProfile = false;
    private boolean isFromRingtone = false;
    private boolean isFromContestone = false;
    /**
     * Event label, "new" or "reactivation", set by the subscription lookup and reset to "new" on
     * dismiss.
     */
    private String userToLogEvent = "new";
    private boolean finishToLogEvent = false;
    /**
     * Requested brand, chosen from the arguments in onCreateView and then adjusted by the
     * subscription lookup in sendRequestSms.
     */
    private int brand = 0;
    /**
     * Brand that the upgrade dialog is built for when isToUpgradeFreemiumOnLogin is set.
     */
    private int brandToUpgrade = 0;
    private boolean fromDialog = false;

    // SMS code receivers: the first hands the code to UserController, the second fills the field
    private BroadcastReceiver receiver;
    private BroadcastReceiver codeReceiver;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the fragment just saved, so a recreated sheet
        // gets none of it back.
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.register_contestone, container);

        setViewById(view);

        // The arguments must be present: a missing bundle makes the getBoolean call below throw
        // NullPointerException.
        Bundle bundle = getArguments();

        isFreemium = bundle.getBoolean("IS_FREE");
        activity = getActivity();
        tone = bundle.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM");
        isFromContestone = bundle.getBoolean("CONTESTONE", false);
        isFromRingtone = bundle.getBoolean("RINGTONE", false);

        // IS_FREE wins over CONTESTONE, which wins over RINGTONE. For example, IS_FREE=false,
        // CONTESTONE=false, RINGTONE=true gives 60, and no flags at all give 56.
        if (isFreemium) {
            brand = 30;
        }else if (isFromContestone) {
            brand = 56;
        }else if(isFromRingtone){
            brand = 60;
        }
        else {
            brand = 56;
        }

        // Hides the code panel and both progress bars before identifyNumber shows the phone panel.
        resetViews();

        identifyNumber();
        // This first receiver only hands an arriving code to UserController. goToValidateCode
        // registers a second one that fills the code field. Both are unregistered in onDestroyView.
        setValidationCode();

        return view;
    }

    private void identifyNumber() {

        layoutIdentifyNumber.setVisibility(View.VISIBLE);

        // Compared with the masked text in the field, so mask characters count toward the length
        // as well as digits.
        final int minLength = RbtPhoneFactory.getMinMaskedPhoneLength();
        identifyNumber_etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < minLength) {
                    identifyNumber_btNext.setEnabled(false);
                } else {
                    identifyNumber_btNext.setEnabled(true);
                }
            }
        });

        // The mask watcher formats what the user types; sendRequestSms strips the mask again with
        // getCleanNumbers.
        phoneNumberTextWatcher = RbtPhoneFactory.createPhoneNumberTextWatcher(identifyNumber_etPhoneNumber);
        identifyNumber_etPhoneNumber.addTextChangedListener(phoneNumberTextWatcher);

        identifyNumber_btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequestSms();
                // Disabled so the number cannot be sent twice; only the error callbacks in
                // sendRequestSms enable it again.
                identifyNumber_btNext.setEnabled(false);
            }
        });
    }

    private void sendRequestSms() {
        String phone = identifyNumber_etPhoneNumber.getText().toString();
        // msisdn keeps digits only and is reused for the lookup, every resend and both logins.
        phone = PhoneMaskHandler.getCleanNumbers(phone);
        this.msisdn = phone;

        Util.tintProgressBar(activity, identifyNumber_progressBar, R.color.rbt_subscription_loading_color);
        identifyNumber_progressBar.setVisibility(View.VISIBLE);
        identifyNumber_etPhoneNumber.setEnabled(false);

        // Runs two calls in sequence: the SMS request, then, only on HTTP 200, the subscription
        // lookup for the same msisdn. The code panel opens only after the lookup succeeds.
        UserController.getInstance().sendSMSRequest(activity, new HttpListener<LoginResponse>() {

            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {

                if (httpResponse.getResponseCode() == 200) {
                    UserController.getInstance().getUserSubscriptionInfo(activity, new HttpListener<Subscription>() {
                        @Override
                        public boolean onSuccess(HttpResponse httpResponse, Subscription subscription) {

                            if (httpResponse.getResponseCode() == 200) {

                                // A 200 answer marks the user as new only if the subscription is
                                // not created, and labels the event "reactivation".
                                isNewUser = !subscription.isCreated();
                                userToLogEvent = "reactivation";
                                finishToLogEvent = true;
                            } else {
                                // Without a 200 answer the user is treated as new and the brand
                                // steps down: 56 becomes 55 and 60 becomes 59, while 30 is left as
                                // it is.
                                isNewUser = true;
                                if (brand == 56) {
                                    brand = 55;
                                } else if(brand == 60) {
                                    brand = 59;
                                }
                            }

                            // A 200 answer with status NOT_CREATED applies the same step-down and
                            // relabels the event "new", overriding the "reactivation" set just
                            // above.
                            if (httpResponse.getResponseCode() == 200 && subscription.getStatus().equals("NOT_CREATED")) {
                                isNewUser = true;
                                userToLogEvent = "new";
                                if (brand == 56) {
                                    brand = 55;
                                } else if(brand == 60) {
                                    brand = 59;
                                }
                            }

                            // Example traces. Existing plan 60 with requested 56 gives brand 60
                            // and no upgrade. Plan 30 with requested 56 gives brandToUpgrade 56
                            // and brand 30. Plan 30 with requested 59 gives brandToUpgrade 60.
                            // Plan 55 with any higher request gives brandToUpgrade 59.
                            if (subscription.isCreated()) {
                                if (subscription.getPlan().getBrand() >= brand) {
                                    brand = subscription.getPlan().getBrand();
                                } else {
                                    if (subscription.getPlan().getBrand() == 55) {
                                        brandToUpgrade = 59;
                                    } else if(subscription.getPlan().getBrand() == 30) {
                                        if (brand == 55)
                                            brandToUpgrade = 56;
                                        else if(brand == 59) {
                                            brandToUpgrade = 60;
                                        }
                                        else {
                                            brandToUpgrade = brand;
                                        }
                                    } else {
                                        brandToUpgrade = brand;
                                    }
                                    // When upgrading, brand takes the existing plan's brand, so
                                    // login and setSubscription use the current plan while
                                    // brandToUpgrade picks the dialog.
                                    brand = subscription.getPlan().getBrand();
                                    isToUpgradeFreemiumOnLogin = true;
                                }
                            }

                            // Switches panels only after the lookup succeeds; the identify button
                            // stays disabled from here on.
                            goToValidateCode();
                            identifyNumber_progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public void onGenericError(HttpResponse httpResponse, Subscription subscription) {
                            identifyNumber_progressBar.setVisibility(View.GONE);
                            identifyNumber_btNext.setEnabled(true);
                            identifyNumber_etPhoneNumber.setEnabled(true);
                        }
                    }, msisdn);
                } else {
                    Util.showToastOnUIThread(activity, R.string.rbt_toast_register_sms_request_error);
                    // Calls this listener's own error callback to hide the progress bar and unlock
                    // the phone input.
                    onGenericError(httpResponse, loginResponse);
                }

                return true;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                identifyNumber_progressBar.setVisibility(View.GONE);
                identifyNumber_btNext.setEnabled(true);
                identifyNumber_etPhoneNumber.setEnabled(true);
            }
        }, msisdn);
    }

    private void goToValidateCode() {
        layoutIdentifyNumber.setVisibility(View.GONE);
        layoutRegisterCode.setVisibility(View.VISIBLE);
        // The code button starts disabled and stays so until the field holds at least 4
        // characters.
        registerCode_btNext.setEnabled(false);
        registerCode_btNext.startCountDown(COUNTDOWN_TIME);

        registerCode_etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the code field cancels the running countdown, including text filled
                // in by the SMS receiver.
                registerCode_btNext.cancelCountDown();
                if (s.length() >= 4) {
                    registerCode_btNext.setEnabled(true);
                } else {
                    registerCode_btNext.setEnabled(false);
                }
            }
        });

        registerCode_btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second check at click time, so fewer than 4 characters shows the invalid-code
                // toast instead of calling subscribe.
                if (registerCode_etCode.getText().length() < 4) {
                    Util.showToast(activity, R.string.rbt_toast_register_invalid_code);
                } else {
                    // Locks the field and the button until the login callback answers; both
                    // callbacks unlock them.
                    Util.closeKeyBoard(activity);
                    registerCode_btNext.setEnabled(false);
                    registerCode_etCode.setEnabled(false);

                    Util.tintProgressBar(activity, registerCode_progressBar, R.color.rbt_subscription_loading_color);
                    registerCode_progressBar.setVisibility(View.VISIBLE);

                    subscribe();
                }
            }
        });

        // Registers codeReceiver, which fills the field when an SMS code arrives.
        getValidationCode();
    }

    private void subscribe() {
        if (isNewUser) {

            HttpListener<LoginResponse> responseHttpListener = new HttpListener<LoginResponse>() {

                @Override
                public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {

                    finishToLogEvent = true;
                    registerCode_progressBar.setVisibility(View.GONE);
                    registerCode_etCode.setEnabled(true);
                    registerCode_btNext.setEnabled(true);
                    // Saves the msisdn and the trimmed code in UserController; the login itself
                    // used the untrimmed smsCodeToRegister.
                    UserController.getInstance().setMsisdn(msisdn);
                    UserController.getInstance().setValidationCode(registerCode_etCode.getText().toString().trim());

                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                    layoutRegisterCode.setVisibility(View.GONE);

                    // Brand selects the dialog. 55 and 56 give CONTESTONE, 30 gives FREEMIUM, and
                    // any other value gives CONTESTONE_MAS. 55 and 59 also put IS_NEW_USER; for
                    // example, 59 opens CONTESTONE_MAS with IS_NEW_USER true.
                    if(brand == 56 || brand == 55){
                        if (brand == 55) {
                            bundle.putBoolean("IS_NEW_USER", true);
                        }
                        new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.CONTESTONE, bundle).show();
                    }
                    else if(brand == 30) {
                        new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.FREEMIUM, bundle).show();
                    }
                    else {
                        if (brand == 59)
                        {
                            bundle.putBoolean("IS_NEW_USER", true);
                        }
                        new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.CONTESTONE_MAS, bundle).show();
                    }

                    // dismiss leads to onDismiss and then dismissAll, which routes the host
                    // activity.
                    dismiss();

                    return true;
                }

                @Override
                public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                    registerCode_progressBar.setVisibility(View.GONE);
                    registerCode_etCode.setEnabled(true);
                    registerCode_btNext.setEnabled(true);
                    Util.showToast(activity, R.string.rbt_toast_register_invalid_code);
                    // Clearing the field runs its watcher, which turns the button back off after
                    // the setEnabled(true) above; resendCode then asks for a new SMS.
                    registerCode_etCode.setText("");
                    resendCode();
                }
            };
            smsCodeToRegister = registerCode_etCode.getText().toString();
            UserController.getInstance().loginWithoutSubscribe(getActivity(), responseHttpListener, smsCodeToRegister, msisdn);
        } else {
            HttpListener<LoginResponse> responseHttpListener = new HttpListener<LoginResponse>() {
                @Override
                public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {
                    layoutRegisterCode.setVisibility(View.GONE);

                    // Posts the saved catalog choice; sendCatalogs does this only when
                    // UserController reports a logged-in user.
                    sendCatalogs();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                    if (isToUpgradeFreemiumOnLogin) {
                        // Same mapping as for new users, applied to brandToUpgrade. For example,
                        // brandToUpgrade 56 opens CONTESTONE without IS_NEW_USER.
                        if (brandToUpgrade == 56 || brandToUpgrade == 55){
                            if (brandToUpgrade == 55) {
                                bundle.putBoolean("IS_NEW_USER", true);
                            }
                            new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.CONTESTONE, bundle).show();
                        }
                        else if(brandToUpgrade == 30) {
                            new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.FREEMIUM, bundle).show();
                        }
                        else {
                            if (brandToUpgrade == 59)
                            {
                                bundle.putBoolean("IS_NEW_USER", true);
                            }
                            new GenericRegisterDialog(getContext(), GenericRegisterDialog.DialogType.CONTESTONE_MAS, bundle).show();
                        }
                    } else {
                        // Without an upgrade no dialog is shown; the views are reset and the sheet
                        // is dismissed below.
                        finishToLogEvent = true;
                        resetViews();
                    }


                    if (loginResponse.getUser() != null && loginResponse.getUser().getName() != null) {
                        RbtPreferences.savePreference("KEY_USER_NAME", loginResponse.getUser().getName());
                    }

                    // Uses brand, which is the existing plan's brand when upgrading. For example,
                    // plan 30 with requested 56 sets the freemium flag here while the CONTESTONE
                    // dialog opens.
                    setSubscription(brand);


                    dismiss();//Fecha registro
                    layoutRegisterCode.setVisibility(View.GONE);

                    return true;
                }

                @Override
                public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                    // Same recovery as the new-user path: the toast, unlocked inputs, an emptied
                    // field and a new SMS request.
                    Util.showToast(activity, R.string.rbt_toast_register_invalid_code);
                    registerCode_progressBar.setVisibility(View.GONE);
                    registerCode_etCode.setEnabled(true);
                    registerCode_btNext.setEnabled(true);
                    registerCode_etCode.setText("");
                    resendCode();
                }
            };

            String code = registerCode_etCode.getText().toString();
            UserController.getInstance().login(getActivity(), responseHttpListener, code, msisdn, false, brand);
        }
    }

    /**
     * Sets exactly one of the three flags: 59 or 60 sets mas, 55 or 56 sets contestone, and any
     * other value, including 30, sets freemium. dismissAll reads these flags.
     */
    private void setSubscription(int brand) {
        if(brand == 60 || brand == 59) {
            UserController.getInstance().setFreemiumSubscription(false);
            UserController.getInstance().setContestoneSubscription(false);
            UserController.getInstance().setMasSubscription(true);
        } else if(brand == 56 || brand == 55){
            UserController.getInstance().setFreemiumSubscription(false);
            UserController.getInstance().setContestoneSubscription(true);
            UserController.getInstance().setMasSubscription(false);
        }
        else {
            UserController.getInstance().setFreemiumSubscription(true);
            UserController.getInstance().setContestoneSubscription(false);
            UserController.getInstance().setMasSubscription(false);
        }
    }


    /**
     * Leaves the phone panel's visibility, its field and its button as they are; only the code
     * panel is hidden and its controls are unlocked.
     */
    private void resetViews() {
        registerCode_btNext.setEnabled(true);
        registerCode_etCode.setEnabled(true);
        registerCode_progressBar.setVisibility(View.GONE);
        identifyNumber_progressBar.setVisibility(View.GONE);
        layoutRegisterCode.setVisibility(View.GONE);
    }

    private void resendCode() {
        // If SMS can be read, the countdown restarts and the resend view is disabled; otherwise
        // the progress bar shows while the request runs.
        if (UserController.getInstance().canReadSMS()) {
            registerCode_btNext.startCountDown(COUNTDOWN_TIME);
            registerCode_resend.setEnabled(false);
        } else {
            registerCode_progressBar.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            Util.closeKeyBoard(getActivity());
        }

        // Asks for a new SMS for the stored msisdn.
        UserController.getInstance().sendSMSRequest(activity, new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginResponse) {
                if (httpResponse.getResponseCode() == 200) {
                    registerCode_progressBar.setVisibility(View.INVISIBLE);
                    return true;
                }

                // A non-200 answer goes through the error callback, which undoes whichever of the
                // two states the first branch set.
                onGenericError(httpResponse, loginResponse);
                return false;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, LoginResponse loginResponse) {
                if (UserController.getInstance().canReadSMS()) {
                    registerCode_btNext.cancelCountDown();
                } else {
                    registerCode_progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, msisdn);
    }

    /**
     * Sends the saved category selection for the logged-in msisdn. The stored value is split on
     * commas, so "3,7,12" becomes ["3","7","12"]. Both callbacks are empty, so the outcome is not
     * acted on.
     */
    private void sendCatalogs() {

        boolean isLogged = UserController.getInstance().isLoggedIn();
        if(isLogged) {

            // Only runs when the selection flag is set and a stored list exists.
            boolean isSelected = RbtPreferences.getPreferenceBoolean("KEY_CATEGORIES_IS_SELECTED", false);
            if(isSelected) {
                String catalogsToSend = RbtPreferences.getPreference("KEY_CATEGORIES_SELECTED");
                if (catalogsToSend != null) {

                    RBTService service = RBTClient.getAPIService(activity);
                    BodyCatalogAdd body = new BodyCatalogAdd();
                    body.setMsisdn(UserController.getInstance().getMsisdn());
                    String[] result = catalogsToSend.split(",");
                    body.setCatalogsIds(result);

                    service.addCatalogs(RBTClient.getHeaders(activity), body).enqueue(new Callback<BodyCatalogAdd>() {

                        @Override
                        public void onResponse(Call<BodyCatalogAdd> call, Response<BodyCatalogAdd> response) {

                        }

                        @Override
                        public void onFailure(Call<BodyCatalogAdd> call, Throwable t) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Finds the views of both panels, builds the terms links and wires the resend action. The
     * casts must match the view types in the layout, or they throw ClassCastException.
     */
    private void setViewById(View view) {
        layoutIdentifyNumber = view.findViewById(R.id.register_contestone_identify_number);
        identifyNumber_etPhoneNumber = (EditText) view.findViewById(R.id.registerContestone_identifyNumber_etPhoneNumber);
        identifyNumber_progressBar = (ProgressBar) view.findViewById(R.id.registerContestone_identifyNumber_progressBar);
        identifyNumber_btNext = (Button) view.findViewById(R.id.registerContestone_identifyNumber_btNext);

        layoutRegisterCode = view.findViewById(R.id.register_contestone_gratis_code);
        registerCode_etCode = (EditText) view.findViewById(R.id.registerContestone_gratisCode_etCode);
        registerCode_progressBar = (ProgressBar) view.findViewById(R.id.registerContestone_gratisCode_progressBar);
        registerCode_resend = view.findViewById(R.id.registerContestone_gratisCode_resend);
        registerCode_btNext = (RbtSMSButton) view.findViewById(R.id.registerContestone_gratisCode_btNext);


        // The clickable span covers characters 27 to 49 of this string resource, so the resource
        // must be at least 49 characters long or setSpan throws.
        SpannableString spannableString = new SpannableString(getString(R.string.contestone_3g_terms));

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in MainWebActivity with a title, the terms URL and the
                // request headers.
                Intent i = new Intent(getActivity(), MainWebActivity.class);
                i.putExtra("EXTRA_TITLE_ID", R.string.rbt_about_conditions);
                i.putExtra("EXTRA_URL_CONTENT", Urls.getUrlTerms(activity));
                i.putExtra("EXTRA_HEADERS", RBTClient.getHeaders(activity));
                startActivity(i);
            }
        };

        spannableString.setSpan(clickable, 27, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvTermsGratis = (TextView) view.findViewById(R.id.registerContestone_gratisCode_tvTerms);
        tvTermsGratis.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan react to taps.
        tvTermsGratis.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvTermsPremium = (TextView) view.findViewById(R.id.registerContestone_premiumCode_tvTerms);
        // The same SpannableString, and so the same span, is shown in both terms views.
        tvTermsPremium.setText(spannableString);
        tvTermsPremium.setMovementMethod(LinkMovementMethod.getInstance());

        setButtonClick();
    }

    public void setButtonClick() {

        // Each tap on resend requests another SMS through resendCode.
        registerCode_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resendCode();

            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismiss, whether after a successful login or when the user closes the
        // sheet.
        dismissAll();
    }

    private void dismissAll() {
        // Without a tone or a logged-in user, the sheet only reloads the host's bottom menu.
        if (tone == null || !UserController.getInstance().isLoggedIn()) {
            reloadContentMenuBottomAfterDismiss();
        } else {

            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_TONE", tone);

            // Checks mas, then contestone, then freemium. Freemium opens tone editing only for a
            // freemium tone and adds the CONTESTONE flag when the sheet came from contestone; any
            // other case reloads the menu.
            if(UserController.getInstance().isMasSubscription() && !isDialogClosed){
                bundle.putBoolean("CONTESTONE", isFromContestone);
                bundle.putBoolean("RINGTONE", isFromRingtone);
                goToEditToneFragment(bundle);
            } else  if (UserController.getInstance().isContestoneSubscription() && !isDialogClosed) {
                bundle.putBoolean("CONTESTONE", isFromContestone);
                bundle.putBoolean("RINGTONE", isFromRingtone);
                goToEditToneFragment(bundle);
            } else if (UserController.getInstance().isFreemiumSubscription() && !isDialogClosed) {
                if (ToneController.isFreemiumTone(tone) && isFromContestone) {
                    bundle.putBoolean("CONTESTONE", isFromContestone);
                    goToEditToneFragment(bundle);
                } else if(ToneController.isFreemiumTone(tone)){
                        goToEditToneFragment(bundle);
                } else {
                    reloadContentMenuBottomAfterDismiss();
                }
            } else {
                reloadContentMenuBottomAfterDismiss();
            }
        }

        // Clears the per-run flags after routing, so a later showing of this same instance starts
        // from the defaults.
        goToProfile = false;
        isFromRingtone = false;
        isFromContestone = false;
        finishToLogEvent = false;
        isDialogClosed = false;
        showWelcomeDialog = false;
        userToLogEvent = "new";

    }

    private void goToEditToneFragment(Bundle bundle) {
        // The host is matched by simple class name; any host not named MainActivity is cast to
        // SearchResultActivity, so the host must be one of the two or the cast throws.
        if (MainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
            ((MainActivity) activity).goToEditToneFragment(bundle);
        } else {
            ((SearchResultActivity) activity).goToEditToneFragment(bundle);
        }
    }

    private void reloadContentMenuBottomAfterDismiss() {
        // Only a MainActivity host is reloaded; goToProfile selects the profile tab, otherwise the
        // default reload runs.
        if (MainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
            if (!goToProfile) {
                ((MainActivity) activity).reloadContentMenuBottom();
            } else {
                ((MainActivity) activity).reloadContentMenuBottom(R.id.bottom_action_perfil);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The sheet is done with the SMS code once its view is gone.
        if (receiver != null) {
            // Nulling each field after unregistering keeps a second call from unregistering the
            // same receiver again, which Android rejects with IllegalArgumentException.
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        if (codeReceiver != null) {
            activity.unregisterReceiver(codeReceiver);
            codeReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * The permission prompt is asynchronous: the receiver below is registered right away, whether
     * or not the permission has been granted yet.
     */
    private void setValidationCode() {
        // Incoming SMS reach the receivers only with this permission.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_RECEIVE_SMS);
        }
        receiver = SmsCodeReceiver.createAndRegisterItSelf(activity, new SmsCodeReceiver.SmsReceiverListener() {
            @Override
            public void onSmsReceived(String smsCode) {

                // Set the code to the controller.
                if (!stopReceiving) {
                    // Stores the arriving code in UserController, separate from the code the user
                    // types in the field.
                    UserController.getInstance().setValidationCode(smsCode);
                }
            }
        });
    }

    /**
     * Called from goToValidateCode each time the code panel opens, replacing the previous
     * codeReceiver reference.
     */
    private void getValidationCode() {
        // Register the sms Receiver.
        codeReceiver = SmsCodeReceiver.createAndRegisterItSelf(activity, new SmsCodeReceiver.SmsReceiverListener() {
            @Override
            public void onSmsReceived(String smsCode) {
                if (!stopReceiving) {
                    if (smsCode != null) {
                        // setText runs the field's watcher, which cancels the countdown and
                        // enables the button when the code has at least 4 characters.
                        registerCode_etCode.setText(smsCode);
                        registerCode_btNext.cancelCountDown();
                    }
                }
            }
        });
    }

}
