/*
 * Quiz ranking data: the current user's score and position as ints, which default to 0 when unset,
 * plus a list of Position entries.
 */
package br.com.fenrofen.rbt.data.model.quiz;

import java.util.ArrayList;

public class Ranking {
    private int yourScore;

    private int yourPosition;

    /**
     * The setter stores the list reference itself, so later changes to the passed list show up
     * here.
     */
    private ArrayList<Position> ranking;

    public int getYourScore() {
        return this.yourScore;
    }

    public void setYourScore(int yourScore) {
        this.yourScore = yourScore;
    }

    public int getYourPosition() {
        return this.yourPosition;
    }

    public void setYourPosition(int yourPosition) {
        this.yourPosition = yourPosition;
    }

    public ArrayList<Position> getRanking() {
        return this.ranking;
    }

    public void setRanking(ArrayList<Position> ranking) {
        this.ranking = ranking;
    }
}
