/*
 * Callbacks a list header sends to its owner: open, show an action, and play from a ListHeaderItem
 * or a ListMusicBoxItem.
 */
package br.com.fenrofen.rbt.data.tone;

import br.com.fenrofen.rbt.ui.views.ListHeaderItem;
import br.com.fenrofen.rbt.ui.views.ListMusicBoxItem;

public interface HeaderListener {
    void onOpen();

    void onPlay(ListHeaderItem view);

    void onPlay(ListMusicBoxItem view);

    void onShowAction();
}
