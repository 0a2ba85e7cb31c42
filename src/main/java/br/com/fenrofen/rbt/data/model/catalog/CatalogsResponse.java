/*
 * Wraps a list of Catalog entries plus the inherited error fields. The getter returns the stored
 * list itself.
 */
package br.com.fenrofen.rbt.data.model.catalog;

import br.com.fenrofen.rbt.data.model.BaseResponse;

import java.util.ArrayList;

public class CatalogsResponse extends BaseResponse {

    private ArrayList<Catalog> catalogs;

    public ArrayList<Catalog> getCatalogs() {
        return this.catalogs;
    }
}
