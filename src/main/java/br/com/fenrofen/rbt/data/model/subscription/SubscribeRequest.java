/*
 * Gathers the msisdn, validation code and chosen plan for a subscription request.
 */
package br.com.fenrofen.rbt.data.model.subscription;

public class SubscribeRequest {
    private String msisdn, validateCode;
    private Plan plan;

    public SubscribeRequest() {
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    /**
     * Creates an empty Plan on first use so that a brand can be set before any plan is assigned.
     * Otherwise it changes the brand on whatever Plan is already held, including one passed to
     * setPlan.
     */
    public void setBrand(int brand) {
        if (plan == null) {
            plan = new Plan();
        }

        plan.setBrand(brand);
    }
}
