/*
 * Binds each catalog to a button in the grid, restyles it as selected or not, and flips its
 * selected flag on tap. The flag lives on the Catalog objects of the list passed in, which the
 * hosting activity also holds. Each style pass recounts the selected catalogs across the whole
 * list and reports the total through CategoriesContract, so the host sees a fresh count after any
 * bind or tap. When the list has an odd length, its last item is a footer with its own view type
 * and a button narrowed to about one column.
 */
package br.com.fenrofen.rbt.ui.categories;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.catalog.Catalog;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    /**
     * This is read at index 0 and ATTR_TEXT_COLOR at index 1 of the attribute array in setStyle.
     * Only the background is actually taken from the style.
     */
    @SuppressLint("InlinedApi")
    private final static int ATTR_BACKGROUND = android.R.attr.background;
    private final static int ATTR_TEXT_COLOR = android.R.attr.textColor;
    private final static int ITEM_VIEW_TYPE_FOOTER = 0;
    private final static int ITEM_VIEW_TYPE_ITEM = 1;
    private List<Catalog> mList;
    private CategoriesContract iCategoriesAdapter;
    private Activity activity;
    /**
     * These counts are shared by all rows and rewritten by every setStyle call, so they hold the
     * totals from the most recent bind or tap.
     */
    private int clickToSelect = 0;
    private int clickToUnselect = 0;

    public CategoriesAdapter(List<Catalog> list,
                             CategoriesContract iCategoriesAdapter,
                             Activity activity) {
        mList = list;
        this.iCategoriesAdapter = iCategoriesAdapter;
        this.activity = activity;
    }

    /**
     * Only the last position of an odd-length list is a footer. With 5 catalogs, position 4 is the
     * footer, and with 4 catalogs there is none. An empty list returns false because 0 is even.
     */
    public boolean isFooter(int position) {
        if ((mList.size()) % 2 == 0) {
            return false;
        } else {
            return position == mList.size() - 1;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contestone_categories_list_item, parent, false);
        if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            // The footer button keeps the width of a single column
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.findViewById(R.id.contestone_categories_list_item).getLayoutParams();
            // For example, a display 1080 pixels wide gives 540 - 80 = 460 pixels.
            layoutParams.width = (displaymetrics.widthPixels / 2) - 80;
            view.findViewById(R.id.contestone_categories_list_item).setLayoutParams(layoutParams);
        }
        return new ViewHolder(view);
    }

    /**
     * Every call recounts the selected catalogs in the list, on bind as well as on click, then
     * reports that total, with an unselected total of zero, through the contract.
     */
    private void setStyle(ViewHolder holder, boolean isSelected, Catalog catalog) {
        final int[] attrs = new int[]{ATTR_BACKGROUND, ATTR_TEXT_COLOR};
        // The chosen style supplies only the background drawable. The text color comes from the
        // color resources picked just below.
        final int styleId = (isSelected) ? R.style.ContestoneButtonActive : R.style.ContestoneButtonInactive;

        @SuppressLint("ResourceType") TypedArray typedArray = holder.name.getContext().obtainStyledAttributes(styleId, attrs);
        @SuppressLint("ResourceType") Drawable drawable = typedArray.getDrawable(0);
        int color;
        if (isSelected) {
            color = ContextCompat.getColor(holder.name.getContext(), R.color.rbt_white_color);
        } else {
            color = ContextCompat.getColor(holder.name.getContext(), R.color.contestone_default_color);
        }

        // The tint applies only to selected items with a non-empty color string. Unselected items
        // keep the inactive style's background untinted.
        if ((isSelected) && (catalog.getColor() != null) && (!catalog.getColor().equals("")) && (drawable != null)) {
            DrawableCompat.setTint(drawable, Color.parseColor(catalog.getColor()));
        }
        holder.name.setBackground(drawable);
        holder.name.setTextColor(color);
        // The array is released after the drawable is taken. The drawable itself stays in use on
        // the button.
        typedArray.recycle();
        clickToSelect = 0;
        clickToUnselect = 0;
        for (Catalog item : mList) {
            if (item.isSelected()) {
                clickToSelect += 1;
            }
        }
        iCategoriesAdapter.OnItemClick(clickToSelect, clickToUnselect);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer needs its own type so onCreateViewHolder can narrow its button. Regular items
        // keep their inflated width.
        return isFooter(position) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A new listener is set on every bind, so a recycled button always toggles the catalog it
        // currently shows.
        final Catalog catalog = mList.get(position);
        holder.name.setText(catalog.getName());

        setStyle(holder, catalog.isSelected(), catalog);

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If nothing has been counted as selected yet, the selected total starts at the
                // unselected total. The totals are recounted from the list after the toggle, so
                // the first click on 4 unselected items yields 1 vs 0, which enables OK.
                if (clickToSelect == 0) {
                    clickToSelect = clickToUnselect;
                }

                catalog.setSelected(!catalog.isSelected());
                setStyle(holder, catalog.isSelected(), catalog);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The footer is one of the catalogs, not an extra row, so the count is just the list size.
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Button name;

        public ViewHolder(View itemView) {
            super(itemView);
            // This is the same button id that onCreateViewHolder resizes for the footer.
            name = itemView.findViewById(R.id.contestone_categories_list_item);
        }
    }
}
