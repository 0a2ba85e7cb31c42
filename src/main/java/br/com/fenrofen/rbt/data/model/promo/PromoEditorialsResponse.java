package br.com.fenrofen.rbt.data.model.promo;

/**
 * Editorial text of a promo; its content is the promo rules link shown to the user.
 */
public class PromoEditorialsResponse {

    private String content;

    public String getContent() {
        return content;
    }
}
