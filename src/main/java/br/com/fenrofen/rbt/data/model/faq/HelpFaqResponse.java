/*
 * Carries a list of Faq questions plus the inherited error fields. The setter stores the given
 * list reference directly, without copying.
 */
package br.com.fenrofen.rbt.data.model.faq;

import br.com.fenrofen.rbt.data.model.BaseResponse;

import java.util.ArrayList;

public class HelpFaqResponse extends BaseResponse {
    private ArrayList<Faq> questions;

    public ArrayList<Faq> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Faq> questions) {
        this.questions = questions;
    }
}
