/*
 * Fragment dialog with a cancel button and a confirm button. On confirm it sends a profile
 * analytics event, then logs out through the UserController singleton, then notifies the target
 * fragment, and finally dismisses itself.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ProfileEvent;

/**
 * Asks the user to confirm the logout. On confirm the user's session is cleared and the target
 * fragment, which must implement LogoutContract, is told through onPositiveButtonClick.
 */
public class LogoutDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_dialog_logout, container, false);

        view.findViewById(R.id.rbt_dialogLogout_btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog: nothing is reset and no callback runs.
                dismiss();
            }
        });

        view.findViewById(R.id.rbt_dialogLogout_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile event reads the subscription, so it is built before the reset.
                SendEvents.sendProfile(v.getContext(), new ProfileEvent(false, null, true, false));
                UserController.getInstance().logout(v.getContext());

                // If no target fragment was set, or it does not implement LogoutContract, the
                // callback is skipped; the logout has already happened either way.
                if (getTargetFragment() instanceof LogoutContract) {
                    ((LogoutContract) getTargetFragment()).onPositiveButtonClick();
                }
                dismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the content view is set, and
        // DialogFragment sets the content only after onCreateDialog returns.
        if (dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
