/*
 * Wraps an EditableToneAdapter in the library's EndlessListAdapter and forwards the
 * ToneListListener calls to it. setAdapter must run before any other method, because each one uses
 * the kept adapter.
 */
package br.com.fenrofen.rbt.data.tone;

import br.com.fenrofen.rbt.data.model.tone.Tone;

import com.fenrofen.lib.ui.list.EndlessListAdapter;

import java.util.ArrayList;

public class EndlessToneAdapter extends EndlessListAdapter<EditableToneAdapter, Tone> implements ToneListListener {

    /**
     * Kept alongside the copy passed to super, so that getAdapter can return the concrete type.
     */
    private EditableToneAdapter adapter;

    @Override
    public void setAdapter(EditableToneAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public EditableToneAdapter getAdapter() {
        return adapter;
    }

    public void clearTones() {
        // Swaps in a new empty list, and the one-argument setTones notifies, so the rows clear on
        // screen.
        adapter.setTones(new ArrayList<Tone>());
    }

    @Override
    public int removeItem(String id) {
        return adapter.removeItem(id);
    }

    @Override
    public int addItem(Tone tone) {
        return adapter.addItem(tone);
    }

    @Override
    public void updateList() {
        adapter.updateList();
    }

    @Override
    public void closeAll() {
        adapter.closeAll();
    }

    public void closeCurrent(boolean withAnimation) {
        adapter.closeCurrent(withAnimation);
    }

    public int getCurrentItemPosition() {
        return adapter.getCurrentItemPosition();
    }

    @Override
    public boolean updateItem(String toneId) {
        return false;
    }
}
