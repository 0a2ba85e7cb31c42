/*
 * A RecyclerView adapter that draws a mutable list of Tone objects as ToneListItem rows and edits
 * that list by tone id. Add, remove and append change the list without notifying the view, so
 * callers follow them with updateList or updateItem. While the adapter is on an attached list, a
 * local broadcast receiver redraws every row for three actions. It registers when the adapter is
 * attached to a RecyclerView, drops out when the view leaves its window, and registers again with
 * a redraw when the view returns. Binding the last row asks endlessListAdapterListener for more
 * tones, and the type and isPromo fields change how rows are bound.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.RbtApplication;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.profile.MyAccountToneFragment;

import java.util.ArrayList;

public class EditableToneAdapter extends RecyclerView.Adapter<EditableToneAdapter.ViewHolder> implements ToneListListener, com.fenrofen.lib.ui.list.Appendable<Tone> {

    /**
     * closeCurrent clears this, together with currentItemPosition, only when the row reports
     * itself opened.
     */
    protected ToneListItem currentItem;
    private ArrayList<Tone> tones;
    /**
     * -1 means no row is open.
     */
    private int currentItemPosition = -1;

    private boolean showDownloadOption;
    private boolean showActivateOption = true;
    private boolean showPlayOption = true;
    /**
     * Compared against the MyAccountToneFragment constants while binding. A null value, or any
     * other value, hides nothing.
     */
    private String type;
    /**
     * When true, the last row is left unbound.
     */
    private boolean isPromo = false;

    private BroadcastReceiver broadcastReceiver;
    private EndlessListAdapterListener endlessListAdapterListener;

    public EndlessListAdapterListener getEndlessListAdapterListener() { return endlessListAdapterListener; }

    /**
     * The local receiver lives while the adapter's list is on a window; it is registered when the
     * adapter is attached to a RecyclerView.
     */
    public EditableToneAdapter(){
        super();
    }

    public void setEndlessListAdapterListener(EndlessListAdapterListener endlessListAdapterListener) {
        this.endlessListAdapterListener = endlessListAdapterListener;
    }


    /**
     * Register BroadcastReceiver that refreshes the list when the default ringtone,
     * the added tones or the contact list change
     */
    private void registerReceiver(){
        // All three actions redraw every row. The receiver is kept in a field so that
        // unregisterReceiver can find it and so that a non-null value marks it as registered.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null){
                    if (intent.getAction().equals("UPDATE_DEFAULT_RINGTONE_BUTTON")) {
                        notifyDataSetChanged();
                    }
                    else if (intent.getAction().equals("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED")){
                        notifyDataSetChanged();
                    }
                    else if (intent.getAction().equals("UPDATE_CONTACT_LIST")){
                        notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_DEFAULT_RINGTONE_BUTTON");
        intentFilter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED");
        intentFilter.addAction("UPDATE_CONTACT_LIST");
        // LocalBroadcastManager only delivers broadcasts sent inside this process. Using the
        // application context keeps registration independent of any Activity.
        LocalBroadcastManager.getInstance(RbtApplication.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    public void setTones(ArrayList<Tone> tones) {
        // The caller's list is stored itself, so later adds, removes and clearTones change the
        // caller's list too.
        this.tones = tones;
        notifyDataSetChanged();
    }

    public void setTones(ArrayList<Tone> tones, boolean isPromo) {
        // Unlike the one-argument form, this does not notify. The rows redraw only on a later
        // updateList or another notify.
        this.tones = tones;
        this.isPromo = isPromo;
    }

    public void setTones(ArrayList<Tone> tones, String type) {
        this.tones = tones;
        this.type = type;
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    /**
     * Searches by id, so a different Tone object with the same id is found.
     */
    public int findItem(Tone tone) {
        return findItem(tone.getId());
    }

    public int findItem(String id) {
        int position = -1;
        // A linear scan that returns the first matching index. The list must be set first, and
        // each tone needs a non-null id for compareTo.
        for (int i = 0; i < tones.size(); i++) {
            Tone t = tones.get(i);
            if (t.getId().compareTo(id) == 0) {
                return i;
            }
        }

        return position;
    }

    @Override
    public int addItem(Tone tone) {
        int position = findItem(tone);
        if (position == -1) {
            tones.add(tone);
            return tones.size() - 1;
        }
        return -1;
    }

    @Override
    public int removeItem(String id) {
        for (int i = 0; i < tones.size(); i++) {
            Tone t = tones.get(i);
            if (t.getId().compareTo(id) == 0) {
                removeItem(i);
                return i;
            }
        }

        return -1;
    }

    public void removeItem(int index) {
        tones.remove(index);
    }

    @Override
    public void updateList() {
        notifyDataSetChanged();
    }

    @Override
    public void closeAll() {
        closeCurrent();
    }


    public void setShowDownloadOption(boolean showDownloadOption) {
        this.showDownloadOption = showDownloadOption;
    }

    @Override
    public void appendAll(ArrayList<Tone> tones) {
        if (this.tones == null) {
            this.tones = new ArrayList<>();
        }
        this.tones.addAll(tones);
    }

    @Override
    public boolean updateItem(String toneId) {
        int positionFound = findItem(toneId);
        if (positionFound != -1) {
            notifyItemChanged(positionFound);
            return true;
        }

        return false;
    }


    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    private OnItemOpenedListener onItemOpenedListener;

    public void setOnItemOpenedListener(OnItemOpenedListener onItemOpenedListener) {
        this.onItemOpenedListener = onItemOpenedListener;
    }

    public void closeCurrent() {
        closeCurrent(true);
    }

    public void closeCurrent(boolean withAnimation) {
        if (currentItem != null && currentItem.isOpened()) {
            currentItem = null;
            currentItemPosition = -1;
        }
    }

    /**
     * A screen going away detaches its list from the window but leaves this adapter set on it, so
     * the receiver follows the list's window.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Broadcasts sent while detached were missed, so all rows are redrawn when the view
            // comes back.
            if (broadcastReceiver == null) {
                registerReceiver();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            unregisterReceiver();
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The check avoids registering a second receiver if one is still held.
        if (broadcastReceiver == null) {
            registerReceiver();
        }
        recyclerView.addOnAttachStateChangeListener(windowListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(windowListener);
        // Both this path and window detach call unregisterReceiver. Its null check makes a second
        // call do nothing.
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(RbtApplication.getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public EditableToneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, and viewType is ignored because there is
        // one row kind.
        ToneListItem listItem = new ToneListItem(parent.getContext());
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(EditableToneAdapter.ViewHolder holder, int position) {

        holder.onBindViewHolder(position);

        // Example: with 30 tones, binding position 29 calls loadMoreTones. Each later rebind of
        // that row calls it again.
        if (endlessListAdapterListener != null && position == tones.size() - 1) {
            endlessListAdapterListener.loadMoreTones();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before a list is set.
        return tones != null ? tones.size() : 0;
    }

    public void clearTones() {
        // Clears the shared list in place without notifying. EndlessToneAdapter instead replaces
        // the list with a new one.
        tones.clear();
    }

    public interface OnItemOpenedListener {
        void onItemOpened();
    }

    public interface EndlessListAdapterListener {
        public void loadMoreTones();
    }

    /**
     * An inner class, so it reads the adapter's tones, isPromo and type at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ToneListItem view;

        public ViewHolder(ToneListItem v) {
            super(v);
            view = v;
        }

        public void onBindViewHolder(int position) {

            // Example: with isPromo set and 5 tones, position 4 returns here. The recycled view
            // keeps whatever it showed last.
            if (isPromo && tones.size() == position + 1) {
                return;
            }

            view.onBindViewHolder(tones.get(position), position);
            if (type != null) {
                // CONTESTONE lists hide the ringtone control and RINGTONE lists hide the
                // contestone control. Any other type leaves both visible.
                if (type.equals(MyAccountToneFragment.CONTESTONE)) {
                    view.hideRingtone(true);
                }

                if (type.equals(MyAccountToneFragment.RINGTONE)) {
                    view.hideContestone(true);
                }
            }

        }
    }
}
