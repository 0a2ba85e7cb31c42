package br.com.fenrofen.rbt.data.model.faq;

/**
 * One question of the help FAQ with its answer.
 */
public class Faq {

    private String question;

    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
