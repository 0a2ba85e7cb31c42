/*
 * Read-only ranking row with no setters; a position or score never assigned stays 0.
 */
package br.com.fenrofen.rbt.data.model.quiz;

/**
 * One row of the quiz ranking.
 */
public class Position {

    private int position;

    private int score;

    private String name;

    public int getPosition() {
        return position;
    }

    public int getScore() {
        return score;
    }

    public String getName() {
        return name;
    }
}
