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

import br.com.fenrofen.rbt.R;

/**
 * Tells the user the time to answer ran out. The button hands control back to the target
 * fragment, which must implement QuizDialogContract.TimeOver.
 */
public class QuizTimeOverDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_dialog_result, container, false);

        ((TextView) view.findViewById(R.id.textViewQuizDialogTitle)).setText(R.string.quiz_dialog_time_over_title);
        ((TextView) view.findViewById(R.id.textViewQuizDialogMessage)).setText(R.string.quiz_dialog_time_over_message);

        view.findViewById(R.id.buttonQuizDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getTargetFragment() instanceof QuizDialogContract.TimeOver) {
                    ((QuizDialogContract.TimeOver) getTargetFragment()).DoSomeThingWhenTimeOver();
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
        return dialog;
    }
}
