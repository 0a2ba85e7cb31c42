package br.com.fenrofen.rbt.data.model.quiz;

/**
 * Result of an answer: the points earned (0 when wrong) and the id of the correct option.
 */
public class ResultAnswer {

    private int earnedPoints;

    private String correctOption;

    public int getEarnedPoints() {
        return earnedPoints;
    }

    public String getCorrectOption() {
        return correctOption;
    }
}
