/*
 * Four single-method callback interfaces, each a no-argument hook for one quiz event: correct
 * answer, time over, wrong answer and end of questions.
 */
package br.com.fenrofen.rbt.ui.dialogs;

public interface QuizDialogContract {

    interface CorrectAnswer {

        void DoSomeThingWhenCorrectAnswer();

    }

    interface TimeOver {

        void DoSomeThingWhenTimeOver();

    }

    interface WrongAnswer {

        void DoSomeThingWhenWrongAnswer();

    }

    interface QuestionsEnd {

        void DoSomeThingWhenQuestionEnd();

    }

}
