package br.com.fenrofen.rbt.ui.dialogs;

import br.com.fenrofen.rbt.R;

/**
 * Tells the user the answer was wrong. The button hands control back to the target fragment,
 * which must implement QuizDialogContract.WrongAnswer.
 */
public class QuizWrongAnswerDialog extends QuizResultDialog {

    @Override
    protected int getTitle() {
        return R.string.quiz_dialog_wrong_title;
    }

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.quiz_dialog_wrong_message);
    }

    @Override
    protected void onOk() {
        if (getTargetFragment() instanceof QuizDialogContract.WrongAnswer) {
            ((QuizDialogContract.WrongAnswer) getTargetFragment()).DoSomeThingWhenWrongAnswer();
        }
    }
}
