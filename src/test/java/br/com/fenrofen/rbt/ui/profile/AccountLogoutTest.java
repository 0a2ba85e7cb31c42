package br.com.fenrofen.rbt.ui.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.ui.main.MainActivity;

/**
 * Logout from the account screen: the exit bar opens LogoutDialog, whose confirm ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    @Test
    public void exitBarAsksAndLogsOut() {
        UserController.getInstance().setMsisdn("5512345678");
        UserController.getInstance().setUserToken("token");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.reloadContentMenuBottom(R.id.bottom_action_perfil);
        shadowOf(Looper.getMainLooper()).idle();

        View exit = activity.findViewById(R.id.myAccount_fragment_exit_title);
        assertTrue(exit.getVisibility() == View.VISIBLE);
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.rbt_dialogLogout_btOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserController.getInstance().isLoggedIn());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog") == null);
    }
}
