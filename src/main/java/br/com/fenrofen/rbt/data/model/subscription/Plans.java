/*
 * Wraps a list of subscription plans, exposed through its getter.
 */
package br.com.fenrofen.rbt.data.model.subscription;

import java.util.ArrayList;

public class Plans {
    private ArrayList<Plan> plans;

    public ArrayList<Plan> getPlans() {
        return plans;
    }
}
