/*
 * Feeds a RecyclerView with a banner header at row 0, followed by the rows of a wrapped
 * EditableToneAdapter that setData stores and hands to the DefaultBannerAdapter base class.
 * Because of the header, a tone index becomes a row position one higher, both in updateItem and in
 * getCurrentItemPosition. onCreateHeader builds the header view from the music boxes and
 * highlights held here, and bindHeader rebuilds it on each bind. closeAll, closeCurrent and
 * getCurrentItemPosition cast the inherited adapter field to EditableToneAdapter.
 */
package br.com.fenrofen.rbt.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import br.com.fenrofen.rbt.data.tone.HeaderListener;
import br.com.fenrofen.rbt.data.tone.ToneListListener;
import br.com.fenrofen.rbt.ui.views.DefaultBannerAdapter;
import br.com.fenrofen.rbt.ui.views.HomeTabHeadersView;
import br.com.fenrofen.rbt.ui.views.ListHeaderItem;
import br.com.fenrofen.rbt.ui.views.ListMusicBoxItem;

import java.util.ArrayList;

public class HomeTabAdapter extends DefaultBannerAdapter implements ToneListListener {

	protected ArrayList<ToneBox> musicBoxes;
	protected ArrayList<Tone> highlights;
	protected String tabName;
	protected EditableToneAdapter musicAdapter;
	private HomeTabAdapterListener homeTabAdapterListener;
	/**
	 * Holds the most recently created header view; each onCreateHeader call replaces it.
	 */
	private HomeTabHeadersView homeTabHeadersView;
	public static final int TYPE_HEADER_1 = 0;

	public HomeTabAdapter() {
		super("");
	}

	public void setHomeTabAdapterListener(HomeTabAdapterListener homeTabAdapterListener) {
		this.homeTabAdapterListener = homeTabAdapterListener;
	}

	/**
	 * Stores the three inputs and registers a listener that calls stopHeaders when a row of the
	 * tone adapter opens. It then refreshes all rows and passes the tone adapter to the base
	 * class. musics may be null, as the two-argument form passes, and tabName keeps its earlier
	 * value.
	 */
	public void setData(ArrayList<ToneBox> musics, ArrayList<Tone> hightlightTones,
	                    EditableToneAdapter musicAdapter) {
		this.musicAdapter = musicAdapter;
		this.highlights = hightlightTones;
		this.musicBoxes = musics;

		this.musicAdapter.setOnItemOpenedListener(new EditableToneAdapter.OnItemOpenedListener() {
			@Override
			public void onItemOpened() {
				stopHeaders();
			}
		});
		notifyDataSetChanged();
		super.setAdapter(musicAdapter);
	}

	/**
	 * Works like the three-argument form, but also records the tab name that the next header built
	 * in onCreateHeader receives.
	 */
	public void setData(ArrayList<ToneBox> musics, ArrayList<Tone> highlights,
	                    EditableToneAdapter toneAdapter, String name) {
		this.musicAdapter = toneAdapter;
		this.highlights = highlights;
		this.musicBoxes = musics;
		this.tabName = name;
		this.musicAdapter.setOnItemOpenedListener(new EditableToneAdapter.OnItemOpenedListener() {
			@Override
			public void onItemOpened() {
				stopHeaders();
			}
		});
		notifyDataSetChanged();
		super.setAdapter(musicAdapter);
	}

	/**
	 * Used for a header with highlights only: the music boxes are set to null.
	 */
	public void setData(ArrayList<Tone> hightlightTones, EditableToneAdapter musicAdapter) {
		setData(null, hightlightTones, musicAdapter);
	}

	public EditableToneAdapter getMusicAdapter() {
		return musicAdapter;
	}

