package br.com.fenrofen.rbt.data.tone;

import br.com.fenrofen.rbt.data.model.tone.Tone;

/**
 * Selection and deselection of a tone item arrive through separate callbacks.
 */
public interface OnSelectToneListItemListener {

    /**
    * Callback of ON select listener
    */
    public boolean onSelectTone(Tone tone, boolean notifyIfFull);

    /**
    *  Callback of ON dis-select listener
    */
    public boolean onDisselectTone(Tone tone);
}
