package br.com.fenrofen.rbt.data.model.promo;

/**
 * A promo banner image. The type names the target screen ("MOBILE" for the app).
 */
public class PromoBannerResponse {

    private String type;

    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
