/*
 * Runs the start-up paths against the stub server: splash login and hand-off to main, permission
 * refusal, no connection, a deleted subscription, the first-run category and tutorial screens, and
 * version checks. Tests that pass the permission step grant PERMISSIONS before the splash starts.
 * Tests that need a signed-in user first call login, which gets a code from the stub server and
 * waits until the user is logged in. awaitStarted advances the main looper clock and drains the
 * application's started intents until one names the expected activity.
 */
package br.com.fenrofen.rbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.AccountSession;
import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.categories.CategoriesActivity;
import br.com.fenrofen.rbt.ui.force_update.ForceUpdateActivity;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.splash.SplashActivity;
import br.com.fenrofen.rbt.ui.tutorial.TutorialActivity;
import rbtserver.RbtServer;

/**
 * The start-up jobs against the stub server: splash to the main screen, permissions, no connection, a deleted
 * subscription, the first-run screens and the update checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest {

    /**
     * The subscriber number the stub reports as the network number and that login signs in with.
     */
    private static final String MSISDN = "5215550000001";
    /**
     * Granted before the splash starts in tests that must get past the permission request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashLogsInTheNetworkNumberAndOpensMain() throws Exception {
        // The stub answers the splash's network lookup with this number, so the splash logs it in
        // without a code from the user.
        rule.server.setNetworkMsisdn(MSISDN);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStarted(MainActivity.class);
        assertTrue(UserController.getInstance().isLoggedIn());
        assertEquals(MSISDN, UserController.getInstance().getMsisdn());
    }

    @Test
    public void splashChecksTheSubscriptionOfALoggedInUser() throws Exception {
        // A user already logged in makes the splash check the subscription instead of logging in
        // again.
        login();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStarted(MainActivity.class);
        assertTrue(UserController.getInstance().isLoggedIn());
    }

    @Test
    public void refusedPermissionExplainsAndClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Every permission is denied, so the splash's result handler takes the refusal path.
        int[] denied = new int[PERMISSIONS.length];
        for (int i = 0; i < denied.length; i++) {
            denied[i] = PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(18282, PERMISSIONS, denied);
        DialogFragment dialog = dialog(splash, "DialogPermissionsExplanation");
        // Closing the explanation dialog finishes the splash; idling runs what the click posts.
        dialog.getDialog().findViewById(R.id.rbt_aboutDialogLogout_iconCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noConnectionDialogRetries() throws Exception {
        // With the server down, the splash shows its no-connection dialog.
        rule.server.stop();
        shadowOf(app).grantPermissions(PERMISSIONS);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getSupportFragmentManager().findFragmentByTag("SplashDialogNoConnection") != null;
            }
        });
        // A new stub with the network number answers the retry, which carries on to main and logs
        // the user in.
        rule.server = new RbtServer().start(RbtServer.DEFAULT_PORT);
        rule.server.setNetworkMsisdn(MSISDN);
        dialog(splash, "SplashDialogNoConnection").getDialog().findViewById(R.id.rbt_dialogNoConnection_btOk).performClick();
        awaitStarted(MainActivity.class);
        AccountSession.awaitLoggedIn();
    }

    @Test
    public void deletedSubscriptionResetsAndRestartsTheSplash() throws Exception {
        Activity activity = login();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        final boolean[] done = new boolean[1];
        UserController.getInstance().unsubscribe(activity, new RingtoneController.DownloadListener() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void failure() {
            }
        });
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the subscription gone, the splash resets the user and starts itself again, and the
        // first splash finishes.
        awaitStarted(SplashActivity.class);
        assertFalse(UserController.getInstance().isLoggedIn());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void categoriesPickerSavesTheChoice() throws Exception {
        final CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        final RecyclerView list = categories.findViewById(R.id.categories_list_content);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is measured and laid out on every poll, because its rows exist only
                // after the categories arrive and a layout pass.
                list.measure(0, 0);
                list.layout(0, 0, 720, 1280);
                return list.getChildCount() > 0;
            }
        });
        // Picks the first category; the OK button then saves it as "1" and finishes with
        // RESULT_OK.
        list.getChildAt(0).findViewById(R.id.contestone_categories_list_item).performClick();
        categories.findViewById(R.id.categories_list_btn_ok_enabled).performClick();
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals("1", RbtPreferences.getPreference("KEY_CATEGORIES_SELECTED"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity main starts; with a choice saved, none of them may be the category
        // picker.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(CategoriesActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void tutorialTurnsItsPagesAndSkipCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // Eleven seconds of main looper clock move the pager on by itself to its second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, pager.getCurrentItem());
        tutorial.findViewById(R.id.rbt_tutorialActivity_btSkip).performClick();
        assertTrue(tutorial.isFinishing());
        // Skip finishes the tutorial and records it as seen.
        assertTrue(RbtPreferences.getPreferenceBoolean("KEY_SEEN_TUTORIAL", false));
    }

    @Test
    public void olderVersionOffersTheUpdate() throws Exception {
        setVersionCode(1000500);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The optional update is offered as a bottom dialog with this tag, without leaving
                // main.
                return main.getSupportFragmentManager().findFragmentByTag("optionalUpdateBottomDialog") != null;
            }
        });
    }

    @Test
    public void unsupportedVersionForcesTheUpdateFromTheSplash() throws Exception {
        login();
        setVersionCode(1);
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The forced update is started from the splash, which then finishes.
        awaitStarted(ForceUpdateActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unsupportedVersionForcesTheUpdate() throws Exception {
        setVersionCode(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitStarted(ForceUpdateActivity.class);
        assertTrue(main.isFinishing());
    }

    /** Signs the seed's subscriber in as the splash's background login does; returns the activity used. */
    private Activity login() throws Exception {
        // A plain Activity serves only as the context for the login calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AccountSession asks the stub server for the validation code sent to MSISDN.
        String code = AccountSession.requestCode(rule.server, activity, MSISDN);
        UserController.getInstance().setMsisdn(MSISDN);
        UserController.getInstance().setValidationCode(code);
        UserController.getInstance().login(activity, AccountSession.IGNORE, code, MSISDN, true, 56);
        // Waits until the user is logged in, so callers start from that state.
        AccountSession.awaitLoggedIn();
        return activity;
    }

    /** Runs the main looper and its clock (the splash's exit animation) until an activity of the class is started. */
    private void awaitStarted(final Class<? extends Activity> cls) throws Exception {
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock by 100 ms, which lets the splash's exit animation run
                // to its end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each call consumes all started intents, and those without a component are
                // skipped.
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling first shows a dialog whose transaction is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message when no dialog carries it.
        assertNotNull(tag, dialog);
        return dialog;
    }

    private void setVersionCode(int versionCode) {
        // Changes the versionCode in the package info held by the shadow package manager, which
        // the app reads as the installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }
}
