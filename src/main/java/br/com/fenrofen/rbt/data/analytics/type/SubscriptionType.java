/*
 * Enumerates subscription kinds; nameLower returns the lowercase constant name, e.g. "freemium".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum SubscriptionType {
    NONE,
    FREEMIUM,
    CONTESTONE,
    CONTESTONEMAS;

    public String nameLower() {
        return name().toLowerCase();
    }
}
