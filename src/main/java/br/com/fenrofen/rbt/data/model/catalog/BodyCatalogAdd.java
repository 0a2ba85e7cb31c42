package br.com.fenrofen.rbt.data.model.catalog;

/**
 * Body of the request that stores the catalogs a user chose.
 */
public class BodyCatalogAdd {

    private String msisdn;

    private String[] catalogsIds;

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setCatalogsIds(String[] catalogsIds) {
        this.catalogsIds = catalogsIds;
    }
}
