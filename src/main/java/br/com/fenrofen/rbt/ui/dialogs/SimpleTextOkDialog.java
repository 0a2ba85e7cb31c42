/*
 * Shows one text message with an OK button that only dismisses the dialog. The text travels in the
 * arguments bundle under "DefaultDialogText". The overridden setArguments copies it into a field
 * at the moment arguments are set, and onCreateView later puts that field into the TextView.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.R;

public class SimpleTextOkDialog extends DialogFragment {

    /**
     * Filled by setArguments, not by onCreateView, so it is ready before the view is inflated.
     */
    private String text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_simple_text_ok_dialog, container);
        ((TextView)view.findViewById(R.id.rbt_simpleTextOkDialog_tv)).setText(text);

        view.findViewById(R.id.rbt_simpleTextOkDialog_btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Keeps the instance and its text field across configuration changes.
        setRetainInstance(true);

        return view;
    }

    /**
     * Reads the key at once, so args must be non-null here; a bundle without the key leaves the
     * text null.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        text = args.getString("DefaultDialogText");
    }

    /**
     * Public entry point; the text may be any string and is shown as is.
     */
    public static void showSimpleTextOkDialog(FragmentManager manager, String text) {
        DialogFragment dialog = new SimpleTextOkDialog();

        showDialog(manager, dialog, text);
    }

    /**
     * Calling setArguments runs the override above, so the text field is filled before show.
     */
    private static void showDialog(FragmentManager manager, DialogFragment dialog, String text) {
        Bundle args = new Bundle();
        args.putString("DefaultDialogText", text);
        dialog.setArguments(args);
        dialog.show(manager, "DefaultDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested before the content view is added, as the window requires.
        if(dialog.getWindow() != null) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
