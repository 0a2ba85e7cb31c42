/*
 * Robolectric tests drive the quiz through its own screens against the stub server. They check
 * scoring and ranking, and how 401 replies to the quiz's requests are handled. Each polling helper
 * runs the main looper for up to ten seconds of wall-clock time: await finds a view by exact text,
 * awaitDialog finds a dialog fragment by tag, and questionShown waits for a new question once the
 * window takes touches again. option reads the server's seed JSON to pick the right or a wrong
 * option for the question on screen, so no test hard-codes answers. The activity field must be
 * set, by playQuiz or by the test itself, before any helper runs.
 */
package br.com.fenrofen.rbt.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import br.com.fenrofen.rbt.AccountSession;
import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;
import rbtserver.RbtServer;

/**
 * The quiz as it navigates itself: ranking, play, a right and a wrong answer scored by the server,
 * then the ranking with the points and the names.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    private MainActivity activity;

    /** Runs the main looper, 100 ms of its clock a turn, until a view with this text shows. */
    private View await(int parentId, String text) throws Exception {
        // If the text has not appeared after ten seconds of wall-clock time, an AssertionError is
        // thrown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each turn advances the looper clock by 100 ms, so delayed posts such as animations
            // or timers also get a chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View parent = activity.findViewById(parentId);
            if (parent instanceof RecyclerView) {
                // A RecyclerView creates rows only when laid out. Measuring and laying it out at
                // 1080x1920 each turn makes newly bound rows exist, so find can reach them.
                parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 1080, 1920);
            }
            View found = find(parent, text);
            if (found != null) {
                return found;
            }
            // The short sleep gives background threads time to deliver replies between looper
            // turns.
            Thread.sleep(20);
        }
        throw new AssertionError("\"" + text + "\" not shown");
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the target. A
        // null view matches neither instanceof test, so a parent that is not on screen yet gives
        // null and await keeps polling.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds this view. */
    private static View row(View view) {
        // Climbs parents until the next one is the RecyclerView, so the view must sit inside a
        // RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The option row of the shown question: the right one, or one of the others. */
    private View option(boolean right) throws Exception {
        View question = activity.findViewById(R.id.textViewQuestion);
        // The seed file bundled with RbtServer is read again on each call. The shown question is
        // matched by exact text, and an option counts as correct when its id equals the question's
        // correct id.
        String shown = question == null ? "" : ((TextView) question).getText().toString();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                RbtServer.class.getResourceAsStream("data/rbt-server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonObject("quiz").getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("text").getAsString().equals(shown)) {
                for (JsonElement o : q.getAsJsonArray("options")) {
                    boolean correct = o.getAsJsonObject().get("id").getAsString().equals(q.get("correct").getAsString());
                    // With right false, the first wrong option in seed order is taken. The test
                    // waits for its text in the list and returns the whole row, which is what gets
                    // clicked.
                    if (correct == right) {
                        View text = await(R.id.recyclerViewQuestions, o.getAsJsonObject().get("text").getAsString());
                        return row(text);
                    }
                }
            }
        }
        throw new AssertionError("question not shown: " + shown);
    }

    private DialogFragment awaitDialog(String tag) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Both the fragment and its Dialog must exist, because a fragment found by tag can
            // have no Dialog yet.
            if (dialog != null && dialog.getDialog() != null) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(tag + " not shown");
    }

    /** Waits for a question other than the one shown before; returns its text. */
    private String questionShown(String before) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Unlike await, this idles without moving the clock, and it returns only once the
            // question text differs from before; a null before accepts any question.
            shadowOf(Looper.getMainLooper()).idle();
            TextView question = activity.findViewById(R.id.textViewQuestion);
            // The window's FLAG_NOT_TOUCHABLE must also be clear, so the next click on an option
            // is not dropped by a window that takes no touches.
            if (question != null && question.getText().length() > 0 && !question.getText().toString().equals(before)
                    && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                return question.getText().toString();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no question");
    }

    @Test
    public void rightAndWrongAnswerScoredThenRanking() throws Exception {
        String first = playQuiz();

        option(true).performClick();
        DialogFragment right = awaitDialog("CorrectAnswerDialog");
        TextView message = right.getDialog().findViewById(R.id.textViewQuizDialogMessage);
        // A right answer scores 10 points, which the correct-answer dialog shows in its formatted
        // message.
        assertEquals(activity.getString(R.string.quiz_dialog_correct_message, 10), message.getText().toString());
        right.getDialog().findViewById(R.id.buttonQuizDialogOk).performClick();
        String second = questionShown(first);

        option(false).performClick();
        awaitDialog("WrongAnswerDialog").getDialog().findViewById(R.id.buttonQuizDialogOk).performClick();
        questionShown(second);

        // After one right answer (10) and one wrong answer, the ranking must show 10 points both
        // in Ana's row and in the current user's own card, and that card must show a name.
        RbtNavigationManager.getInstance().goToFragment(activity, activity.getSupportFragmentManager(),
                MainFragments.RANKING.getInstance(), null, R.id.rbt_mainActivity_contentFrag, 0);
        View row = row(await(R.id.recyclerViewGlobalRanking, "Ana"));
        assertEquals("10", ((TextView) row.findViewById(R.id.textViewUserPoints)).getText().toString());
        View user = activity.findViewById(R.id.constraintLayout);
        assertEquals("10", ((TextView) user.findViewById(R.id.textViewUserPoints)).getText().toString());
        assertTrue(((TextView) user.findViewById(R.id.textViewUserName)).getText().length() > 0);
    }

    /** Logs in, opens the ranking and taps play; returns the first question's text. */
    private String playQuiz() throws Exception {
        activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        RbtNavigationManager.getInstance().goToFragment(activity, activity.getSupportFragmentManager(),
                MainFragments.RANKING.getInstance(), null, R.id.rbt_mainActivity_contentFrag, 0);
        // The play button is clicked only after its container is visible, which follows the
        // ranking's reply from the server.
        RbtServerRule.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                View play = activity.findViewById(R.id.linearLayoutButtonPlay);
                return play != null && play.getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(R.id.btnPlayQuiz).performClick();
        return questionShown(null);
    }

    @Test
    public void refusedAnswerIsReportedAndCanBeSentAgain() throws Exception {
        playQuiz();
        String token = UserController.getInstance().getUserToken();
        // The session lapses: answer_question answers 401.
        UserController.getInstance().setUserToken("expired");
        option(true).performClick();
        RbtServerRule.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.toast_generic_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        UserController.getInstance().setUserToken(token);
        option(true).performClick();
        awaitDialog("CorrectAnswerDialog");
    }

    @Test
    public void refusedStatusAfterAnAnswerLeavesForRanking() throws Exception {
        playQuiz();
        option(true).performClick();
        DialogFragment right = awaitDialog("CorrectAnswerDialog");
        // The session lapses: todays_status answers 401.
        UserController.getInstance().setUserToken("expired");
        right.getDialog().findViewById(R.id.buttonQuizDialogOk).performClick();
        RbtServerRule.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag) instanceof RankingFragment;
            }
        });
    }

    @Test
    public void refusedQuestionLeavesForRankingWithWindowTouchable() throws Exception {
        // A token the server no longer knows: get_question answers 401.
        UserController.getInstance().setMsisdn(AccountSession.SEEDED);
        UserController.getInstance().setUserToken("expired");
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        RbtNavigationManager.getInstance().goToFragment(activity, activity.getSupportFragmentManager(),
                MainFragments.QUESTION.getInstance(), null, R.id.rbt_mainActivity_contentFrag, 0);
        RbtServerRule.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag) instanceof RankingFragment;
            }
        });
        // After the refusal leads to the ranking, the window must not be left with
        // FLAG_NOT_TOUCHABLE set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void rankingAnsweredAfterTheUserWentBackIsDropped() throws Exception {
        activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        RbtNavigationManager.getInstance().goToFragment(activity, activity.getSupportFragmentManager(),
                MainFragments.RANKING.getInstance(), null, R.id.rbt_mainActivity_contentFrag, 0);
        // back as soon as the ranking shows, before the server answers (no user name is stored)
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
        });
        rule.awaitReplies();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag) instanceof RankingFragment);
    }
}
