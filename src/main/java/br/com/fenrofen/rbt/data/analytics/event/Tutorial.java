/*
 * Tutorial-event values: pages is set by the caller and reads "null" while unset, and skip is
 * always "true".
 */
package br.com.fenrofen.rbt.data.analytics.event;

public class Tutorial {

    private String pages;

    public String getPages() {
        return pages == null ? "null" : pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getSkip(){
        return "true";
    }

}
