/*
 * Holds the parameters of an activation or deactivation event for SendEvents. The constructor
 * replaces a null or empty session or catalog with ScreenType.NONE.nameLower(), and each String
 * getter turns any remaining null into the text "null".
 */
package br.com.fenrofen.rbt.data.analytics.event;

import br.com.fenrofen.rbt.data.analytics.type.ScreenType;

public class ActivationEvent {

    private String type;
    private boolean all;
    private int count;
    private String from;
    private String session;
    private String catalog;


    public ActivationEvent(String type, boolean all, int count, String from, String session, String catalog) {
        this.type = type;
        this.all = all;
        this.count = count;
        this.from = from;

        // This default applies only in the constructor. setSession and setCatalog store their
        // argument as is, so a later null reads back as "null" and an empty string stays empty.
        if(session == null || session.isEmpty()) {
            this.session = ScreenType.NONE.nameLower();
        } else {
            this.session = session;
        }
        if(catalog == null || catalog.isEmpty()) {
            this.catalog = ScreenType.NONE.nameLower();
        } else {
            this.catalog = catalog;
        }

    }

    public String getType() {
        return type == null ? "null" : type;
    }


    public boolean getAll() {
        return all;
    }

    public int getCount() {
        return count;
    }

    public String getFrom() {
        return from == null ? "null" : from;
    }

    public String getSession() {
        return session == null ? "null" : session;
    }

    public String getCatalog() {
        return catalog == null ? "null" : catalog;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
