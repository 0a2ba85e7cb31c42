/*
 * Holds a user's profile on top of the BaseResponse fields: name, msisdn, version, subscription,
 * and the user's tone boxes and ringtone boxes. The getters return the stored lists themselves, so
 * changes made through them alter this user's state.
 */
package br.com.fenrofen.rbt.data.model.user;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import java.util.ArrayList;

public class User extends BaseResponse {

    private String name;
    /**
     * This class has no setter for version, so it stays 0 unless it is assigned some other way.
     */
    private int version;
    private String msisdn;
    private ArrayList<ToneBox> toneBoxes;
    private ArrayList<RingtoneBox> ringToneBoxes;
    private Subscription subscription;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public ArrayList<ToneBox> getToneBoxes() {
        return this.toneBoxes;
    }

    public void setToneBoxes(final ArrayList<ToneBox> toneBoxes) {
        this.toneBoxes = toneBoxes;
    }

    public ArrayList<RingtoneBox> getRingToneBoxes() {
        return ringToneBoxes;
    }

    public void setRingToneBoxes(ArrayList<RingtoneBox> ringToneBoxes) {
        this.ringToneBoxes = ringToneBoxes;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }
}
