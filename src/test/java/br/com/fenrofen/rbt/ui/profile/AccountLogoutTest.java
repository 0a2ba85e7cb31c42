/*
 * A Robolectric test walks logout end to end from the account screen after logging in with the
 * seeded account. After each click the main looper is idled, so the posted fragment transactions
 * and dialog shows run before the next lookup.
 */
package br.com.fenrofen.rbt.ui.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.fenrofen.rbt.AccountSession;
import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.ui.dialogs.RegisterBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;

/**
 * Logout from the account screen: the exit bar opens LogoutDialog, whose confirm ends the session;
 * the screen is then the logged-out one, whose login bar opens sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    @Test
    public void exitBarAsksAndLogsOut() throws Exception {
        MainActivity activity = AccountSession.login(rule.server, AccountSession.SEEDED, 0);
        AccountSession.openAccount(activity);

        View exit = activity.findViewById(R.id.myAccount_fragment_exit_title);
        assertTrue(exit.getVisibility() == View.VISIBLE);
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // LogoutDialog is found by its fragment tag, and its Dialog must be showing before the
        // confirm button is clicked.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.rbt_dialogLogout_btOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserController.getInstance().isLoggedIn());
        // After confirm, the session ends and the dialog fragment is removed, not only hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog") == null);

        View login = activity.findViewById(R.id.myAccount_fragment_login_title);
        assertTrue(login.getVisibility() == View.VISIBLE);
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login entry opens sign-up as a bottom sheet under this tag, checked by its type.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("br.com.fenrofen.rbt.main.MainBottomSheetDialogFragment")
                instanceof RegisterBottomSheetDialogFragment);
    }
}
