package br.com.fenrofen.rbt.data.model.caller;

import java.util.ArrayList;

/**
 * Named group of callers that a tone box or ringtone box can be tied to.
 */
public class CallerGroup {

    private String id;

    private String name;

    private ArrayList<Caller> callers;

    public CallerGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Caller> getCallers() {
        return callers;
    }

    public void setCallers(ArrayList<Caller> callers) {
        this.callers = callers;
    }
}
