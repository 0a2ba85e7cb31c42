package br.com.fenrofen.rbt.ui.dialogs;

import br.com.fenrofen.rbt.R;

/**
 * Tells the user the time to answer ran out. The button hands control back to the target
 * fragment, which must implement QuizDialogContract.TimeOver.
 */
public class QuizTimeOverDialog extends QuizResultDialog {

    @Override
    protected int getTitle() {
        return R.string.quiz_dialog_time_over_title;
    }

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.quiz_dialog_time_over_message);
    }

    @Override
    protected void onOk() {
        if (getTargetFragment() instanceof QuizDialogContract.TimeOver) {
            ((QuizDialogContract.TimeOver) getTargetFragment()).DoSomeThingWhenTimeOver();
        }
    }
}
