package br.com.fenrofen.rbt.data.model.caller;

import java.util.List;

/**
 * Caller list sent as the callerGroup of a ringtone add/remove request.
 */
public class Callers {

    private List<Caller> callers;

    public Callers(List<Caller> callers) {
        this.callers = callers;
    }
}
