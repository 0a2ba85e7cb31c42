/*
 * Enumerates navigation tabs; nameLower returns the lowercase constant name, e.g. "quiz".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum BottomNavigationType {
    SEARCH,
    CATEGORY,
    TONOS,
    QUIZ,
    PROFILE;

    public String nameLower() {
        return name().toLowerCase();
    }
}
