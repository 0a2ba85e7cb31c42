/*
 * Top-level promo payload holding a list of PromoCatalogResponse entries. It does not extend
 * BaseResponse, so it carries no error fields.
 */
package br.com.fenrofen.rbt.data.model.promo;

import java.util.List;

public class PromoResponse {

    List<PromoCatalogResponse> catalogs;

    public List<PromoCatalogResponse> getCatalogs() {
        return this.catalogs;
    }
}
