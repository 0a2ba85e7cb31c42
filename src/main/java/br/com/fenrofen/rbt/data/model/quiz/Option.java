package br.com.fenrofen.rbt.data.model.quiz;

/**
 * One answer option of a quiz question.
 */
public class Option {

    private String optionId;

    private String text;

    public String getOptionId() {
        return optionId;
    }

    public String getText() {
        return text;
    }
}