	/**
	 * Searches linearly and returns the index of the first highlight whose id equals id, or -1
	 * when none matches.
	 */
	private int findHighLight(String id) {
		for (int i = 0; i < highlights.size(); i++) {
			if (highlights.get(i).getId().compareTo(id) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Refreshes each row that shows the tone: the header at row 0 when the id is among the
	 * highlights, and the list row one past its tone index, so tone 4 refreshes row 5. The result
	 * is false in every case.
	 */
	@Override
	public boolean updateItem(String id) {
		int found = findHighLight(id);
		if (found != -1) {
			notifyItemChanged(0);
		}
		found = musicAdapter.findItem(id);
		if (found != -1) {
			notifyItemChanged(found + 1);
		}
		return false;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
	}

	/**
	 * Builds a new header view and lets the registered listener adjust it before the holder
	 * exists. The holder then receives the current lists and tab name.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateHeader(ViewGroup container) {
		homeTabHeadersView = new HomeTabHeadersView(container.getContext());

		if (homeTabAdapterListener != null) {
			homeTabAdapterListener.onCreateHeader(homeTabHeadersView);
		}

		return new HeaderViewHolder(homeTabHeadersView, musicBoxes, highlights,this.tabName);
	}

	/**
	 * Counts one header row plus the tone rows, so 20 tones give 21. While emptyList is set the
	 * count is 1, the message row, unless highlights exist. In that case the flag is cleared here
	 * and the normal count is returned, so later getItemViewType calls see the cleared flag.
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		if (emptyList && highlights != null) {
			emptyList = false;
			count = adapter.getItemCount();
		} else if (emptyList) {
			return 1;
		} else {
			count = adapter.getItemCount();
		}
		return count + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header type and every other row is TYPE_ITEM. While emptyList is set,
		// every row is TYPE_EMPTY_LIST_MESSAGE.
		int viewType = position == 0 ? TYPE_HEADER_1 : TYPE_ITEM;
		if (emptyList) {
			viewType = TYPE_EMPTY_LIST_MESSAGE;
		}
		return viewType;
	}

	@Override
	public int getTitlePosition() {
		return 0;
	}

	@Override
	public int addItem(Tone toneBox) {
		return -1;
	}

	@Override
	public int removeItem(String toneListId) {
		return -1;
	}

	@Override
	public void updateList() {
		notifyDataSetChanged();
	}

	@Override
	public void closeAll() {
		((EditableToneAdapter) adapter).closeAll();
	}

	/**
	 * Converts the wrapped adapter's current item index into a row position by adding the header
	 * row, so index 2 becomes row 3.
	 */
	public int getCurrentItemPosition() {
		return ((EditableToneAdapter) adapter).getCurrentItemPosition() + 1;
	}

	public void closeCurrent(boolean andLastSelected, int first) {
		closeCurrent(andLastSelected);
	}

	public void closeCurrent(boolean andLastSelected) {
		((EditableToneAdapter) adapter).closeCurrent(andLastSelected);
	}

	public void stopHeaders() {

	}

	/**
	 * Rebuilds the header's view pager from the current fields, so lists given to setData after
	 * the header exists reach it here.
	 */
	@Override
	public void bindHeader(RecyclerView.ViewHolder holder, int position) {
		((HeaderViewHolder) holder).bindHeader(musicBoxes, highlights);
	}

	/**
	 * Holds the header view and wires its events. A play on a header item or a music-box item
	 * closes the open tone row. A show-action request rotates which child of the banner's linear
	 * layout is visible.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		HomeTabHeadersView banner;

		public HeaderViewHolder(View view, ArrayList<ToneBox> musicBoxes,
		                        ArrayList<Tone> highlights, String name) {
			super(view);
			banner = (HomeTabHeadersView) view;

			banner.setHeaderListener(new HeaderListener() {
				@Override
				public void onOpen() {

				}

				@Override
				public void onPlay(ListHeaderItem item) {
					closeCurrent(true);
				}

				@Override
				public void onPlay(ListMusicBoxItem item) {
					closeCurrent(true);
				}

				@Override
				public void onShowAction() {
					int count = banner.linearLayout.getChildCount();

					// Hide the visible child and show the next one, wrapping to the first
					for (int i = 0; i < count; i++) {
						if (banner.linearLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
							banner.linearLayout.getChildAt(i).setVisibility(View.GONE);
							// getChildAt returns null past the last child, and that null triggers
							// the wrap: with three children and child 2 visible, child 0 is shown
							// next. When no child is visible, nothing changes.
							if (banner.linearLayout.getChildAt(i + 1) != null) {
							banner.linearLayout.getChildAt(i + 1).setVisibility(View.VISIBLE);
							} else {
								banner.linearLayout.getChildAt(0).setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			});

			// The view pager is built once here, and again by bindHeader on every bind.
			banner.createViewPager(banner.getContext(), musicBoxes, highlights);
		}

		public void bindHeader(ArrayList<ToneBox> musicBoxes, ArrayList<Tone> highlights) {
			banner.createViewPager(banner.getContext(), musicBoxes, highlights);
		}
	}

	public interface HomeTabAdapterListener {
		void onCreateHeader(HomeTabHeadersView homeTabHeadersView);
	}
}
