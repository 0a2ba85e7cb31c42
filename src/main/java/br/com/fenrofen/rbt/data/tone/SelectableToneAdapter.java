/*
 * Adapter that keeps a lazily created list of at most five selected tones, fed by list rows
 * through the OnSelectToneListItemListener callbacks. Each row it creates is a
 * SelectableToneListItem wired back to this adapter, and on bind the holder hands the row its
 * tone, whether that tone is selected and the adapter's current mode. When a new tone is refused
 * because the selection is full, a local broadcast can be sent through LocalBroadcastManager using
 * the constructor's context. Mode starts as LISTING_MODE and changes only through setMode.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;

/**
 *
 * A ToneAdapter-based Adapter which support items selection
 */
public class SelectableToneAdapter extends EditableToneAdapter implements OnSelectToneListItemListener {

    /**
     * Action of the local broadcast sent when a new tone is refused because the selection already
     * holds the maximum.
     */
    public static final String LOCAL_BROADCAST_MAX_SELECTION_SIZE_REACHED = "br.com.fenrofen.rbt.tone.SelectableToneAdapter.LOCAL_BROADCAST_MAX_SELECTION_SIZE_REACHED";
    public static final String LOCAL_BROADCAST_SELECTION_MODE_ACTIVATED = "br.com.fenrofen.rbt.tone.SelectableToneAdapter.LOCAL_BROADCAST_SELECTION_MODE_ACTIVATED";
    public static final String LOCAL_BROADCAST_SELECTION_MODE_DISABLED = "br.com.fenrofen.rbt.tone.SelectableToneAdapter.LOCAL_BROADCAST_SELECTION_MODE_DISABLED";
    /**
     * With five tones held, any further distinct tone is refused.
     */
    private static final int SELECTION_MAX_SIZE = 5;

    public interface OnModeChangeListener {
        public void onModeChange(ListingMode mode);
    }

    public enum ListingMode {
        LISTING_MODE,
        SELECT_MODE
    }

    /**
     * Stays null until the first selectTone call, so getSelectedTones returns null before then.
     */
    private ArrayList<Tone> selectedTones;
    private ListingMode mode = ListingMode.LISTING_MODE;

    private Context context;

    private ArrayList<OnModeChangeListener> onModeChangeListeners;

    public SelectableToneAdapter(Context context) {
        super();
        this.context = context;
        mode = ListingMode.LISTING_MODE;
    }

    @Override
    public boolean onSelectTone(final Tone tone, boolean notifyIfFull) {

        return selectTone(tone, notifyIfFull);
    }

    @Override
    public boolean onDisselectTone(final Tone tone) {

        return unselectTone(tone);
    }

    /**
     * Returns true when the tone ends up selected (already present or just added) and false only
     * when full; for example, with five held, a held tone returns true while a new one returns
     * false and broadcasts if notifyIfFull. Presence is checked with Tone.equals.
     */
    public boolean selectTone(Tone tone, boolean notifyIfFull) {

        if ( selectedTones == null ) {
            selectedTones = new ArrayList<>();
        }

        if( !selectedTones.contains(tone) ) {
            if( selectedTones.size() >= SELECTION_MAX_SIZE ) {
                if( notifyIfFull ) {
                    notifyMaxSelectionSizeReached();
                }
                return false;
            } else {
                selectedTones.add(tone);
            }
        }

        return true;
    }

    /**
     * Returns true whenever the list exists, even if the tone was not in it, and false only before
     * any selection was made.
     */
    public boolean unselectTone(Tone tone) {
        if( selectedTones != null ) {
            selectedTones.remove(tone);
            return true;
        }
        return false;
    }

    public boolean isToneSelected(Tone tone) {
        if( selectedTones != null ) {
            return selectedTones.contains(tone);
        }
        return false;
    }

    public void addOnModeChangeListener(OnModeChangeListener listener) {
        if( onModeChangeListeners == null ) {
            onModeChangeListeners = new ArrayList<>();
        }
        onModeChangeListeners.add(listener);
    }

    /**
     * Uses the context given to the constructor, so that context must be non-null here.
     */
    private void notifyMaxSelectionSizeReached() {
        Intent localBroadcastIntent = new Intent();
        localBroadcastIntent.setAction(LOCAL_BROADCAST_MAX_SELECTION_SIZE_REACHED);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(localBroadcastIntent);
    }

    @Override
    public EditableToneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing this adapter as the row's listener routes row selection events to selectTone and
        // unselectTone.
        SelectableToneListItem item = new SelectableToneListItem(parent.getContext(), this);
        return new ViewHolder(item);
    }

    public ArrayList<Tone> getSelectedTones() {
        return selectedTones;
    }

    public ListingMode getMode() {
        return mode;
    }

    public void setMode(ListingMode mode) {
        this.mode = mode;
    }

    class ViewHolder extends EditableToneAdapter.ViewHolder {
        private SelectableToneListItem viewRef;
        public ViewHolder(SelectableToneListItem itemView) {
            super(itemView);
            viewRef = itemView;
            // The adapter's listener list keeps a reference to every row created.
            addOnModeChangeListener(viewRef);
        }
        @Override
        public void onBindViewHolder(int position) {
            super.onBindViewHolder(position);
            Tone tone  = getTones().get(position);
            viewRef.onBindViewHolder(tone, isToneSelected(tone), position);
            // Applied on every bind so a recycled row takes the adapter's current mode.
            viewRef.setMode(mode);
        }
    }
}
