/*
 * Holds a list of HomeTabResponse entries under the name catalogs, together with the error fields
 * inherited from BaseResponse.
 */
package br.com.fenrofen.rbt.data.model.home;

import br.com.fenrofen.rbt.data.model.BaseResponse;

import java.util.ArrayList;

public class HomeResponse extends BaseResponse {
    ArrayList<HomeTabResponse> catalogs;

    public HomeResponse() {
        super();
    }

    public ArrayList<HomeTabResponse> getCatalogs() {
        return this.catalogs;
    }

}
