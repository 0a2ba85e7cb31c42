/*
 * Supplies the cancel_subscription values, computing both on each call: the connection type from
 * the held Activity and the subscription tier from UserInfo.
 */
package br.com.fenrofen.rbt.data.analytics.event;

import android.app.Activity;

import br.com.fenrofen.rbt.utils.ConnectionTypeUtil;

public class CancelSubscriptionEvent {

    private Activity activity;

    public CancelSubscriptionEvent(Activity activity){
        this.activity = activity;
    }

    public String getConnection(){
        return ConnectionTypeUtil.getConnection(activity);
    }

    public String getType(){
        return UserInfo.getSubscription();
    }


}
