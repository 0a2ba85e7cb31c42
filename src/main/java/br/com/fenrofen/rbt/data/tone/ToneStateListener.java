/*
 * Single callback that receives a tone whose state has changed.
 */
package br.com.fenrofen.rbt.data.tone;

import br.com.fenrofen.rbt.data.model.tone.Tone;

public interface ToneStateListener {
  void onToneStateChanged(Tone tone);
}
