/*
 * Binds a list of catalogs to coloured, clickable rows. The constructor fixes one colour index per
 * position, cycling through six values. The same index sets the row background and is passed on to
 * the detail screen. A tap stores logging keys, sends a view event, then asks MainActivity to open
 * the catalog detail fragment with the catalog and its colour index.
 */
package br.com.fenrofen.rbt.ui.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.ScreenType;
import br.com.fenrofen.rbt.data.model.catalog.Catalog;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ColorUtil;

import com.fenrofen.lib.navigation.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ViewHolder> {

    private MainActivity activity;
    private List<Catalog> mList;
    /**
     * One colour index per catalog, filled once in the constructor and read by position.
     */
    private List<Integer> colorsList;

    public CatalogAdapter(List<Catalog> categoriesList, MainActivity activity) {
        mList = categoriesList;
        this.activity = activity;
        colorsList = new ArrayList<>();
        // Indices run from 0 to 5 and wrap. For eight catalogs the list is 0,1,2,3,4,5,0,1.
        int color = 0;
        for (int i = 0; i < mList.size(); i++) {
            colorsList.add(color);
            color++;
            if (color > 5)
                color = 0;
        }
    }

    @Override
    public CatalogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contestone_categories_fragment_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Catalog catalog = mList.get(position);

        holder.name.setText(catalog.getName());
        holder.name.setBackground(ColorUtil.getColoredBackground(activity, colorsList.get(position)));

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category key is the lowercased name after "/catalog/", so a catalog named
                // "Rock" is stored as "/catalog/rock".
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.CATEGORY.nameLower());
                RbtPreferences.savePreference("KEY_CATEGORY_TO_LOG", "/catalog/" + catalog.getName().toLowerCase());
                SendEvents.sendView(activity, new ViewEvent(catalog.getName(), null, null));

                Bundle args = new Bundle();
                // These keys must match the ones CatalogDetailFragment reads in safeSetArguments.
                // If no colour is put here, that fragment falls back to -1.
                args.putParcelable("CATEGORY_ID", catalog);
                args.putInt("CATEGORY_COLOR", colorsList.get(position));
                activity.goToFragment(MainFragments.CATALOG_DETAIL, args, NavigationManager.FRAG_TRANS_IS_TOP);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's single TextView, which both shows the name and takes the click.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contestone_categories_fragment_list_item);
        }
    }
}
