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
 * What the quiz result dialogs share: one layout with a title, a message and a button that
 * dismisses the dialog and hands control back to the target fragment, in a window with no title.
 */
abstract class QuizResultDialog extends DialogFragment {

    protected abstract int getTitle();

    protected abstract CharSequence getMessage();

    /**
     * Called once the button has dismissed the dialog.
     */
    protected abstract void onOk();

    /**
     * The int argument QuizCorrectAnswerDialog.POINTS, 0 when absent.
     */
    protected int getPoints() {
        return getArguments() != null ? getArguments().getInt(QuizCorrectAnswerDialog.POINTS, 0) : 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_dialog_result, container, false);

        ((TextView) view.findViewById(R.id.textViewQuizDialogTitle)).setText(getTitle());
        ((TextView) view.findViewById(R.id.textViewQuizDialogMessage)).setText(getMessage());

        view.findViewById(R.id.buttonQuizDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onOk();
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
