/*
 * Binds a list of Position entries to ranking rows that show the position number, name and score.
 * The name and score are bold for the entry whose position is 1. Rows are inflated from
 * quiz_adapter_ranking, and their views are looked up once in RankingViewHolder.
 */
package br.com.fenrofen.rbt.ui.quiz;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.quiz.Position;

import java.util.ArrayList;

public class QuizRankingAdapter extends RecyclerView.Adapter<QuizRankingAdapter.RankingViewHolder> {
    private ArrayList<Position> rankingList;

    /**
     * Keeps a reference to the given list, so its size and items are read at bind time.
     */
    public QuizRankingAdapter(ArrayList<Position> rankingList) {
        this.rankingList = rankingList;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rankingRow = layoutInflater.inflate(R.layout.quiz_adapter_ranking,
                parent, false);

        return new RankingViewHolder(rankingRow);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder rankingViewHolder, int position) {
        Position item = rankingList.get(position);

        // The numbers are converted with Integer.toString, because an int passed to setText would
        // be taken as a string resource id.
        rankingViewHolder.textViewUserPosition.setText(Integer.toString(item.getPosition()));
        rankingViewHolder.textViewUserPoints.setText(Integer.toString(item.getScore()));
        rankingViewHolder.textViewUserName.setText(item.getName());

        // The bold check uses the entry's own position value, not the row index.
        if(item.getPosition() == 1) {
            rankingViewHolder.textViewUserName.setTypeface(null, Typeface.BOLD);
            rankingViewHolder.textViewUserPoints.setTypeface(null, Typeface.BOLD);
        } else {
            // recycled rows may still carry the bold style of the first place
            rankingViewHolder.textViewUserName.setTypeface(null, Typeface.NORMAL);
            rankingViewHolder.textViewUserPoints.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return rankingList.size();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewUserPosition;
        private TextView textViewUserName;
        private TextView textViewUserPoints;
        private ImageView imageViewStar;

        public RankingViewHolder(View itemView) {
            super(itemView);

            textViewUserPosition = itemView.findViewById(R.id.textViewUserPosition);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            textViewUserPoints = itemView.findViewById(R.id.textViewUserPoints);
            imageViewStar = itemView.findViewById(R.id.imageViewStar);
        }
    }
}
