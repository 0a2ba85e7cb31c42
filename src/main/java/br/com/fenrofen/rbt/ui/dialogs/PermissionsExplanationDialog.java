/*
 * Shows a dialog whose OK button dismisses it and opens the system's app-details settings screen
 * for this app, and whose cancel icon only dismisses it. Callers use the static show method, which
 * creates the fragment, stores a cancel listener and displays it. The clickedOk flag links the OK
 * button to onDestroy: any close other than OK counts as a cancel, and the stored listener is then
 * called with a null view.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.R;

public class PermissionsExplanationDialog extends DialogFragment {

    /**
     * Set only by the OK button and read in onDestroy to decide whether the cancel listener runs.
     */
    private boolean clickedOk = false;
    /**
     * Passed in through show rather than the arguments bundle, so it exists only on this in-memory
     * instance.
     */
    private View.OnClickListener onCancelClickListener;

    private void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * The arguments bundle is empty; the only per-call input is the listener set just before
     * showing.
     */
    public static void show(FragmentManager manager, View.OnClickListener cancelListener){
        PermissionsExplanationDialog dialog = new PermissionsExplanationDialog();
        dialog.setOnCancelClickListener(cancelListener);
        dialog.setArguments(new Bundle());
        dialog.show(manager, "DialogPermissionsExplanation");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_permissions_explanation_dialog, container);

        // Leaves clickedOk false, so onDestroy treats this close as a cancel.
        view.findViewById(R.id.rbt_aboutDialogLogout_iconCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.rbt_permissionsExplanationDialog_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Must be true before onDestroy runs, or the cancel listener would fire even
                // though the user chose OK.
                clickedOk = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" scheme URI with this app's package name makes the settings action
                // open this app's page; with no context it falls back to an empty part.
                Uri uri = Uri.fromParts("package",getContext() != null && getContext().getPackageName() != null ? getContext().getPackageName() : "", null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        // The retained fragment is not destroyed on configuration changes, so the listener and
        // clickedOk survive a rotation and onDestroy is not called by it.
        setRetainInstance(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs for back, outside touch or the cancel icon alike, so each of these reaches the
        // listener.
        if(!clickedOk && onCancelClickListener != null) {
            onCancelClickListener.onClick(null);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before content is set; the transparent background
        // lets the layout's own shape show.
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        return dialog;
    }
}
