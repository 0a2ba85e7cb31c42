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
 * Tells the user the answer was right and how many points it earned (int argument POINTS). The
 * button hands control back to the target fragment, which must implement
 * QuizDialogContract.CorrectAnswer.
 */
public class QuizCorrectAnswerDialog extends DialogFragment {

    /**
     * Argument key of the points shown; the questions-end dialog reads the same key.
     */
    public static final String POINTS = "POINTS";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_dialog_result, container, false);

        ((TextView) view.findViewById(R.id.textViewQuizDialogTitle)).setText(R.string.quiz_dialog_correct_title);
        int points = getArguments() != null ? getArguments().getInt(POINTS, 0) : 0;
        ((TextView) view.findViewById(R.id.textViewQuizDialogMessage)).setText(getString(R.string.quiz_dialog_correct_message, points));

        view.findViewById(R.id.buttonQuizDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getTargetFragment() instanceof QuizDialogContract.CorrectAnswer) {
                    ((QuizDialogContract.CorrectAnswer) getTargetFragment()).DoSomeThingWhenCorrectAnswer();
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
