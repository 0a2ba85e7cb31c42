/*
 * Describes one child entry of a promo catalog, with an id, display attributes, a validity window,
 * tones, editorials and banners, all read-only through getters. It mirrors PromoCatalogResponse
 * but drops the description and rule and adds editorials.
 */
package br.com.fenrofen.rbt.data.model.promo;

import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;
import java.util.List;

public class PromoChildrenResponse {

    private String id;
    private String alias;
    private String name;
    private String type;
    private String behavior;
    private String color;
    /**
     * Unlike startDate and endDate in PromoCatalogResponse, these fields use snake_case. Renaming
     * either one changes the key a name-based mapper such as Gson would match. The values stay
     * unparsed strings.
     */
    private String start_date;
    private String end_date;
    private ArrayList<Tone> tones;
    /**
     * Editorials appear only at this child level, not on the parent catalog.
     */
    private List<PromoEditorialsResponse> editorials;
    private List<PromoBannerResponse> banners;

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

    public List<PromoBannerResponse> getBanners() {
        return banners;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public List<PromoEditorialsResponse> getEditorials() {
        return editorials;
    }
}
