/*
 * Shows a confirmation dialog for cancelling the subscription; pressing confirm calls
 * UserController.unsubscribe with a loading dialog shown and both buttons disabled. On success it
 * shows a confirmation message, dismisses itself and resets the local user state. On failure it
 * shows a toast and turns the buttons back on. isShown is cleared in onDismiss and keeps late
 * callbacks from touching views, and availableToPress stops a second request while one is pending.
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

import com.fenrofen.lib.ui.utils.Util;

public class CancelSubscriptionContestoneDialog extends DialogFragment {

    private LoadingDialog loadingDialog;
    /**
     * True until onDismiss; both callbacks check it before showing dialogs, toasts or changing
     * buttons.
     */
    private boolean isShown = true;
    /**
     * Cleared on the first confirm tap and set back to true in the callbacks, so taps in between
     * are ignored.
     */
    private boolean availableToPress = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.register_dialog_cancel_subscription_confirm, container);

        final View btNo = view.findViewById(R.id.registerDialogCancelSubContestone_imageViewClose);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        // Created with the view; it is dismissed in both callbacks and again in onDismiss.
        loadingDialog = new LoadingDialog(getContext());
        final View btYes = view.findViewById(R.id.registerDialogCancelSubContestone_buttonConfirm);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(availableToPress) {
                    // The flag is cleared before the loader and request start, so a second tap
                    // during that time is ignored.
                    availableToPress = false;
                    loadingDialog.show();
                    btYes.setEnabled(false);
                    btNo.setEnabled(false);
                    // The user state is reset even when the reply comes after the dialog is gone.
                    final Context appContext = getContext().getApplicationContext();
                    UserController.getInstance().unsubscribe(getContext(), new RingtoneController.DownloadListener() {
                        @Override public void success() {
                            // Dismissed whether or not the dialog is still shown, so the loader
                            // never outlives the request.
                            loadingDialog.dismiss();
                            if(isShown) {
                                CancelSubscriptionMessageDialog message = new CancelSubscriptionMessageDialog(getActivity(), getResources().getString(R.string.register_cancel_confirm_message_contestone));
                                message.show();
                                dismiss();
                            }
                            // Runs after the message is shown and the dialog is dismissed, and
                            // also when the dialog was already gone.
                            availableToPress = true;
                            UserController.getInstance().partialReset(appContext);
                        }

                        @Override public void failure() {
                            loadingDialog.dismiss();
                            // A failure after dismissal leaves the flag cleared; nothing on screen
                            // is left to restore.
                            if(isShown) {
                                Util.showToast(getContext(), R.string.toast_generic_error);
                                btYes.setEnabled(true);
                                btNo.setEnabled(true);
                                availableToPress = true;
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss so a late show doesn't throw; an
     * IllegalStateException is logged and the dialog is not shown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("CancelSubsContestoneD", "Exception", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before super so failure callbacks that arrive later skip UI work. The loading
        // dialog goes with this one, while its window is still attached.
        isShown = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    public static void showDialog(FragmentManager fragmentManager) {
        CancelSubscriptionContestoneDialog activatedPlan = new CancelSubscriptionContestoneDialog();
        activatedPlan.show(fragmentManager, "DialogActivatedPlan");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        // Back and outside touches can't close it, so only the close and confirm buttons end the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
