/*
 * Enumerates screens; nameLower returns the lowercase constant name, so MUSIC_BOX gives
 * "music_box".
 */
package br.com.fenrofen.rbt.data.analytics.type;

public enum ScreenType {
    NONE,
    SEARCH,
    MUSIC_BOX,
    BANNER,
    BANNER_FREE,
    EDIT_TONE,
    CONTESTONE,
    RINGTONE,
    ACCOUNT,
    CATEGORY;

    public String nameLower() {
        return name().toLowerCase();
    }
}
