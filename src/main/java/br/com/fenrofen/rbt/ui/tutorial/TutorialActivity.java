/*
 * Shows a two-page tutorial in a ViewPager with tab dots and advances it automatically. A Handler
 * reruns a Runnable each second, which starts a ten-second CountDownTimer whenever none is
 * running, and the timer's finish moves to the next page, wrapping back to the first. Every page
 * selection, by swipe or by the timer, appends its 1-based number to a trail kept in pages. Skip
 * and back both store the seen-tutorial preference, and Skip also finishes the activity and sends
 * the trail as a tutorial analytics event. The handler loop is reposted in onStart and removed in
 * onStop and onDestroy.
 */
package br.com.fenrofen.rbt.ui.tutorial;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.Tutorial;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Length of each countdown in milliseconds; with the one-second polling in runnable, a page
     * stays about 10 to 11 seconds before the timer advances it.
     */
    private static final long SLIDER_TIMER = 10000;

    private ViewPager viewPager;

    private TextView btSkip;

    private Handler handler;

    /**
     * Trail of visited pages, starting with page 1 and growing by "/n" on each selection; e.g.
     * swiping to page 2 and then back gives "1/2/1".
     */
    private String pages = "1";

    private Chronometer mChronometer;

    /**
     * True while a countdown runs; runnable checks it so at most one countdown is started at a
     * time, and onFinish resets it.
     */
    private boolean isCountDownTimerActive = false;

    private CountDownTimer countDownTimer;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after super has filled it, so a recreated activity gets back no saved
        // view or fragment state.
        outState.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contestone_tutorial_activity);

        viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        final TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new TutorialPageOneFragment());
        adapter.addFragment(new TutorialPageTwoFragment());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        handler = new Handler();
        handler.postDelayed(runnable, 1000);
        // The direct run starts the first countdown at once instead of a second later; onStart
        // later removes pending posts and leaves a single one.
        runnable.run();

        mChronometer = new Chronometer(this);
        mChronometer.start();

        btSkip = findViewById(R.id.rbt_tutorialActivity_btSkip);

        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the tutorial as seen before finishing; the event below is still sent
                // because finish only schedules the activity's end.
                doSkip();
                finish();
                // SendEvents tutorial
                Tutorial mTutorial = new Tutorial();
                mTutorial.setPages(pages);
                SendEvents.sendTutorial(getApplicationContext(), mTutorial);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and also for the countdown's setCurrentItem calls, so automatic
                // advances are recorded in the trail too.
                pages = pages + "/" + (position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            // Skips while a countdown runs but always reposts itself, so the check repeats each
            // second until removeCallbacks stops it.
            if (!isCountDownTimerActive)
                automateSlider();
            handler.postDelayed(runnable, 1000);
        }
    };

    private void automateSlider() {
        isCountDownTimerActive = true;
        countDownTimer = new CountDownTimer(SLIDER_TIMER, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                int currentItemPage = viewPager.getCurrentItem();
                currentItemPage += 1;
                // Wraps past the last page: with two pages, 0 becomes 1, and 1 becomes 2, which
                // resets to 0; the literal 2 has to match the number of fragments added in
                // onCreate.
                if (currentItemPage == 2)
                    currentItemPage = 0;
                viewPager.setCurrentItem(currentItemPage);
                // Clearing the flag lets the next runnable tick start a fresh countdown.
                isCountDownTimerActive = false;
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling while hidden; a countdown already started is not cancelled here and
        // can still advance the page once when it ends.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing first drops every pending post of runnable, so exactly one repeating chain
        // remains however many were queued.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        // countDownTimer is assigned by the direct run in onCreate, so it is set by the time the
        // activity is destroyed.
        countDownTimer.cancel();
    }

    private class TabAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed, ordered page list; getItem hands back these same instances, so a position must be
         * below the number of fragments added.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();

        TabAdapter(FragmentManager manager) {
            //BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT -> only the current fragment is in the RESUMED lifecycle state,
            // and the rest of fragments are capped at the STARTED state
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    private void doSkip() {
        // Stores true under the key KEY_SEEN_TUTORIAL; both Skip and back call it.
        RbtPreferences.savePreference("KEY_SEEN_TUTORIAL", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back stores the preference too but, unlike Skip, sends no tutorial event.
        doSkip();
    }
}
