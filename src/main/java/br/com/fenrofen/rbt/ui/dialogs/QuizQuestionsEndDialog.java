package br.com.fenrofen.rbt.ui.dialogs;

import br.com.fenrofen.rbt.R;

/**
 * Tells the user there are no questions left today, with today's total points (int argument
 * QuizCorrectAnswerDialog.POINTS). The button hands control back to the target fragment, which
 * must implement QuizDialogContract.QuestionsEnd.
 */
public class QuizQuestionsEndDialog extends QuizResultDialog {

    @Override
    protected int getTitle() {
        return R.string.quiz_dialog_questions_end_title;
    }

    @Override
    protected CharSequence getMessage() {
        return getString(R.string.quiz_dialog_questions_end_message, getPoints());
    }

    @Override
    protected void onOk() {
        if (getTargetFragment() instanceof QuizDialogContract.QuestionsEnd) {
            ((QuizDialogContract.QuestionsEnd) getTargetFragment()).DoSomeThingWhenQuestionEnd();
        }
    }
}
