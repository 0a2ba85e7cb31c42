/*
 * Shows the saved search history from the SearchHistory singleton as clickable suggestions, each
 * with a delete button. items is the list on screen: filterToAll reloads it from the history and
 * filterToEmpty replaces it with an empty list. Tapping a suggestion tells the listener, moves the
 * entry to the top and saves the new order. Deleting a suggestion removes it from the history,
 * reloads items and then tells the listener.
 */
package br.com.fenrofen.rbt.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;

import java.util.ArrayList;

/**
 * Adapter to suggestion list view.
 */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder> {
    private ArrayList<String> items;
    private SearchHistory searchHistory;
    private OnSuggestionItemClickListener onClickListener;

    public SearchSuggestionAdapter(OnSuggestionItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
        searchHistory = SearchHistory.getInstance();
        // The full history is shown from the start.
        items = searchHistory.getSearches();
    }

    /**
     * Skips a query that exactly equals a saved one; the comparison is case-sensitive, so "Rock"
     * and "rock" are both kept. Neither items nor the view is refreshed here, so filterToAll is
     * needed to show the new entry.
     */
    public void add(String query) {
        SearchHistory searchHistoryList = SearchHistory.getInstance();
        ArrayList<String> list = searchHistoryList.getSearches();

        for (int i = 0; i < list.size(); i++) {
            if (query.compareTo(list.get(i)) == 0) {
                return;
            }
        }

        searchHistory.addOnTop(query);
    }

    /**
     * Move element to first position.
     *
     * @param position element position on list.
     */
    private void putOnTop(int position) {
        // update local array data.
        ArrayList<String> list = searchHistory.getSearches();
        // For example, [a, b, c] with position 2 removes c and inserts it at index 0, giving [c,
        // a, b], which is then saved.
        list.add(0, list.remove(position));
        searchHistory.save(list);
    }

    public void filterToAll() {
        items = searchHistory.getSearches();
        notifyDataSetChanged();
    }

    public void filterToEmpty() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Initialize suggestion item layout
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.rbt_search_suggestion_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The bind-time position is captured by both click handlers and used as an index into
        // items and into the history.
        holder.text.setText(items.get(position));
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click on suggestion text
                onClickListener.onClick(view, items.get(position));
                // The listener receives the clicked text before the list is reordered.
                putOnTop(position);
                notifyDataSetChanged();
            }
        });

        // delete button
        holder.imageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text comes from items and the key from the history at the same position;
                // these match while items shows the full history.
                String text = items.get(position);

                SearchHistory searchHistoryList = SearchHistory.getInstance();
                ArrayList<String> list = searchHistoryList.getSearches();
                String key = list.get(position);

                searchHistory.remove(key);
                items = searchHistory.getSearches();
                notifyDataSetChanged();

                onClickListener.onClickDel(view, text);
            }
        });
    }

    /**
     * Counts the whole history, not items, so filterToEmpty does not change the result; a null
     * history gives 0.
     */
    public int getSuggestionsCount() {
        if (searchHistory.getSearches() == null) {
            return 0;
        }
        return searchHistory.getSearches().size();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView imageDel;
        View mainView;

        public ViewHolder(View v) {
            super(v);
            mainView = v;
            text = (TextView) v.findViewById(R.id.rbt_searchSuggestionItem_tv);
            imageDel = (ImageView) v.findViewById(R.id.rbt_searchSuggestionItem_ivX);
        }
    }

    public interface OnSuggestionItemClickListener {
        void onClick(View v, String suggestion);

        void onClickDel(View v, String suggestion);
    }
}
