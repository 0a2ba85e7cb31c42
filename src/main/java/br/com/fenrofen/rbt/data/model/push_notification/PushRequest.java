package br.com.fenrofen.rbt.data.model.push_notification;

/**
 * Body of the device register call: the user's number and the push token of this device.
 */
public class PushRequest {

    private String msisdn;

    private String token;

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
