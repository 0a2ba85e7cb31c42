/*
 * Turns one adapter into a list section made of a header row, the adapter's items and a footer
 * row. A parent adapter asks it for item types, view holders and bindings. Position 0 is the
 * header, positions 1 to n belong to the wrapped adapter, shifted down by one, and position n+1 is
 * the footer. The three view-type ids passed in must differ for the rows to be told apart.
 */
package br.com.fenrofen.rbt.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;

import com.fenrofen.lib.ui.views.DefaultFontTextView;

public class SearchArea {

    private RecyclerView.Adapter adapter;
    protected int headerType;
    protected int itemType;
    protected int footerType;

    private String headerText;
    private String footerText;
    private View.OnClickListener onFooterClickListener;

    public int getSize() {
        // Adds one row for the header and one for the footer, e.g. 3 items give a size of 5.
        return adapter.getItemCount() + 1 + 1;
    }

    public SearchArea(RecyclerView.Adapter adapter, String headerText, String footerText, int headerType, int footerType, int itemType, View.OnClickListener onFooterClickListener) {
        this.adapter = adapter;
        this.headerType = headerType;
        this.itemType = itemType;
        this.footerType = footerType;
        this.headerText = headerText;
        this.footerText = footerText;
        this.onFooterClickListener = onFooterClickListener;
    }

    public int getItemType(int position) {

        // header
        if (position == 0) {
            return headerType;
        }

        // With 3 items, positions 1 to 3 are items and position 4 falls through to the footer.
        if (position <= adapter.getItemCount()) {
            return itemType;
        }

        // footer
        return footerType;
    }

    public int getItemType() {
        return itemType;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item type is tested first, so if ids collided the wrapped adapter would win; unknown
        // types return null.
        if (viewType == itemType) {
            return adapter.onCreateViewHolder(parent, viewType);
        } else if (viewType == headerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_search_result_title, parent, false);
            return new SearchArea.TitleViewHolder(view);
        } else if (viewType == footerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_search_result_footer, parent, false);
            return new SearchArea.FooterViewHolder(view);
        }
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemType(position) ==  headerType) {
            SearchArea.TitleViewHolder titleVH = (SearchArea.TitleViewHolder) holder;
            titleVH.textView.setText(headerText);
        } else if (getItemType(position) == footerType) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.textView.setText(footerText);
        }
        else {
            // Subtracts one so the wrapped adapter sees its own positions starting at 0.
            adapter.onBindViewHolder(holder, position - 1);
        }
    }



    /**
     * Non-static so clicks can reach the enclosing area's footer listener, which is checked at
     * click time and may be null.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        DefaultFontTextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            textView = (DefaultFontTextView) itemView.findViewById(R.id.rbt_searchResultFooter_msg);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFooterClickListener != null) {
                        onFooterClickListener.onClick(v);
                    }
                }
            });
        }
    }

    protected static class TitleViewHolder extends RecyclerView.ViewHolder {

        DefaultFontTextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            textView = (DefaultFontTextView) itemView.findViewById(R.id.rbt_searchResultTitle_msg);
        }
    }
}
