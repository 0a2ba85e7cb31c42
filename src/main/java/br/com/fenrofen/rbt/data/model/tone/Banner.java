package br.com.fenrofen.rbt.data.model.tone;

/**
 * A banner image of a plan.
 */
public class Banner {

    private String url;

    public String getUrl() {
        return url;
    }
}
