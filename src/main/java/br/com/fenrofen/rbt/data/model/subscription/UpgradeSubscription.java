/*
 * Pairs an msisdn with the plan to switch that line's subscription to.
 */
package br.com.fenrofen.rbt.data.model.subscription;

public class UpgradeSubscription {
    private String msisdn;
    private Plan plan;

    public UpgradeSubscription() {
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
