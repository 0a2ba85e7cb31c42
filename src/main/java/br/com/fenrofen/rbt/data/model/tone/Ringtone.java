package br.com.fenrofen.rbt.data.model.tone;

import br.com.fenrofen.rbt.data.model.caller.Callers;

/**
 * Body of the ringtone add/remove requests: the tone (idPhonogram), the user's number and the
 * callers the ringtone is set for.
 */
public class Ringtone {

    private String idPhonogram;

    private String msisdn;

    private Callers callerGroup;

    public Ringtone() {
    }

    public void setIdPhonogram(String idPhonogram) {
        this.idPhonogram = idPhonogram;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setCallerGroup(Callers callerGroup) {
        this.callerGroup = callerGroup;
    }
}
