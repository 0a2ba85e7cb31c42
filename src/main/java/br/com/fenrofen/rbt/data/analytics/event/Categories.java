/*
 * Holds the categories skip flag as text: the boolean constructor stores "true" or "false", and
 * the no-argument one reads back "null".
 */
package br.com.fenrofen.rbt.data.analytics.event;

public class Categories {

    private String skip;

    public Categories() {}

    public Categories(boolean skip) {
        this.skip = String.valueOf(skip);
    }


    public String getSkip() {
        return skip == null ? "null" : skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }


}
