/*
 * Adapter with exactly one row, an ErrorStatusView built from the status, network and home flags
 * given to the constructor plus optional empty-message and image resources.
 */
package com.fenrofen.lib.ui.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrofen.libdownload.R;

public class ErrorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int status;
    private boolean hasNetwork;
    private boolean canShowHome;
    /**
     * -1 means the view keeps its own default; the constructor replaces both fields with library
     * defaults.
     */
    private int emptyMsgResId = -1;
    private int emptyImageResId = -1;

    protected class ErrorListItemViewHolder extends RecyclerView.ViewHolder {
        public ErrorListItemViewHolder(ErrorStatusView view) {
            super(view);
        }
    }

    public ErrorListAdapter(int status, boolean hasNetwork, boolean canShowHome) {
        this.status = status;
        this.hasNetwork = hasNetwork;
        this.canShowHome = canShowHome;

        emptyMsgResId  = R.string.status_list_empty_list_mesg;
        emptyImageResId= R.drawable.status_list_generic_error;
    }

    public void setEmptyImageResId(int emptyImageResId) {
        this.emptyImageResId = emptyImageResId;
    }

    public void setEmptyMsgResId(int emptyMsgResId) {
        this.emptyMsgResId = emptyMsgResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ErrorStatusView view = new ErrorStatusView(parent.getContext());

        if (emptyImageResId != -1) {
            view.setEmptyImageResId(emptyImageResId);
        }

        if (emptyMsgResId != -1) {
            view.setEmptyMsgResId(emptyMsgResId);
        }

        // The parent's height is passed as the minimum height, so the single row fills the list;
        // the view is fully set up here, which is why binding does nothing.
        view.setData(status, parent.getHeight(), hasNetwork, canShowHome);
        return new ErrorListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        return 1;
    }
}
