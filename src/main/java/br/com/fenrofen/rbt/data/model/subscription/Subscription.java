/*
 * Subscription state with status, begin and end dates, and plan.
 */
package br.com.fenrofen.rbt.data.model.subscription;

import br.com.fenrofen.rbt.data.model.BaseResponse;

public class Subscription extends BaseResponse {
    private String status, dateBegin, dateEnd;
    private Plan plan;

    public Plan getPlan() {
        return plan;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The match ignores case, so "CREATED" and "Created" both give true; a null status gives
     * false.
     */
    public boolean isCreated() {
        return (status != null && status.toLowerCase().compareTo("created") == 0);
    }
}
