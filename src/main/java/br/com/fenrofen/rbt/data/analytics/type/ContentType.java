/*
 * Enumerates content kinds; nameLower returns the lowercase constant name, e.g. "wallpaper".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum ContentType {
    TONE,
    RINGTONE,
    CONTESTONE,
    EMOJITONO,
    WALLPAPER;

    public String nameLower() {
        return name().toLowerCase();
    }
}
