/*
 * Callback for the ringtone switch, saying whether all callers should be removed.
 */
package br.com.fenrofen.rbt.ui.edit_tone;

public interface EditToneContract {
    void onRingtoneSwitchClick(boolean booleanDeleteAllCallers);
}
