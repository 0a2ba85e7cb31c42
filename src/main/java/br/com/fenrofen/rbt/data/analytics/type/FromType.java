/*
 * Enumerates origin kinds; nameLower lowercases the constant name, so ACTIVATE_PREVIEW gives
 * "activate_preview".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum FromType {
    ACTIVATE,
    ACTIVATE_PREVIEW,
    EDIT,
    MUSICBOX;

    public String nameLower() {
        return name().toLowerCase();
    }
}
