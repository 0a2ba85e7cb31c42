/*
 * Two int counters for quiz progress, remaining questions and today's total points. Both are 0
 * until set, and the setters accept any int without range checks.
 */
package br.com.fenrofen.rbt.data.model.quiz;

public class ResultStatus {

    private int remainingQuestions;

    private int todaysTotalPoints;

    public int getRemainingQuestions() {
        return remainingQuestions;
    }

    public void setRemainingQuestions(int remainingQuestions) {
        this.remainingQuestions = remainingQuestions;
    }

    public int getTodaysTotalPoints() {
        return todaysTotalPoints;
    }

    public void setTodaysTotalPoints(int todaysTotalPoints) {
        this.todaysTotalPoints = todaysTotalPoints;
    }
}
