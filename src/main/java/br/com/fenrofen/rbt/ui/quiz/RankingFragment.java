/*
 * Shows the quiz ranking screen and whether the user can play today. Creating the view hides the
 * action bar and logo and starts two independent asynchronous requests on the mock service. One
 * fills the global ranking list and the user's own row. The other swaps the "no questions" panel
 * for the play panel when questions remain. The play button opens the question screen, and the
 * action bar is hidden in onResume and shown again in onStop.
 */
package br.com.fenrofen.rbt.ui.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.quiz.Ranking;
import br.com.fenrofen.rbt.data.model.quiz.ResultStatus;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingFragment extends MainBaseFragment implements View.OnClickListener {

    /**
     * Kept as a field because the ranking callback looks up the user's row views through it after
     * onCreateView has returned.
     */
    private View view;
    private Button playButton;
    private RecyclerView recyclerView;
    private LinearLayout linearLayoutQuestionsUnavailable;
    private LinearLayout linearLayoutQuestionsAvailable;
    private LinearLayout linearLayoutButtonPlay;
    private ConstraintLayout constraintLayoutUserIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.quiz_fragment_ranking, container, false);
        mActivity.hideLogo();
        mActivity.disableTitle();
        mActivity.lockBar();

        playButton = view.findViewById(R.id.btnPlayQuiz);
        playButton.setOnClickListener(this);

        linearLayoutQuestionsUnavailable = view.findViewById(R.id.linearLayoutQuestionsUnavailable);
        linearLayoutQuestionsAvailable   = view.findViewById(R.id.linearLayoutQuestionsAvailable);
        linearLayoutButtonPlay           = view.findViewById(R.id.linearLayoutButtonPlay);
        constraintLayoutUserIndicator    = view.findViewById(R.id.constraintLayout);

        // Starts in the "no questions" state; only a successful todayStatus reply with questions
        // remaining reveals the play panel and button.
        linearLayoutQuestionsUnavailable.setVisibility(View.VISIBLE);
        linearLayoutQuestionsAvailable.setVisibility(View.GONE);
        linearLayoutButtonPlay.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerViewGlobalRanking);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter content changes do not alter its own
        // dimensions.
        recyclerView.setHasFixedSize(true);

        // Both calls are enqueued at once and may complete in either order, since each touches
        // different views.
        getRanking();
        hasQuestion();

        return view;
    }

    /**
     * Uses Integer.toString because TextView.setText(int) would treat the number as a string
     * resource id.
     */
    private void setUserPosition(int score, int position, String userName){
        TextView textViewUserPosition = view.findViewById(R.id.textViewUserPosition);
        textViewUserPosition.setText(Integer.toString(position));

        TextView textViewUserName = view.findViewById(R.id.textViewUserName);
        textViewUserName.setText(userName);

        TextView textViewUserPoints = view.findViewById(R.id.textViewUserPoints);
        textViewUserPoints.setText(Integer.toString(score));
    }

    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.btnPlayQuiz ) {
            // Opens the question fragment in the main activity's content frame.
            RbtNavigationManager.getInstance().goToFragment(getContext(), getFragmentManager(), MainFragments.QUESTION.getInstance(), null, R.id.rbt_mainActivity_contentFrag, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    private void getRanking() {

        Call<Ranking> call;

        call = RBTClient.getMockService(this.getContext()).getRanking(RBTClient.getHeaders(getContext()));

        call.enqueue(new Callback<Ranking>() {
            @Override
            public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                // The reply can arrive after the fragment is detached, when getString and the
                // stored views are no longer usable.
                if (!isAdded()) return;
                if(response.isSuccessful()){

                    if( response.body() != null ) {

                        QuizRankingAdapter rankingAdapter = new QuizRankingAdapter(response.body().getRanking());
                        recyclerView.setAdapter(rankingAdapter);
                        // Falls back to the default profile name when no user name is stored.
                        String userName = RbtPreferences.getPreference("KEY_USER_NAME");
                        setUserPosition(response.body().getYourScore(), response.body().getYourPosition(),
                                userName != null ? userName : getString(R.string.rbt_default_name_profile));
                    }

                }
            }

            @Override
            public void onFailure(Call<Ranking> call, Throwable e) {
                // Failure is only logged; the list stays empty and the user's row keeps its layout
                // defaults.
                e.printStackTrace();
            }
        });
    }


    private void hasQuestion() {

        Call<ResultStatus> hasQuestion;

        hasQuestion = RBTClient.getMockService(this.getContext()).todayStatus(RBTClient.getHeaders(getContext()));

        hasQuestion.enqueue(new Callback<ResultStatus>() {
            @Override
            public void onResponse(Call<ResultStatus> call, Response<ResultStatus> response) {
                // Any non-zero remaining count enables play, e.g. 3 shows the play panel while 0
                // keeps the "unavailable" panel.
                if(response.isSuccessful() && response.body() != null && response.body().getRemainingQuestions() != 0 ){
                    linearLayoutQuestionsUnavailable.setVisibility(View.GONE);
                    linearLayoutQuestionsAvailable.setVisibility(View.VISIBLE);
                    linearLayoutButtonPlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResultStatus> call, Throwable t) {

            }
        });
    }

}
