/*
 * Joins several SearchArea sections into one RecyclerView list. Each adapter position is mapped to
 * a section and an offset inside it by a running sum of section sizes. Creating a view holder for
 * a type is handed to the first section that returns one. After setEmptyList the count becomes a
 * fixed 3 rows.
 */
package br.com.fenrofen.rbt.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;

import com.fenrofen.lib.ui.views.DefaultFontTextView;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type for positions past the end of every section. Section item types must not use -1.
     */
    protected static final int TYPE_EMPTY_LIST_MESSAGE = -1;

    private ArrayList<SearchArea> searchAreas;
    /**
     * Nothing in this class sets it back to false.
     */
    protected boolean emptyList = false;

    public SearchResultAdapter(ArrayList<SearchArea> searchAreas){
        this.searchAreas = searchAreas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_EMPTY_LIST_MESSAGE){
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_status_item, parent, false);
            return new EmptyListItemViewHolder(layout);
        } else {

            // Sections are asked in list order and the first non-null holder wins, so two sections
            // must not claim the same view type. If none does, null is returned.
            for (int i = 0 ; i < searchAreas.size() ; i++) {
                RecyclerView.ViewHolder viewHolder = searchAreas.get(i).onCreateViewHolder(parent, viewType);
                if(viewHolder != null){
                    return viewHolder;
                }
            }

        }

        return null;
    }

    /**
     * Example: with section sizes 2 and 3, position 3 is not below 2 but is below 5, so section 1.
     * Positions of 5 or more give -1.
     */
    private int findCurrentArea(int position){
        int areaNumItems = 0;

        for (int i = 0 ; i < searchAreas.size() ; i++) {

            areaNumItems += searchAreas.get(i).getSize();
            if(position < areaNumItems){
                return i;
            }
        }

        return - 1;
    }

    private int countAll(){
        int total = 0;

        for (int i = 0 ; i < searchAreas.size() ; i++) {
            total += searchAreas.get(i).getSize();
        }

        return total;
    }

    /**
     * Takes away the sizes of the earlier sections. In the example above, position 3 gives 3 - (5
     * - 3) = 1.
     */
    private int findRelativePosition(int position){
        int areaNumItems = 0;

        for (int i = 0 ; i < searchAreas.size() ; i++) {

            areaNumItems += searchAreas.get(i).getSize();
            if(position < areaNumItems){
                int diff = areaNumItems - searchAreas.get(i).getSize();
                return position - diff;
            }
        }

        return - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentArea = findCurrentArea(position);
        // Positions outside every section, as in empty-list mode with empty sections, are left
        // unbound.
        if(currentArea == -1){
            return;
        }
        int relativePosition =  findRelativePosition(position);
        searchAreas.get(currentArea).onBindViewHolder(holder, relativePosition);
    }


    @Override
    public int getItemCount() {
        if(emptyList){
            // Fixed count, whatever the section sizes. With empty sections, all three positions
            // map to TYPE_EMPTY_LIST_MESSAGE.
            return 3;
        }
        return countAll();
    }


    @Override
    public int getItemViewType(int position) {
        int currentArea = findCurrentArea(position);
        if(currentArea == -1){
            return TYPE_EMPTY_LIST_MESSAGE;
        }
        int relativePosition = findRelativePosition(position);
        return searchAreas.get(currentArea).getItemType(relativePosition);
    }



    /**
     * Does not notify the RecyclerView. The new count shows only after the caller refreshes the
     * list.
     */
    public void setEmptyList(){
        emptyList = true;
    }


    protected static class EmptyListItemViewHolder extends RecyclerView.ViewHolder {
        private DefaultFontTextView textView;

        public EmptyListItemViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.genericListStatusItem_tv);
        }
    }

}
