/*
 * Callbacks a tone list fragment uses to update, add, remove, refresh or collapse items.
 */
package br.com.fenrofen.rbt.data.tone;

import br.com.fenrofen.rbt.data.model.tone.Tone;

public interface ToneListListener {
  boolean updateItem(String itemId);
  int addItem(Tone item);
  int removeItem(String itemId);
  void updateList();
  void closeAll();

}
