/*
 * Enumerates action kinds; nameLower returns each constant's name lowercased, e.g. "delete".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum ActionType {
    INCLUDE,
    EDIT,
    DELETE;

    public String nameLower() {
        return name().toLowerCase();
    }
}
