/*
 * Full-screen, non-cancelable dialog that offers a subscription and then carries it out. The
 * DialogType picks the layout and the message. For every type except FREEMIUM, the plan list is
 * fetched and the matching plan's price and period are appended to the message before the confirm
 * button appears. Confirming shows a LoadingDialog and then either subscribes through
 * UserController (not logged in) or posts a plan upgrade (logged in); the plan brand comes from
 * the type and the bundle's IS_NEW_USER flag. On success it sets the UserController subscription
 * flags, sends an analytics event, routes the host activity and broadcasts UPDATE_SCREEN.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.ConfigController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.SubscriptionEvent;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.data.model.subscription.Plan;
import br.com.fenrofen.rbt.data.model.subscription.Plans;
import br.com.fenrofen.rbt.data.model.subscription.UpgradeSubscription;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.search.SearchResultActivity;
import br.com.fenrofen.rbt.utils.ErrorMessageUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.utils.Util;
import com.squareup.picasso.Picasso;


import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenericRegisterDialog extends Dialog implements View.OnClickListener {

    /**
     * Chooses the layout, the message text, the plan brand and whether a price is fetched; only
     * CONTESTONE_MAS uses the tone layout.
     */
    public enum DialogType {
        FREEMIUM,
        FREEMIUM_REACHED_LIMIT,
        CONTESTONE,
        CONTESTONE_MAS
    }

    // Plan brand ids used by the subscription API
    private static final class Brand {
        static final int FREEMIUM = 30;
        static final int CONTESTONE_TEST = 55;
        static final int CONTESTONE = 56;
        static final int MAS_TEST = 59;
        static final int MAS = 60;
    }

    /**
     * Shared by every instance: show sets it and dismiss clears it, so while any instance is
     * showing, show on another instance does nothing.
     */
    private static boolean isAlreadyOpened;

    private Context context;
    private DialogType dialogType;
    private ProgressBar progressBar;
    private TextView textViewMessage;
    private Button buttonConfirm;
    /**
     * Optional extras, read for the tone parcel and the IS_NEW_USER flag; the layout and routing
     * code check it for null before reading.
     */
    private Bundle bundle;
    /**
     * Created on first use by onLoadProcessLockUI and reused after that.
     */
    private LoadingDialog loadingDialog;

    public GenericRegisterDialog(Context context, DialogType dialogType, Bundle bundle) {
        super(context);
        this.context = context;
        this.dialogType = dialogType;
        this.bundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which the layout methods below call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A match-parent window with a transparent background makes the dialog fill the
            // screen, with only the layout's own views drawn.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The layout must come first, because it binds textViewMessage, buttonConfirm and
        // progressBar, which the next switch and the price fetch use.
        switch (dialogType) {
            case FREEMIUM:
            case FREEMIUM_REACHED_LIMIT:
            case CONTESTONE:
                setDefaultLayout();
                break;
            case CONTESTONE_MAS:
                setMasLayout();
                break;
        }

        switch (dialogType) {
            case FREEMIUM:
                textViewMessage.setText(R.string.register_welcome_free_generic);
                buttonConfirm.setText(context.getString(R.string.confirm));
                break;
            case FREEMIUM_REACHED_LIMIT:
                textViewMessage.setText(context.getString(R.string.register_limit_reached));
                buttonConfirm.setText(context.getString(R.string.contestone_subscription_accept));
                break;
            case CONTESTONE:
                textViewMessage.setText(context.getString(R.string.register_contestone_message));
                buttonConfirm.setText(context.getString(R.string.contestone_subscription_accept));
                break;
            // No message is set here, so the MAS layout's own message text is kept and the price
            // is appended to it.
            case CONTESTONE_MAS:
                buttonConfirm.setText(context.getString(R.string.contestone_subscription_mas_accept));
                break;
        }

        // FREEMIUM shows no price, so its message and button stay visible without a network call.
        if (dialogType != DialogType.FREEMIUM) {
            getPlanPriceAndPeriodicity();
        }

        // Back cannot dismiss it; only the close or cancel views, a finished confirm flow or a
        // failed plan fetch close it.
        setCancelable(false);
    }

    private void setDefaultLayout() {
        setContentView(R.layout.register_dialog_generic);

        // The close view is bound only in the default layout; the MAS layout uses textViewCancel
        // instead.
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBarGenericDialog);
        textViewMessage = findViewById(R.id.textViewMessage);
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(this);
    }

    /**
     * Tone layout: reads the tone parcel from the bundle to personalise the title and the album
     * art; with no bundle or no tone, the name is empty and no image loads.
     */
    private void setMasLayout() {
        Tone tone = null;
        Bundle bundle = this.bundle;
        String currentToneName = "";
        String albumImage = null;
        if (bundle != null) {
            tone = bundle.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM");
            if (tone != null) {
                currentToneName = tone.getName();
                albumImage = tone.getAlbumImage();
            }
        }
        setContentView(R.layout.register_dialog_mas);

        TextView textViewCancel = findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(this);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        String title = textViewTitle.getText().toString().trim();
        // Example: layout title "Set as ringtone" and tone "Song" give "Set as ringtone Song?";
        // with no tone the result is "Set as ringtone ?".
        title += " " + currentToneName + "?";
        textViewTitle.setText(title);

        ImageView imageViewAlbumImage = findViewById(R.id.imageViewAlbumImage);
        if (albumImage != null) {
            // Album art loads asynchronously, with a corner radius of 5 and no margin, on all four
            // corners.
            Picasso.with(getContext())
                    .load(albumImage)
                    .transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(imageViewAlbumImage);
        }
        // These three ids must also exist in the MAS layout, because onCreate and the price fetch
        // use them for both layouts.
        progressBar = findViewById(R.id.progressBarGenericDialog);
        textViewMessage = findViewById(R.id.textViewMessage);
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(this);
    }

    /**
     * Hides the message and the button behind the spinner while the plan list loads; Retrofit on
     * Android delivers the callbacks on the main thread, so they touch the views directly.
     */
    private void getPlanPriceAndPeriodicity() {
        textViewMessage.setVisibility(View.INVISIBLE);
        buttonConfirm.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        RBTClient.getAPIService(context).getPlanList(RBTClient.getHeaders(context)).enqueue(new Callback<Plans>() {
            @Override
            public void onResponse(Call<Plans> call, Response<Plans> response) {
                // The message and the button are shown again only when the body holds a plan with
                // the wanted brand.
                if (response.body() != null) {
                    Plan plan = getExactPlanFromResponse(response.body());
                    if (plan != null) {
                        // Example: message "Subscribe for", symbol "$", price "2.99" and
                        // periodicity "Weekly" give "Subscribe for $2.99 weekly", followed
                        // directly by the tax-included string with no space before it.
                        String text = (textViewMessage.getText().toString()) + " " +
                                ConfigController.getInstance().getCurrencySymbol() +
                                plan.getPrice() + " " +
                                plan.getPeriodicity().toLowerCase() +
                                getContext().getResources().getString(R.string.register_iva_included);

                        textViewMessage.setText(text);
                        textViewMessage.setVisibility(View.VISIBLE);
                        buttonConfirm.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Plans> call, Throwable t) {
                // A failed plan request closes the whole dialog instead of offering a subscription
                // without a price.
                dismiss();
            }
        });
    }

    /**
     * Finds the plan whose price is shown: the MAS brand for CONTESTONE_MAS and the CONTESTONE
     * brand for every other type. The first match wins; null plans or no match give null.
     */
    private Plan getExactPlanFromResponse(Plans plans) {
        int brand = Brand.CONTESTONE;
        if (dialogType == DialogType.CONTESTONE_MAS) {
            brand = Brand.MAS;
        }
        if (plans != null) {
            for (Plan plan : plans.getPlans()) {
                if (plan.getBrand() == brand) {
                    return plan;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; one listener serves the close, cancel and confirm views of both
        // layouts.
        switch (v.getId()) {
            case R.id.imageViewClose:
                dismiss();
                break;

            case R.id.textViewCancel:
                // Declining on the MAS layout is reported to analytics before the dialog closes.
                SendEvents.sendIncentiveUpselling(v.getContext(), v.getContext().getString(R.string.rbt_register_dialog_unsubscribe_no));
                dismiss();
                break;

            case R.id.buttonConfirm:
                // Shows the blocking loading dialog; each listener and callback outcome below
                // hides it again.
                onLoadProcessLockUI(true);

                // Logged-in users upgrade their existing plan; other users go through subscribe,
                // which uses the stored validation code and MSISDN.
                switch (dialogType) {
                    case FREEMIUM:
                        subscribe(context, Brand.FREEMIUM);
                        break;

                    // Reaching the limit always offers the CONTESTONE brand, whether the user
                    // upgrades or subscribes.
                    case FREEMIUM_REACHED_LIMIT:
                        if (UserController.getInstance().isLoggedIn()) {
                            upgradeSubscription(context, Brand.CONTESTONE);
                        } else {
                            subscribe(context, Brand.CONTESTONE);
                        }
                        break;

                    case CONTESTONE:
                        if (UserController.getInstance().isLoggedIn()) {
                            upgradeSubscription(context, Brand.CONTESTONE);
                        } else {
                            // New users who are not logged in get the test brand: IS_NEW_USER true
                            // gives CONTESTONE_TEST, and absent or false gives CONTESTONE.
                            int brand = bundle.getBoolean("IS_NEW_USER", false) ? Brand.CONTESTONE_TEST : Brand.CONTESTONE;

                            subscribe(context, brand);
                        }
                        break;

                    case CONTESTONE_MAS:
                        if (UserController.getInstance().isLoggedIn()) {
                            // Unlike CONTESTONE, the MAS type picks the test brand for new users
                            // whether or not they are logged in.
                            int brand = bundle.getBoolean("IS_NEW_USER", false) ? Brand.MAS_TEST : Brand.MAS;
                            upgradeSubscription(context, brand);
                        } else {
                            int brand = bundle.getBoolean("IS_NEW_USER", false) ? Brand.MAS_TEST : Brand.MAS;
                            subscribe(context, brand);
                        }
                        // Acceptance is reported right after the request starts, before its
                        // outcome is known.
                        SendEvents.sendIncentiveUpselling(v.getContext(), v.getContext().getString(R.string.contestone_subscription_mas_accept));
                        break;
                }
                break;
        }
    }

    /**
     * Subscribes through UserController with the chosen brand; the listener updates state and the
     * UI when the server answers.
     */
    private void subscribe(final Context context, final int brand) {
        final HttpListener<LoginResponse> listener = new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, LoginResponse genericResponse) {
                onLoadProcessLockUI(false);

                // The three flags are set from the brand alone, so exactly one is true after
                // success; for example, MAS_TEST sets only the MAS flag.
                UserController.getInstance().setMasSubscription(brand == Brand.MAS || brand == Brand.MAS_TEST);
                UserController.getInstance().setContestoneSubscription(brand == Brand.CONTESTONE || brand == Brand.CONTESTONE_TEST);
                UserController.getInstance().setFreemiumSubscription(brand == Brand.FREEMIUM);

                // Analytics label: contestone takes precedence over ringtone, and anything else,
                // including freemium, reports none.
                String subscriptionType = "none";
                if (UserController.getInstance().isContestoneSubscription()) {
                    subscriptionType = "CONTESTONE".toLowerCase();
                } else if (UserController.getInstance().isMasSubscription()) {
                    subscriptionType = "RINGTONE".toLowerCase();
                }
                SendEvents.sendSubscription(context, new SubscriptionEvent((Activity) context, "upgrade", subscriptionType, true));

                if (genericResponse.getUser() != null && genericResponse.getUser().getName() != null) {
                    // Stores the returned user name in preferences when the reply carries one.
                    RbtPreferences.savePreference("KEY_USER_NAME", genericResponse.getUser().getName());
                }
                // Passes true as the first-subscription argument, which becomes
                // SHOW_WELCOME_DIALOG for the edit screen.
                dismissAfterSubscribeOrUpgradeSubscription(context, true);
                return true;
            }

            @Override
            public void onGenericError(final HttpResponse httpResponse, final LoginResponse genericResponse) {
                onLoadProcessLockUI(false);

                // The flags are unchanged on error, so the label reflects the subscription held
                // before this attempt.
                String subscriptionType = "none";
                if (UserController.getInstance().isContestoneSubscription()) {
                    subscriptionType = "CONTESTONE".toLowerCase();
                } else if (UserController.getInstance().isMasSubscription()) {
                    subscriptionType = "RINGTONE".toLowerCase();
                }

                SendEvents.sendSubscription(context, new SubscriptionEvent((Activity) context, "upgrade", subscriptionType, false));
                // The generic toast appears only when checkIdError returns false for this reply.
                if (!ErrorMessageUtil.checkIdError(getContext(), genericResponse)) {
                    Util.showToastOnUIThread(context, R.string.toast_generic_error);
                }
            }
        };
        // The Context is cast to Activity here and in the listener, so the dialog must be built
        // with an Activity context.
        UserController.getInstance().subscribe((Activity) context, listener, UserController.getInstance().getValidationCode(), UserController.getInstance().getMsisdn(), brand);
    }

    /**
     * Posts an upgrade that carries only the MSISDN and a Plan whose only field set is the brand.
     */
    private void upgradeSubscription(final Context context, final int brand) {
        UpgradeSubscription upgradeSubscription = new UpgradeSubscription();
        upgradeSubscription.setMsisdn(UserController.getInstance().getMsisdn());

        Plan plan = new Plan();
        plan.setBrand(brand);
        upgradeSubscription.setPlan(plan);

        RBTClient.getAPIService(context).userUpgrade(RBTClient.getHeaders(context), upgradeSubscription).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Hides the loading dialog first, on every outcome.
                onLoadProcessLockUI(false);
                if (response.isSuccessful()) {
                    UserController.getInstance().setMasSubscription(brand == Brand.MAS || brand == Brand.MAS_TEST);
                    UserController.getInstance().setContestoneSubscription(brand == Brand.CONTESTONE || brand == Brand.CONTESTONE_TEST);
                    // An upgrade always clears freemium, while subscribe sets it from the brand.
                    UserController.getInstance().setFreemiumSubscription(false);

                    String subscriptionType = "none";
                    if (UserController.getInstance().isContestoneSubscription()) {
                        subscriptionType = "CONTESTONE".toLowerCase();
                    } else if (UserController.getInstance().isMasSubscription()) {
                        subscriptionType = "RINGTONE".toLowerCase();
                    }
                    SendEvents.sendSubscription(context, new SubscriptionEvent((Activity) context, "upgrade", subscriptionType, true));

                    // Also passes true, so the edit screen gets SHOW_WELCOME_DIALOG true after an
                    // upgrade as well.
                    dismissAfterSubscribeOrUpgradeSubscription(context, true);

                } else {

                    String subscriptionType = "none";
                    if (UserController.getInstance().isContestoneSubscription()) {
                        subscriptionType = "CONTESTONE".toLowerCase();
                    } else if (UserController.getInstance().isMasSubscription()) {
                        subscriptionType = "RINGTONE".toLowerCase();
                    }
                    SendEvents.sendSubscription(context, new SubscriptionEvent((Activity) context, "upgrade", subscriptionType, false));
                    if (!ErrorMessageUtil.checkIdError(getContext(), response.body())) {
                        Util.showToastOnUIThread(context, R.string.toast_generic_error);
                    }
                    // Even on an unsuccessful reply, a name present in the body is saved to
                    // preferences.
                    if (response.body() != null && response.body().getName() != null) {
                        RbtPreferences.savePreference("KEY_USER_NAME", response.body().getName());
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                onLoadProcessLockUI(false);

                String subscriptionType = "none";
                if (UserController.getInstance().isContestoneSubscription()) {
                    subscriptionType = "CONTESTONE".toLowerCase();
                } else if (UserController.getInstance().isMasSubscription()) {
                    subscriptionType = "RINGTONE".toLowerCase();
                }
                SendEvents.sendSubscription(context, new SubscriptionEvent((Activity) context, "upgrade", subscriptionType, false));
                // A failed call has no reply to read an error id from (and repeating it here would
                // run the network on the main thread).
                Util.showToastOnUIThread(context, R.string.toast_generic_error);
            }
        });
    }

    /**
     * Routes the host activity after success. With a tone and a logged-in user it opens tone
     * editing with the tone and the flags; otherwise it reloads MainActivity's content. It then
     * broadcasts UPDATE_SCREEN and closes.
     */
    private void dismissAfterSubscribeOrUpgradeSubscription(Context context, boolean isFirstSubscription) {
        Tone tone = null;
        if (bundle != null) {
            tone = bundle.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM");
        }

        Activity activity = (Activity) context;

        if (tone != null && UserController.getInstance().isLoggedIn()) {
            // This local bundle hides the field of the same name; it holds only what the edit
            // screen receives.
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_TONE", tone);
            bundle.putBoolean("SHOW_WELCOME_DIALOG", isFirstSubscription);
            // MAS is checked before Contestone; after a success at most one of them is set,
            // because both the subscribe listener and the upgrade callback derive them from one
            // brand.
            if (UserController.getInstance().isMasSubscription()) {
                bundle.putBoolean("CONTESTONE", false);
                bundle.putBoolean("RINGTONE", true);
                goToEditToneFragment(activity, bundle);
            } else if (UserController.getInstance().isContestoneSubscription()) {
                bundle.putBoolean("CONTESTONE", true);
                bundle.putBoolean("RINGTONE", false);
                goToEditToneFragment(activity, bundle);
            } else if (UserController.getInstance().isFreemiumSubscription()) {
                // A freemium user goes to editing only with a tone that ToneController accepts as
                // freemium, and then with CONTESTONE true and no RINGTONE key.
                if (ToneController.isFreemiumTone(tone)) {
                    bundle.putBoolean("CONTESTONE", true);
                    goToEditToneFragment(activity, bundle);
                } else {
                    reloadContent(activity);
                }
            } else {
                reloadContent(activity);
            }
        } else {
            reloadContent(activity);
        }

        // Sent on every route, so listening screens refresh whatever branch was taken.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_SCREEN"));

        dismiss();
    }

    private void goToEditToneFragment(Activity activity, Bundle bundle) {

        // Matches by simple class name; any activity other than MainActivity is cast to
        // SearchResultActivity.
        if (MainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
            ((MainActivity) activity).goToEditToneFragment(bundle);
        } else {
            ((SearchResultActivity) activity).goToEditToneFragment(bundle);
        }
    }

    private void reloadContent(Activity activity) {
        // Only MainActivity is reloaded, matched by full component class name; other hosts are
        // left as they are.
        if (MainActivity.class.getName().equals(activity.getComponentName().getClassName())) {
            ((MainActivity) activity).reloadContentMenuBottom();
        }
    }

    /**
     * true shows and false hides the single LoadingDialog, which is created on the first call with
     * this dialog's context.
     */
    private void onLoadProcessLockUI(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared flag so that a later show on any instance works again.
        isAlreadyOpened = false;
    }

    @Override
    public void show() {
        // A call while any instance is open is ignored, which prevents stacked copies.
        if (!isAlreadyOpened) {
            isAlreadyOpened = true;
            super.show();
        }
    }
}
