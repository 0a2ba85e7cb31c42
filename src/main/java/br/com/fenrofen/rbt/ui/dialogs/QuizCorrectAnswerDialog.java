package br.com.fenrofen.rbt.ui.dialogs;

import br.com.fenrofen.rbt.R;

/**
 * Tells the user the answer was right and how many points it earned (int argument POINTS). The
 * button hands control back to the target fragment, which must implement
 * QuizDialogContract.CorrectAnswer.
 */
public class QuizCorrectAnswerDialog extends QuizResultDialog {

    /**
     * Argument key of the points shown; the questions-end dialog reads the same key.
     */
    public static final String POINTS = "POINTS";

    @Override
    protected int getTitle() {
        return R.string.quiz_dialog_correct_title;
    }

    @Override
    protected CharSequence getMessage() {
        return getString(R.string.quiz_dialog_correct_message, getPoints());
    }

    @Override
    protected void onOk() {
        if (getTargetFragment() instanceof QuizDialogContract.CorrectAnswer) {
            ((QuizDialogContract.CorrectAnswer) getTargetFragment()).DoSomeThingWhenCorrectAnswer();
        }
    }
}
