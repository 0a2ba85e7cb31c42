/*
 * Tone row that reports deselection to a listener, normally the adapter, and holds a listing mode.
 * On bind it runs the base binding, then for tones DataProvider reports as not activated passes
 * the selected state to setSelected, where only a false value reaches onDisselectTone. Mode starts
 * as SELECT_MODE and is replaced by setMode or onModeChange.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.Context;

import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.tone.SelectableToneAdapter.ListingMode;
import br.com.fenrofen.rbt.data.tone.SelectableToneAdapter.OnModeChangeListener;

/**
 *
 * A ToneListItem-based UI which support selecting or disselecting a View
 */
public class SelectableToneListItem extends ToneListItem implements OnModeChangeListener {

    private OnSelectToneListItemListener onSelectToneListener;
    private ListingMode mode = ListingMode.SELECT_MODE;

    /**
     * With no listener, setSelected has no effect.
     */
    public SelectableToneListItem(Context context) {
        super(context);
    }

    public SelectableToneListItem(Context context, OnSelectToneListItemListener onSelectToneListener) {
        super(context);
        this.onSelectToneListener = onSelectToneListener;
    }

    /**
     * Only deselection is forwarded; selecting leaves the listener untouched.
     */
    public void setSelected(boolean selected, boolean update) {
        if( onSelectToneListener != null && !selected ) {
            onSelectToneListener.onDisselectTone(tone);
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void onModeChange(ListingMode mode) {
        this.mode = mode;
    }

    public void setMode(ListingMode mode) {
        this.mode = mode;
    }

    public void onBindViewHolder(Tone tone, boolean selected, int pos) {
        super.onBindViewHolder(tone, pos);
        // Activated tones skip selection handling entirely.
        if( !DataProvider.getInstance().isActivated(tone) ) {
            if( selected ) {
                setSelected(true, false);
            } else {
                setSelected(false, false);
            }
        }
    }
}
