package br.com.fenrofen.rbt.data.model.quiz;

import java.util.List;

/**
 * A quiz question with its options. replyLimit is the time to answer, in seconds; replyToken must
 * be sent back with the answer.
 */
public class Question {

    private String questionId;

    private String text;

    private int replyLimit;

    private String replyToken;

    private List<Option> options;

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public int getReplyLimit() {
        return replyLimit;
    }

    public String getReplyToken() {
        return replyToken;
    }

    public List<Option> getOptions() {
        return options;
    }
}
