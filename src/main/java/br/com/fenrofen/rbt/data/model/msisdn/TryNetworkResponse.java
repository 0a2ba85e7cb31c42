package br.com.fenrofen.rbt.data.model.msisdn;

/**
 * Reply of the header-enrichment call: the number the network identified, its country and a
 * validation code to log in with. Every field may be null when the network gave no number.
 */
public class TryNetworkResponse {

    private String msisdn;

    private String countryCode;

    private String validateCode;

    public String getMsisdn() {
        return msisdn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getValidateCode() {
        return validateCode;
    }
}
