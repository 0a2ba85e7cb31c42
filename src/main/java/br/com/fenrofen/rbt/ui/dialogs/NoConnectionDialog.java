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

/**
 * Tells the user there is no connection. The confirm button hands control back to the host
 * activity, which must implement NoConnectionContract (the splash retries from there).
 */
public class NoConnectionDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_dialog_no_connection, container, false);

        view.findViewById(R.id.rbt_dialogNoConnection_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getActivity() instanceof NoConnectionContract) {
                    ((NoConnectionContract) getActivity()).clickOnConfirmDialog();
                }
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the button closes it, so the host always gets the confirm call.
        setCancelable(false);
        return dialog;
    }
}
