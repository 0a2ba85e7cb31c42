/*
 * Wraps another adapter and adds a footer row while more data is loading, so a list can grow page
 * by page. Binding a row among the last four starts loading and calls the listener's onEnd, which
 * is expected to hand the next page to appendAll or setData; those stop loading and report the new
 * rows. While isLoading is set, every count, type and bind query treats the extra last position as
 * the footer and passes the rest to the wrapped adapter.
 */
package com.fenrofen.lib.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrofen.libdownload.R;

import java.util.ArrayList;

public class EndlessListAdapter<T extends RecyclerView.Adapter & Appendable, K> extends RecyclerView.Adapter{

	private T adapter;
	private boolean isLoading;
	private boolean isLoadingRowShown;

	private boolean isEndOfList = false;
	/**
	 * View type reserved for the footer; the wrapped adapter's own view types must differ from it.
	 */
	private int TYPE_FOOTER = -1;

	private EndlessListAdapterListener endlessListAdapterListener;

	private class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}

		public void onBindViewHolder() {
			if(isEndOfList) {
				itemView.findViewById(R.id.genericListFooter_imageEnd).setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.genericListFooter_progressBar).setVisibility(View.INVISIBLE);
			} else {
				itemView.findViewById(R.id.genericListFooter_imageEnd).setVisibility(View.INVISIBLE);
				itemView.findViewById(R.id.genericListFooter_progressBar).setVisibility(View.VISIBLE);
			}
		}
	}

	public interface EndlessListAdapterListener {
		void onEnd();
	}

	public void appendAll(ArrayList<K> dataset, int totalSize) {
		if(adapter != null){
			// The loading row goes first, from the position it holds before the new rows come in.
			stopLoading();
			// Count before the append, which is where the new rows begin: with 10 rows and 5 new
			// ones, positions 10 to 14 are reported.
			int oldCount = 0;
			try {
				oldCount = adapter.getItemCount();
			} catch (Exception e) {}

			int newElements = dataset.size();
			adapter.appendAll(dataset);
			isEndOfList = totalSize > newElements ? true : false;
			this.notifyItemRangeInserted(oldCount, newElements);
		}
	}

	public void setEndlessListAdapterListener(EndlessListAdapterListener endlessListAdapterListener) {
		this.endlessListAdapterListener = endlessListAdapterListener;
	}

	public void setData(ArrayList<K> dataset){
		if(adapter != null){
			stopLoading();
			int oldCount = adapter.getItemCount();
			int newElements = dataset.size();
			adapter.appendAll(dataset);
			this.notifyItemRangeInserted(oldCount, newElements);
		}
	}

	public void setAdapter(T adapter) {
		this.adapter = adapter;
	}

	public T getAdapter() {
		return adapter;
	}

	private void doEndless(View view, int position){
		// Fires for the last four positions: with 20 rows it fires when position 16 to 19 is
		// bound, and only once until loading stops or the end is reached.
		if(!isLoading && !isEndOfList && position > getItemCount() -1 - 4){
			startLoading(view);
			if (endlessListAdapterListener != null) {
				endlessListAdapterListener.onEnd();
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == TYPE_FOOTER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_loading_item, parent, false);
			return new FooterViewHolder(v);
		}
		return this.adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isLoading && position == getItemCount() - 1) {
			((FooterViewHolder)holder).onBindViewHolder();
		} else {
			this.adapter.onBindViewHolder(holder, position);
		}

		doEndless(holder.itemView, position);
	}

	@Override
	public int getItemViewType(int position) {
		if(isLoading && getItemCount() - 1 == position) {
			return TYPE_FOOTER;
		}
		return this.adapter.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		if (adapter == null) {
			return 0;
		}
		return adapter.getItemCount() + (isLoading ? 1 : 0);
	}

	public void stopLoading() {
		boolean wasShown = isLoadingRowShown;
		isLoading = false;
		isLoadingRowShown = false;
		// Only a loading row the list was told of is removed: it is the row after the wrapped items.
		if (wasShown) {
			// isLoading is already false, so the count equals the wrapped count, which is the
			// footer's old position: with 10 rows, the footer at 10 is removed.
			this.notifyItemRangeRemoved(getItemCount(), 1);
		}
	}

	public void startLoading(View view){
		isLoading = true;
			// Posted rather than reported at once, since this runs from onBindViewHolder; the
			// check inside skips the insert if stopLoading ran first or the row is already shown.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (isLoading && !isLoadingRowShown) {
						isLoadingRowShown = true;
						notifyItemRangeInserted(getItemCount() - 1, 1);
					}
				}
			});
	}
}
