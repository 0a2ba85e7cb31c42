/*
 * Callback interfaces for quiz lists; Question reports a tapped answer's outcome and points to its
 * host.
 */
package br.com.fenrofen.rbt.ui.quiz;

public interface QuizAdapterContract {
    public interface Ranking {
    }

    //RecyclerView (Questions)
    public interface Question {
        void OnAnswerClick(int position, boolean isCorrectAnswer, int earnedPoints);
    }

}
