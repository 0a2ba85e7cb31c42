/*
 * Lists singers in a RecyclerView. Tapping a row closes the keyboard and opens
 * SearchResultActivity for that singer, for a result. The constructor is chosen by the static type
 * of its context argument: an Activity turns on all-artists mode, which shows a first-letter
 * header wherever the initial changes, and a plain Context does not. appendAll adds further pages
 * to the same list.
 */
package br.com.fenrofen.rbt.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.ui.utils.Util;

import java.util.ArrayList;

public class SingerAdapter extends RecyclerView.Adapter<SingerAdapter.ViewHolder> implements com.fenrofen.lib.ui.list.Appendable<Singer> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout constraintLayoutFirstLetter;
        private TextView textViewFirstLetter;
        private ConstraintLayout constraintLayoutArtist;
        private TextView textViewArtistName;

        public ViewHolder(View itemView) {
            super(itemView);

            constraintLayoutFirstLetter = itemView.findViewById(R.id.constraintLayoutFirstLetter);
            textViewFirstLetter = itemView.findViewById(R.id.textViewFirstLetter);
            constraintLayoutArtist = itemView.findViewById(R.id.constraintLayoutArtist);
            textViewArtistName = itemView.findViewById(R.id.textViewArtistName);
        }
    }

    private ArrayList<Singer> singers;
    private Context context;
    private boolean isAllArtistMode = false;

    /**
     * Overloads are resolved at compile time, so a caller whose argument is typed Context gets the
     * plain mode even if the object is an Activity. SearchResultFragment passes getContext() and
     * so gets plain mode.
     */
    public SingerAdapter(Activity context, ArrayList<Singer> singers) {
        this.singers = singers;
        this.context = context;
        isAllArtistMode = true;
    }

    public SingerAdapter(Context context, ArrayList<Singer> singers) {
        this.singers = singers;
        this.context = context;
        isAllArtistMode = false;
    }

    @Override
    public void appendAll(ArrayList<Singer> newContent) {
        // Does not notify the adapter; the caller must do that after appending.
        singers.addAll(newContent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Initialize artist item layout
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.rbt_search_artist_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    /**
     * context must really be an Activity, since both this cast and the keyboard call depend on it.
     * The result is delivered to that activity.
     */
    private void goToSingerDetail(Singer singer) {
        ((Activity)context).startActivityForResult(new Intent(context, SearchResultActivity.class)
                .putExtra("EXTRA_ARTIST", singer), ConstantsUtil.REQUEST_CODE_SEARCH_FINISH);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Singer singer = singers.get(position);

        holder.textViewArtistName.setText(singer.getName());

        holder.constraintLayoutArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.closeKeyBoard((Activity)context);
                goToSingerDetail(singer);
            }
        });

        if(isAllArtistMode) {
            // A header is shown when the initial differs from the previous row's, ignoring case.
            // For example, abba, ACDC, Beatles give the header "a" at row 0, none at row 1 and "B"
            // at row 2. In plain mode the header visibility is never set.
            if (position == 0 || (getNameFirstLetter(position).toUpperCase().compareTo(getNameFirstLetter(position - 1).toUpperCase()) != 0)) {
                holder.constraintLayoutFirstLetter.setVisibility(View.VISIBLE);
                holder.textViewFirstLetter.setText(getNameFirstLetter(position));
            } else {
                holder.constraintLayoutFirstLetter.setVisibility(View.GONE);
            }
        }
    }

    private String getNameFirstLetter(int position) {
        // Names must be non-empty, or substring(0,1) throws StringIndexOutOfBoundsException.
        return singers.get(position).getName().substring(0,1);
    }

    @Override
    public int getItemCount() {
        return singers.size();
    }
}
