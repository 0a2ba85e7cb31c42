/*
 * Runs one quiz question at a time: it loads a question from the service, lists its options
 * through QuizQuestionAdapter, and counts down the reply time on a timer text and a progress bar.
 * When the adapter reports a tap through OnAnswerClick, the countdown stops and, after a short
 * pause, a correct-answer or wrong-answer dialog opens; if time runs out, a time-over dialog opens
 * instead. Each dialog calls back into this fragment, which then asks the service how many
 * questions remain and either loads the next one or shows the end dialog. The end dialog's
 * callback, like a failed load or status request, moves to the ranking screen. timerStatus,
 * countDownTimer and remainingMillis are shared by the timer methods and the lifecycle callbacks,
 * so a countdown paused in onStop resumes in onStart.
 */
package br.com.fenrofen.rbt.ui.quiz;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.quiz.Question;
import br.com.fenrofen.rbt.data.model.quiz.ResultStatus;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTService;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.dialogs.QuizCorrectAnswerDialog;
import br.com.fenrofen.rbt.ui.dialogs.QuizDialogContract;
import br.com.fenrofen.rbt.ui.dialogs.QuizQuestionsEndDialog;
import br.com.fenrofen.rbt.ui.dialogs.QuizTimeOverDialog;
import br.com.fenrofen.rbt.ui.dialogs.QuizWrongAnswerDialog;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.ui.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionFragment extends MainBaseFragment implements QuizAdapterContract.Question, QuizDialogContract.WrongAnswer, QuizDialogContract.CorrectAnswer, QuizDialogContract.TimeOver, QuizDialogContract.QuestionsEnd {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_fragment_question, container, false);

        mActivity.hideLogo();
        mActivity.disableTitle();

        mActivity.lockBar();

        textViewQuestion = view.findViewById(R.id.textViewQuestion);
        textViewQuizTimer = view.findViewById(R.id.textViewQuizTimer);

        progressBar = view.findViewById(R.id.quizFragmentQuestion_progressBar);
        progressBar.setVisibility(View.GONE);

        progressBarTimer = view.findViewById(R.id.progressBarQuizTimer);

        recyclerView = view.findViewById(R.id.recyclerViewQuestions);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The question is requested only after every view field is bound, because both callbacks
        // touch progressBar and the window, and initQuestion fills textViewQuestion, recyclerView
        // and the timer views.
        getQuestion();

        return view;
    }

    /**
     * This is called only after a successful load, once question is set. A new adapter per
     * question also gives it a fresh one-answer lock. The toggle starts the countdown here because
     * timerStatus is STOPPED at this point: at first load, after an answer has stopped it, or
     * after onFinish.
     */
    private void initQuestion() {

        textViewQuestion.setText(question.getText());

        QuizQuestionAdapter questionAdapter = new QuizQuestionAdapter(question,
                QuestionFragment.this);
        recyclerView.setAdapter(questionAdapter);

        startOrStopTimer(question.getReplyLimit());
    }

    private void getQuestion() {
        Util.tintProgressBar(getContext(), progressBar, R.color.rbt_primary_color);
        progressBar.setVisibility(View.VISIBLE);
        // Blocks every touch on the window while the question loads; every reply clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        RBTService service = RBTClient.getMockService(getContext());
        service.getQuestion(RBTClient.getHeaders(getContext())).enqueue(new Callback<Question>() {
            @Override
            public void onResponse(Call<Question> call, Response<Question> response) {
                // A detached fragment has no window or views to update, so the reply is dropped.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                if (response.isSuccessful() && response.body() != null) {
                    question = response.body();
                    initQuestion();
                } else {
                    // An error status or an empty body is handled like a network failure, with a
                    // null throwable, so both end on the ranking screen.
                    onFailure(call, null);
                }

            }

            @Override
            public void onFailure(Call<Question> call, Throwable t) {
                // Without a question the quiz is left for the ranking screen.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RbtNavigationManager.getInstance().
                        goToFragment(getContext(), getFragmentManager(), MainFragments.RANKING.getInstance(), null,
                                R.id.rbt_mainActivity_contentFrag, 0);
            }
        });
    }

    @Override
    public void OnAnswerClick(int position, boolean isCorrectAnswer, int earnedPoints) {
        // This toggles the timer. While the countdown runs, as it does while a question waits for
        // a reply, the toggle cancels it, so no time-over dialog follows the answer dialog.
        startOrStopTimer();

        // The pause keeps the recoloured options on screen for QUIZ_SLEEP_TIME_MILLISECONDS before
        // a dialog opens. A Handler built with no arguments posts to the looper of the calling
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                QuestionFragment.this.VerifyNextAction(isCorrectAnswer, earnedPoints);
            }
        }, ConstantsUtil.QUIZ_SLEEP_TIME_MILLISECONDS);
    }

    /**
     * Shows a non-cancelable dialog whose target is this fragment, which implements the matching
     * QuizDialogContract callback. Only the correct-answer dialog receives the earned points,
     * under its POINTS key. Without an activity no dialog opens, and the quiz stays on this
     * question.
     */
    public void VerifyNextAction(Boolean isCorrectAnswer, int points) {

        if (isCorrectAnswer) {

            if (mActivity != null) {
                QuizCorrectAnswerDialog correctAnswerDialog = new QuizCorrectAnswerDialog();

                Bundle args = new Bundle();
                args.putInt(QuizCorrectAnswerDialog.POINTS, points);
                correctAnswerDialog.setArguments(args);

                correctAnswerDialog.setTargetFragment(this, 21);

                correctAnswerDialog.setCancelable(false);
                correctAnswerDialog.show(mActivity.getSupportFragmentManager(), "CorrectAnswerDialog");
            }

        } else {

            if (mActivity != null) {
                QuizWrongAnswerDialog wrongAnswerDialog = new QuizWrongAnswerDialog();

                wrongAnswerDialog.setTargetFragment(this, 22);

                wrongAnswerDialog.setCancelable(false);
                wrongAnswerDialog.show(mActivity.getSupportFragmentManager(), "WrongAnswerDialog");

            }
        }
    }

    /**
     * Toggles the countdown. From STOPPED it starts with replyLimit seconds, or with
     * QUIZ_MAX_TIME_SECONDS when the question gives 0; from STARTED it cancels the running timer.
     * For example, a replyLimit of 20 sets the bar's max to 20 and runs the countdown for 20500
     * ms.
     */
    private void startOrStopTimer(int replyLimit) {
        if (timerStatus == TimerStatus.STOPPED) {

            // call the methods to reset timer and start the countdown timer
            timerStatus = TimerStatus.STARTED;
            progressBarTimer.setMax(replyLimit != 0 ? replyLimit : ConstantsUtil.QUIZ_MAX_TIME_SECONDS);

            startCountDownTimer();

        } else {

            // change the timer status to stopped
            timerStatus = TimerStatus.STOPPED;
            countDownTimer.cancel();

        }
    }

    /**
     * Same toggle as the one-argument form, except that a start always uses QUIZ_MAX_TIME_SECONDS.
     */
    private void startOrStopTimer() {
        if (timerStatus == TimerStatus.STOPPED) {
            // call the methods to reset timer and start the countdown timer
            timerStatus = TimerStatus.STARTED;
            progressBarTimer.setMax(ConstantsUtil.QUIZ_MAX_TIME_SECONDS);

            startCountDownTimer();

        } else {
            // change the timer status to stopped
            timerStatus = TimerStatus.STOPPED;
            countDownTimer.cancel();
        }
    }

    private void startCountDownTimer() {
        // The extra 500 ms stops integer division from showing one second less than the max on the
        // first tick: a max of 30 gives 30500 ms, and 30500 / 1000 = 30.
        startCountDownTimer(progressBarTimer.getMax() * 1000 + 500);
    }

    /**
     * remainingMillis starts at the full span and follows each tick, so onStart can resume from
     * the last tick after onStop. Each tick shows the whole seconds left, both as text and as
     * progress on the bar.
     */
    private void startCountDownTimer(long millis) {
        remainingMillis = millis;
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                textViewQuizTimer.setText(String.valueOf((millisUntilFinished / 1000)));

                progressBarTimer.setProgress((int) (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {

                // Marked stopped before the dialog opens, so onStop and onStart neither cancel nor
                // restart a countdown that has already finished.
                timerStatus = TimerStatus.STOPPED;
                textViewQuizTimer.setText("0");

                if (mActivity != null) {
                    QuizTimeOverDialog timeOverDialog = new QuizTimeOverDialog();
                    timeOverDialog.setTargetFragment(QuestionFragment.this, 23);

                    timeOverDialog.setCancelable(false);
                    timeOverDialog.show(mActivity.getSupportFragmentManager(), "TimeOverDialog");
                }

            }
        };

        countDownTimer.start();
    }

    /**
     * Decides what follows a closed dialog. A status with a remaining-question count other than 0
     * loads the next question. A null body or 0 remaining opens the end dialog with today's total
     * points, or with 0 when there is no body. An error status or a network failure goes to the
     * ranking screen.
     */
    private void hasQuestion() {
        RBTService service = RBTClient.getMockService(getContext());
        service.todayStatus(RBTClient.getHeaders(getContext())).enqueue(new Callback<ResultStatus>() {
            @Override
            public void onResponse(Call<ResultStatus> call, Response<ResultStatus> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getRemainingQuestions() != 0)
                        getQuestion();
                    else {
                        QuizQuestionsEndDialog timeOverDialog = new QuizQuestionsEndDialog();

                        Bundle args = new Bundle();
                        // The points go under the same POINTS key that the correct-answer dialog
                        // uses.
                        args.putInt(QuizCorrectAnswerDialog.POINTS, response.body() != null ? response.body().getTodaysTotalPoints() : 0);
                        timeOverDialog.setArguments(args);

                        timeOverDialog.setTargetFragment(QuestionFragment.this, 23);

                        timeOverDialog.setCancelable(false);
                        // Without an activity the end dialog isn't shown, and nothing further
                        // happens.
                        if (mActivity != null)
                            timeOverDialog.show(mActivity.getSupportFragmentManager(), "TimeOverDialog");
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ResultStatus> call, Throwable t) {
                if (getActivity() == null) return;
                RbtNavigationManager.getInstance().
                        goToFragment(getContext(), getFragmentManager(), MainFragments.RANKING.getInstance(), null,
                                R.id.rbt_mainActivity_contentFrag, 0);
            }
        });
    }

    /**
     * The time-over, correct-answer and wrong-answer dialogs all continue the same way, through
     * hasQuestion.
     */
    @Override
    public void DoSomeThingWhenTimeOver() {
        hasQuestion();
    }

    @Override
    public void DoSomeThingWhenCorrectAnswer() {
        hasQuestion();
    }

    @Override
    public void DoSomeThingWhenWrongAnswer() {
        hasQuestion();
    }

    /**
     * The end dialog's callback leaves the quiz for the ranking screen.
     */
    @Override
    public void DoSomeThingWhenQuestionEnd() {
        RbtNavigationManager.getInstance().
                goToFragment(getContext(), getFragmentManager(), MainFragments.RANKING.getInstance(), null,
                        R.id.rbt_mainActivity_contentFrag, 0);
    }

    // enumeration to store the timer state
    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * STOPPED until the first question loads; it is flipped by the two toggles and set back by
     * onFinish.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private ProgressBar progressBar;
    private ProgressBar progressBarTimer;
    private TextView textViewQuizTimer;
    private TextView textViewQuestion;

    private RecyclerView recyclerView;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick; onStart restarts the countdown from this value.
     */
    private long remainingMillis;
    /**
     * Set only by a successful load, and handed to the adapter as the same object.
     */
    private Question question;

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the countdown but leaves timerStatus as STARTED, so onStart knows to resume it.
        // The action bar hidden in onResume is shown again here.
        if (timerStatus == TimerStatus.STARTED) countDownTimer.cancel();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes with remainingMillis rather than the full limit; startCountDownTimer(long)
        // replaces countDownTimer with a new timer.
        if (timerStatus == TimerStatus.STARTED && countDownTimer != null) startCountDownTimer(remainingMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

    }
}
