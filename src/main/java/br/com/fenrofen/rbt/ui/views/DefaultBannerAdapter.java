/*
 * Wraps another RecyclerView adapter and puts two rows in front of its items: a banner image at
 * position 0 and a title text at position 1. Positions from 2 on go to the inner adapter shifted
 * by two, or, when the list is flagged empty, a single message row is shown there instead. The
 * empty flag is computed from the inner adapter's count in setAdapter and can be overridden
 * through setEmptyList; it is not recomputed when the inner data changes later. The banner is
 * loaded from a URL with Picasso, with a placeholder drawable as fallback.
 */
package br.com.fenrofen.rbt.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;

import com.fenrofen.lib.ui.views.DefaultFontTextView;
import com.fenrofen.lib.utils.MLog;
import com.squareup.picasso.Picasso;

public class DefaultBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All four types are negative. For every inner row the inner adapter is asked to create a
     * holder with viewType TYPE_ITEM, not with a type of its own, so it must handle that value.
     */
    protected static final int TYPE_ITEM = -2;
    protected static final int TYPE_TITLE = -3;
    protected static final int TYPE_EMPTY_LIST_MESSAGE = -1;
    protected static final int TYPE_HEADER = -4;

    protected boolean emptyList = false;


    protected RecyclerView.Adapter adapter;
    private String banner;
    private String title;

    public DefaultBannerAdapter(String banner) {
        this.banner = banner;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (adapter.getItemCount() == 0) {
            setEmptyList();
        } else {
            emptyList = false;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {

            return adapter.onCreateViewHolder(parent, viewType);

        } else if (viewType == TYPE_TITLE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_status_item, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            holder.textView = (DefaultFontTextView) view.findViewById(R.id.genericListStatusItem_tv);
            return holder;

        } else if (viewType == TYPE_EMPTY_LIST_MESSAGE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_status_item, parent, false);
            return new EmptyListItemViewHolder(view);

        } else {

            // Any other type, which by getItemViewType can only be TYPE_HEADER, goes to the
            // overridable onCreateHeader.
            return onCreateHeader(parent);
        }
    }

    public RecyclerView.ViewHolder onCreateHeader(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_generic_banner, parent, false);
        return new BannerViewHolder(view);
    }

    public void bindHeader(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder temp = (BannerViewHolder) holder;
        // The placeholder is set first so a recycled holder does not keep showing the previous
        // banner while the new one loads.
        temp.main.setImageResource(R.drawable.rbt_rect_place_holder);

        if (banner != null)
            Picasso.with(temp.main.getContext()).load(banner).into(temp.main);
        else
            temp.main.setImageDrawable(ContextCompat.getDrawable(temp.main.getContext(), R.drawable.rbt_rect_place_holder));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_TITLE) {
            TitleViewHolder h = (TitleViewHolder) holder;
            h.textView.setText(title);

        } else if (getItemViewType(position) == TYPE_ITEM) {
            // Skips the header and title rows: getTitlePosition() + 1 is 2, so outer position 4
            // binds inner item 2.
            adapter.onBindViewHolder(holder, position - (getTitlePosition() + 1));

        } else if (getItemViewType(position) == TYPE_EMPTY_LIST_MESSAGE) {
            // Only logs; the row shows whatever text the status layout itself defines.
            MLog.temp("TYPE_EMPTY_LIST_MESSAGE");

        } else {
            bindHeader(holder, position);
        }
    }

    public void setEmptyList() {
        emptyList = true;
    }

    public void setEmptyList(boolean emptyList) {
        this.emptyList = emptyList;
    }

    @Override
    public int getItemCount() {

        // Fixed count of three rows; the inner adapter is not consulted.
        if (emptyList)
            return 3;//Header, Title, Empty Item

        // Inner count plus header and title, e.g. 3 inner items give 5 rows; setAdapter must have
        // been called first.
        return adapter.getItemCount() + 1 + 1;//Header, Title
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so header and title always take the first two rows, and with
        // emptyList set every later position, which is only position 2, is the message row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == 1) {
            return TYPE_TITLE;
        } else if (emptyList) {
            return TYPE_EMPTY_LIST_MESSAGE;
        }
        return TYPE_ITEM;

    }

    public int getTitlePosition() {
        return 1;
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView main;

        public BannerViewHolder(View view) {
            super(view);
            main = (ImageView) view.findViewById(R.id.rbt_simpleBanner_banner);
        }
    }

    protected static class TitleViewHolder extends RecyclerView.ViewHolder {
        DefaultFontTextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class EmptyListItemViewHolder extends RecyclerView.ViewHolder {
        private DefaultFontTextView textView;

        public EmptyListItemViewHolder(View itemView) {
            super(itemView);
            textView = (DefaultFontTextView) itemView.findViewById(R.id.genericListStatusItem_tv);
        }
    }
}
