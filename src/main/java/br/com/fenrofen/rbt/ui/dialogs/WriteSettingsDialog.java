/*
 * Explains the need and sends the user to the system screen that grants this app permission to
 * write settings. Cancel only dismisses. OK builds the manage-write-settings intent for this
 * package, starts it, and dismisses whether or not the start worked. onCreateDialog removes the
 * window title, so only the inflated layout is shown.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.fenrofen.rbt.R;

/**
 * Explains why the app needs to modify system settings (the default ringtone) and opens the
 * system screen where the user grants it. The caller checks Settings.System.canWrite again on its
 * next try.
 */
public class WriteSettingsDialog extends DialogFragment {

    private static final String TAG = "WriteSettingsDialog";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_dialog_write_settings, container, false);

        view.findViewById(R.id.rbt_dialogWriteSettings_btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.rbt_dialogWriteSettings_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the screen on this app's own entry instead of the list
                // of all apps.
                intent.setData(Uri.parse("package:" + v.getContext().getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no activity handles the action, the failure is only logged and the user
                    // gets no message; the dialog still closes below.
                    Log.d(TAG, "onClick: " + e.getMessage());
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
        // requestFeature must run before the dialog's window gets its content, which
        // DialogFragment attaches after this method returns; calling it later throws.
        if (dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
