/*
 * Robolectric tests for the account screen's jobs, run against the stub server that RbtServerRule
 * holds. Each test logs in through AccountSession, opens the account screen, clicks views and then
 * checks the result in two places: the app's singletons (UserController, DataProvider) and the
 * server's own records, read through server(). Work that a click posts to the main looper is run
 * with idle(), and work that waits on a server reply is awaited by polling a Callable with
 * RbtServerRule.await. One test holds AsyncTask runnables so that a reply arrives late, and
 * another stops and restarts the server.
 */
package br.com.fenrofen.rbt.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import br.com.fenrofen.rbt.AccountSession;
import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.dialogs.CancelSubscriptionAllDialog;
import br.com.fenrofen.rbt.ui.dialogs.CancelSubscriptionContestoneDialog;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.main.MainActivity;

/**
 * Account jobs against the stub server: name, photo, my tones, cancel subscription, help and FAQ,
 * terms, share.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    /**
     * Runs every task now queued on the main looper, such as fragment transactions and dialog
     * shows posted by a click, so that the views they create can be found next.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's own view of the logged-in user (GET api/user/info or POST with a body). */
    private JsonObject server(String method, String path, String body) throws Exception {
        // The request carries the logged-in user's token in the UserToken header, so the server
        // answers for the same account the app uses; it must therefore be called after login.
        HttpURLConnection c = (HttpURLConnection) new URL(rule.server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("UserToken", UserController.getInstance().getUserToken());
        // With a body, output mode is set and the UTF-8 JSON is written before the response is
        // read. Without one, the method string alone decides the request.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a rejected call fails the test here instead
        // of returning a partial object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void nameEditedReachesServer() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);
        // The token is kept so the test can show afterwards that saving the name leaves the
        // session token unchanged.
        final String token = UserController.getInstance().getUserToken();

        // The same edit view toggles edit mode: the first click enables the name field and the
        // second saves and disables it.
        View edit = activity.findViewById(R.id.myAccount_fragment_top_ll_edit);
        edit.performClick();
        EditText name = activity.findViewById(R.id.myAccount_fragment_top_name);
        assertTrue(name.isEnabled());
        name.setText("Bruno");
        edit.performClick();

        assertFalse(name.isEnabled());
        // The save is asynchronous, so the test polls the server's user info until its name reads
        // Bruno rather than checking right after the click.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "Bruno".equals(server("GET", "/api/user/info", null).get("name").getAsString());
            }
        });
        assertEquals(token, UserController.getInstance().getUserToken());
    }

    @Test
    public void photoFromGalleryIsSaved() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);
        // The photo has a fixed path under the files dir. Deleting it first means a non-empty file
        // at the end can only have been written by this test.
        File photo = new File(activity.getFilesDir() + "/photo", "user_profile_image.jpeg");
        photo.delete();

        activity.findViewById(R.id.myAccount_fragment_top_image_user).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.rbt_dialogPickImage_gallery).performClick();
        idle();

        // No storage permission is asked: the picker starts at once.
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the request in the queue; its intent is what receiveResult matches to
        // deliver the gallery result.
        Intent started = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG built in memory supplies the picked image's bytes. Registering it on the
        // content resolver under a content URI lets the app open that URI as if the gallery had
        // returned it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        // The photo counts as saved when the file has bytes and the plus view over the avatar is
        // GONE.
        assertTrue(photo.length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.myAccount_fragment_imageview_plus).getVisibility());
    }

    @Test
    public void myTonesListedAfterRefresh() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        // Tone activated elsewhere (another device): only the refresh from api/user/info brings it.
        server("POST", "/api/tone/add", "{\"toneBoxType\":\"DEFAULT\",\"tones\":[{\"id\":\"1001\"}]}");
        AccountFragment account = AccountSession.openAccount(activity);
        activity.findViewById(R.id.myAccount_fragment_tones_title).performClick();
        idle();

        // After the tones-title click, the first child fragment of the account fragment is taken
        // to be the tones list; the cast fails if it is another fragment.
        final MyAccountToneFragment tones = (MyAccountToneFragment) account.getChildFragmentManager().getFragments().get(0);
        // The list is requested again and the adapter is polled, because rows appear only after
        // the reply is handled.
        tones.doRequest(true);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tones.getAdapter() != null && tones.getAdapter().getItemCount() > 0;
            }
        });
        // The tone is also looked up by name in DataProvider's shared list, which shows that the
        // refresh updated that store and not only the adapter. Because |= accumulates, a match
        // anywhere in the list sets listed.
        boolean listed = false;
        for (Tone tone : DataProvider.getInstance().getTones()) {
            listed |= "Luz de Mayo".equals(tone.getName());
        }
        assertTrue(listed);
    }

    /** Ringtones are deleted first: that needs the settings write and the app's permissions. */
    private static void grantCancelPermissions(Activity activity) {
        // Granting through the application shadow makes permission checks report these permissions
        // as held, so the cancel flow does not stop to ask for them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cancelAllLogsOut() throws Exception {
        // This test uses an account other than the seeded one; its Mas subscription is asserted
        // first, since the cancel dialog's kind depends on it.
        MainActivity activity = AccountSession.login(rule.server, "5215550000002", 60);
        assertTrue(UserController.getInstance().isMasSubscription());
        grantCancelPermissions(activity);
        AccountSession.openAccount(activity);

        activity.findViewById(R.id.myAccount_fragment_subscription_btCancel).performClick();
        idle();
        // The cancel dialog is found by the tag DialogActivatedPlan and cast. If the subscription
        // led to a different dialog class, the cast would fail here.
        CancelSubscriptionAllDialog dialog = (CancelSubscriptionAllDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogActivatedPlan");
        dialog.getDialog().findViewById(R.id.registerDialogCancelSubAll_buttonContestone).performClick();
        // Logout is the sign that the cancel reply was handled. After it, the newest dialog must
        // hold the all-plans confirm message, and the msisdn must be cleared.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserController.getInstance().isLoggedIn();
            }
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.registerDialogCancelSubMessage_textViewMessage);
        assertEquals(activity.getString(R.string.register_cancel_confirm_message_all_plans), message.getText().toString());
        assertEquals(null, UserController.getInstance().getMsisdn());
        // Tapping OK must leave the account screen in its logged-out form, with the login entry
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.registerDialogCancelSubMessage_buttonOk).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myAccount_fragment_login_title).getVisibility());
    }

    @Test
    public void cancelContestoneLogsOutAfterTheDialogIsGone() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);

        activity.findViewById(R.id.myAccount_fragment_subscription_btCancel).performClick();
        idle();
        CancelSubscriptionContestoneDialog dialog = (CancelSubscriptionContestoneDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogActivatedPlan");
        // Confirm starts the request, and the dialog is dismissed before any reply is handled.
        dialog.getDialog().findViewById(R.id.registerDialogCancelSubContestone_buttonConfirm).performClick();
        // The dialog goes (as on a rotation) before the server answers; its spinner goes with it.
        dialog.dismissAllowingStateLoss();
        // executePendingTransactions carries out the dismissal now, so the check below sees the
        // state from before the server answers.
        activity.getSupportFragmentManager().executePendingTransactions();
        // No LoadingDialog that is still showing may remain once its owning dialog is gone.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
        // Logout must still happen even though the dialog that started the request no longer
        // exists.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserController.getInstance().isLoggedIn();
            }
        });
    }

    @Test
    public void masPlanMovedDownByUpgrade() throws Exception {
        final MainActivity activity = AccountSession.login(rule.server, "5215550000003", 60);
        grantCancelPermissions(activity);
        AccountSession.openAccount(activity);

        activity.findViewById(R.id.myAccount_fragment_subscription_btCancel).performClick();
        idle();
        CancelSubscriptionAllDialog dialog = (CancelSubscriptionAllDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogActivatedPlan");
        // The Mas option on the cancel-all dialog moves the plan down instead of cancelling it.
        // The dialog fragment is removed only after the reply, so its absence marks completion.
        dialog.getDialog().findViewById(R.id.registerDialogCancelSubAll_buttonContestoneMas).performClick();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("DialogActivatedPlan") == null;
            }
        });

        // The user is still logged in and now holds only the Contestone subscription, and the
        // server's stored plan brand is 56.
        assertTrue(UserController.getInstance().isContestoneSubscription());
        assertFalse(UserController.getInstance().isMasSubscription());
        assertTrue(UserController.getInstance().isLoggedIn());
        JsonObject plan = server("GET", "/api/user/info", null).getAsJsonObject("subscription").getAsJsonObject("plan");
        assertEquals(56, plan.get("brand").getAsInt());
    }

    @Test
    public void helpOpensFaqFromServer() throws Exception {
        final MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);

        activity.findViewById(R.id.myAccount_fragment_help_title).performClick();
        idle();
        activity.findViewById(R.id.rbt_help_faq).performClick();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The FAQ is accepted only when the content frame holds a FaqFragment whose
                // adapter has more than one item, meaning the server's list was loaded.
                Fragment faq = activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
                return faq instanceof br.com.fenrofen.rbt.ui.faq.FaqFragment
                        && ((br.com.fenrofen.rbt.ui.faq.FaqFragment) faq).getAdapter() != null
                        && ((br.com.fenrofen.rbt.ui.faq.FaqFragment) faq).getAdapter().getItemCount() > 1;
            }
        });
    }

    @Test
    public void backFromHelpReturnsToAccount() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);
        activity.findViewById(R.id.myAccount_fragment_help_title).performClick();
        idle();

        // Back from the help screen must restore AccountFragment in the content frame, not leave
        // the frame empty or close the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag) instanceof AccountFragment);
    }

    @Test
    public void termsPageFromServer() throws Exception {
        final MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);

        activity.findViewById(R.id.myAccount_fragment_terms_title).performClick();
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text view is null until the web view fragment is shown, and its text comes
                // from the server. The poll ends when the text contains a phrase from the served
                // terms page.
                TextView text = activity.findViewById(R.id.rbt_mainWebViewFragment_tv1);
                return text != null && text.getText().toString().contains("Puedes cancelarlo");
            }
        });
    }

    @Test
    public void shareBroadcastOpensChooser() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        // A Tone is built from JSON with Gson and put into the intent as an extra. The action
        // string must be the one MainActivity listens for through LocalBroadcastManager.
        Tone tone = new com.google.gson.Gson().fromJson("{\"id\":\"1001\",\"name\":\"Luz de Mayo\"}", Tone.class);

        Intent share = new Intent("br.com.fenrofen.rbt.main.MainActivity.LOCAL_BROADCAST_SHARE_TONE");
        share.putExtra("EXTRA_TONE", tone);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(share);
        idle();

        // The share arrives as a chooser wrapping a text/plain send intent, whose text must
        // contain the tone's id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
    }

    @Test
    public void planReplyAfterLeavingTheAccountStillUpdatesThePlan() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        final List<Runnable> held = new ArrayList<>();
        // From here on, each AsyncTask is stored in held instead of run, so the plan request that
        // opening the account starts stays unanswered.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        AccountSession.openAccount(activity);
        // the user goes to the home tab before the plan request is answered
        activity.reloadContentMenuBottom(R.id.bottom_action_tonos);
        idle();
        // The plan is upgraded on the server while the request is held, so the reply released
        // later carries the Mas plan.
        server("POST", "/api/user/upgrade", "{\"plan\":{\"brand\":\"60\"}}");

        // A copy is iterated so that a task which submits another task while running, adding to
        // held, does not break the loop.
        for (Runnable request : new ArrayList<>(held)) {
            request.run();
        }
        idle();
        // The late reply must still update UserController even though the account screen has
        // already been left.
        assertTrue(UserController.getInstance().isMasSubscription());
    }

    @Test
    public void errorOfAnEarlierRefreshGoesWhenARefreshSucceeds() throws Exception {
        final MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        // With the server stopped before the account opens, the subscription refresh fails and the
        // error message shows.
        rule.server.stop();
        AccountSession.openAccount(activity);
        final View error = activity.findViewById(R.id.myAccount_fragment_subscription_errorMessage);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });

        // The server is restarted on port 8089, and the UPDATE_SCREEN broadcast starts another
        // refresh. Once the content card is visible, the earlier error must be GONE.
        rule.server.start(8089);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_SCREEN"));
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.cardViewContent).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, error.getVisibility());
    }
}
