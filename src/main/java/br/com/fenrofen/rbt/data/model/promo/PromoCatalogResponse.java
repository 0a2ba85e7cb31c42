/*
 * Describes one promo catalog: identifiers, display attributes, a validity window, a rule string,
 * its tones, its banners and nested children. The class is read-only, with getters but no setters
 * or constructor. Nested PromoChildrenResponse entries repeat much of this shape one level down.
 */
package br.com.fenrofen.rbt.data.model.promo;

import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;
import java.util.List;

public class PromoCatalogResponse {

    /**
     * Values can only come from direct field population, such as a name-based JSON mapper, so
     * field names define the expected keys.
     */
    private String id;
    private String name;
    private String alias;
    private String behavior;
    private String type;
    private String color;
    /**
     * The dates are kept as raw strings. Nothing here parses them or checks that the start comes
     * before the end.
     */
    private String startDate;
    private String endDate;
    private String description;
    private String promoRule;
    private ArrayList<Tone> tones;
    private List<PromoBannerResponse> banners;
    /**
     * Each child carries its own tones and banners, plus editorials, which this level lacks.
     */
    private List<PromoChildrenResponse> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getBehavior() {
        return behavior;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getPromoRule() {
        return promoRule;
    }

    public List<PromoBannerResponse> getBanners() {
        return banners;
    }

    public List<PromoChildrenResponse> getChildren() {
        return children;
    }
}
