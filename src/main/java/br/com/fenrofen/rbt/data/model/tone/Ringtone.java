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

    public String getIdPhonogram() {
        return idPhonogram;
    }

    public void setIdPhonogram(String idPhonogram) {
        this.idPhonogram = idPhonogram;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public Callers getCallerGroup() {
        return callerGroup;
    }

    public void setCallerGroup(Callers callerGroup) {
        this.callerGroup = callerGroup;
    }
}
