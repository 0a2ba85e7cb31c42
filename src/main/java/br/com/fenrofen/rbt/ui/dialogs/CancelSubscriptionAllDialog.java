/*
 * Shows a confirmation dialog with two ways out of the current plans: "yes" unsubscribes from
 * everything, and the second button moves the user to another plan brand. Both paths first check
 * system write permission, then show a loading dialog, disable all three buttons and clear
 * availableToPress, so only one request runs at a time. The callbacks hide the loader, turn the
 * buttons back on and reset the flag; the isShown branches also show messages or close the dialog.
 * isShown is cleared in onDismiss, and most callback paths check it before touching views or
 * resources. The dialog can't be cancelled by back or an outside touch, so only its buttons close
 * it.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.subscription.Plan;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.subscription.UpgradeSubscription;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.utils.ErrorMessageUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.utils.Util;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelSubscriptionAllDialog extends DialogFragment {

    /**
     * Created along with the view and shown over this dialog while a request is pending; onDismiss
     * also dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * True until onDismiss; callbacks check it so replies that arrive after the dialog is gone
     * skip dialogs, toasts and button changes.
     */
    private boolean isShown = true;
    /**
     * Cleared when a request starts, so repeated taps are ignored until a callback sets it back to
     * true.
     */
    private boolean availableToPress = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_dialog_cancel_subscription, container);

        loadingDialog = new LoadingDialog(getContext());

        // The close button only dismisses; it is disabled during requests along with the other
        // two.
        final View btNo = view.findViewById(R.id.registerDialogCancelSubAll_imageViewClose);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final View btMas = view.findViewById(R.id.registerDialogCancelSubAll_buttonContestoneMas);
        final View btYes = view.findViewById(R.id.registerDialogCancelSubAll_buttonContestone);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(availableToPress) {
                    // When the permission check returns false, the tap does nothing more here and
                    // no request starts.
                    if(RingtoneController.checkSystemWritePermission(getContext())) {
                        loadingDialog.show();
                        availableToPress = false;

                        btYes.setEnabled(false);
                        btNo.setEnabled(false);
                        btMas.setEnabled(false);

                        // The ringtones are deleted before the unsubscribe request is sent, so
                        // they are gone even if that request fails.
                        RingtoneController.deleteAllRingtoneWithPermission(getActivity());

                        // Captured now because the fragment may be detached when success runs, and
                        // getContext would then return null.
                        final Context appContext = getContext().getApplicationContext();
                        UserController.getInstance().unsubscribe(getContext(), new RingtoneController.DownloadListener() {
                            @Override public void success() {
                                availableToPress = true;

                                // The local user state is reset before the confirmation message is
                                // built and shown, even when the dialog is already gone.
                                UserController.getInstance().partialReset(appContext);
                                // When the dialog is already gone, onDismiss has already dismissed
                                // the loader, so nothing visible is left to update.
                                if (isShown) {
                                    CancelSubscriptionMessageDialog subscriptionDialog = new CancelSubscriptionMessageDialog(getActivity(), getResources().getString(R.string.register_cancel_confirm_message_all_plans));
                                    loadingDialog.dismiss();
                                    subscriptionDialog.show();
                                    dismiss();
                                }
                            }

                            @Override public void failure() {
                                // After dismissal this branch skips everything, including
                                // resetting availableToPress.
                                if(isShown) {
                                    availableToPress = true;
                                    Util.showToast(getContext(), R.string.toast_generic_error);
                                    btYes.setEnabled(true);
                                    btNo.setEnabled(true);
                                    btMas.setEnabled(true);
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });

        btMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(availableToPress) {
                    if(RingtoneController.checkSystemWritePermission(getContext())) {
                        loadingDialog.show();
                        availableToPress = false;
                        btYes.setEnabled(false);
                        btNo.setEnabled(false);
                        btMas.setEnabled(false);

                        // The current subscription is fetched first because the target brand of
                        // the upgrade depends on the current plan's brand.
                        UserController.getInstance().getUserSubscriptionInfo(getContext(), new HttpListener<Subscription>() {
                            @Override
                            public boolean onSuccess(HttpResponse httpResponse, Subscription subscription) {
                                // Only code 200 goes on to the upgrade; any other code takes the
                                // same recovery path as onGenericError.
                                if (httpResponse.getResponseCode() == 200) {
                                    RingtoneController.deleteAllRingtoneWithPermission(getActivity());

                                    // The upgrade request carries the stored msisdn and a new Plan
                                    // whose only field set here is the brand.
                                    final UpgradeSubscription upgradeSubscription = new UpgradeSubscription();
                                    upgradeSubscription.setMsisdn(UserController.getInstance().getMsisdn());

                                    Plan plan = new Plan();
                                    upgradeSubscription.setPlan(plan);

                                    // Target brand depends on the brand of the current plan
                                    plan.setBrand(56);
                                    // Current brand 59 gives target brand 55; any other current
                                    // brand, for example 57, keeps 56.
                                    if(subscription.getPlan().getBrand() == 59) {
                                        plan.setBrand(55);
                                    }

                                    // Retrofit runs the call in the background and delivers
                                    // onResponse or onFailure later through this callback.
                                    RBTClient.getAPIService(getContext()).userUpgrade(
                                            RBTClient.getHeaders(getContext()), upgradeSubscription
                                    ).enqueue(new Callback<User>() {
                                        @Override
                                        public void onResponse(Call<User> call, Response<User> response) {
                                            // The loader and buttons are restored for any HTTP
                                            // reply, before its outcome is checked and without
                                            // checking isShown.
                                            availableToPress = true;
                                            loadingDialog.dismiss();
                                            btYes.setEnabled(true);
                                            btNo.setEnabled(true);
                                            btMas.setEnabled(true);

                                            // On success the local flags switch to Contestone
                                            // only: MAS and freemium off, Contestone on; the
                                            // msisdn is passed back to setMsisdn unchanged.
                                            if (response.isSuccessful()) {
                                                UserController.getInstance().setMasSubscription(false);
                                                UserController.getInstance().setFreemiumSubscription(false);
                                                UserController.getInstance().setContestoneSubscription(true);
                                                UserController.getInstance().setMsisdn(UserController.getInstance().getMsisdn());
                                                new CancelSubscriptionMessageDialog(getActivity(), getResources().getString(R.string.register_cancel_confirm_message_contestone_mas)).show();
                                                dismiss();
                                            } else if (!ErrorMessageUtil.checkIdError(getContext(), response.body())) {
                                                Util.showToastOnUIThread(getContext(), R.string.toast_generic_error);
                                            }
                                        }

                                        // Called when no HTTP reply arrived at all, for example on
                                        // a network error.
                                        @Override
                                        public void onFailure(Call<User> call, Throwable t) {
                                            if (isShown) {
                                                loadingDialog.dismiss();
                                                btYes.setEnabled(true);
                                                btNo.setEnabled(true);
                                                btMas.setEnabled(true);
                                                availableToPress = true;

                                                // A failed call has no reply to read an error id
                                                // from; executing it again throws "Already executed".
                                                Util.showToast(getContext(), R.string.toast_generic_error);
                                            }
                                        }
                                    });
                                } else {
                                    // A reply other than 200 may still carry an error id in the
                                    // subscription body, so checkIdError gets the first chance to
                                    // report it.
                                    if (isShown) {
                                        if (!ErrorMessageUtil.checkIdError(getContext(), subscription)) {
                                            Util.showToast(getContext(), R.string.toast_generic_error);
                                        }
                                        loadingDialog.dismiss();
                                        btYes.setEnabled(true);
                                        btNo.setEnabled(true);
                                        btMas.setEnabled(true);
                                        availableToPress = true;
                                    }
                                }
                                return true;
                            }

                            @Override
                            public void onGenericError(HttpResponse httpResponse, Subscription subscription) {
                                if (isShown) {
                                    if (!ErrorMessageUtil.checkIdError(getContext(), subscription)) {
                                        Util.showToast(getContext(), R.string.toast_generic_error);
                                    }
                                    loadingDialog.dismiss();
                                    btYes.setEnabled(true);
                                    btNo.setEnabled(true);
                                    btMas.setEnabled(true);
                                    availableToPress = true;
                                }
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before super so callbacks that arrive during or after dismissal see the dialog
        // as gone. The loading dialog goes with this one, while its window is still attached.
        isShown = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    public static void showDialog(FragmentManager fragmentManager) {
        CancelSubscriptionAllDialog activatedPlan = new CancelSubscriptionAllDialog();
        activatedPlan.show(fragmentManager, "DialogActivatedPlan");
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the activity has saved
     * its state doesn't throw; an IllegalStateException from the transaction is logged, and the
     * dialog does not appear.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("CancelSubsAllDialog", "Exception", e);
        }
    }

    /**
     * Back and outside touches are disabled, so a pending request can't lose its dialog except
     * through the buttons.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
