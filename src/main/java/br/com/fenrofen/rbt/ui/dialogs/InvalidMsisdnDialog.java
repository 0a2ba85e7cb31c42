/*
 * Dialog fragment telling the user a number is invalid; its close and OK buttons both just dismiss
 * it. showDialog builds it with the Caller packed into its arguments, and the setArguments
 * override copies that Caller into a field. onCreateDialog gives the window no title and a
 * transparent background, so only the inflated layout shows.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.caller.Caller;

public class InvalidMsisdnDialog extends DialogFragment {

    private Caller caller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_dialog_invalid_msisdn, container);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.rbt_dialogInvalidMsisdn_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Keeps this fragment instance across configuration changes, so the cached caller field
        // survives when the activity is recreated.
        setRetainInstance(true);
        return view;
    }

    public static void showDialog(FragmentManager fragmentManager, Caller caller) {
        InvalidMsisdnDialog dialog = new InvalidMsisdnDialog();
        Bundle bundle = new Bundle();
        // This key must match the one setArguments reads back.
        bundle.putParcelable("Caller", caller);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DialogInvalidMsisdn");
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Runs whenever arguments are set, so args must not be null here.
        caller = args.getParcelable("Caller");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return dialog;
    }
}
