/*
 * Plain mutable holder for one quiz reply: the question id, the chosen option id and a reply
 * token. Each is a string with a getter and setter, and none is validated.
 */
package br.com.fenrofen.rbt.data.model.quiz;

public class Answer {
    private String questionId;

    private String optionId;

    private String replyToken;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getReplyToken() {
        return replyToken;
    }

    public void setReplyToken(String replyToken) {
        this.replyToken = replyToken;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

}
