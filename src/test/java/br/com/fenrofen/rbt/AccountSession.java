package br.com.fenrofen.rbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.profile.AccountFragment;
import rbtserver.RbtServer;

/** Logs in through the stub server as the sign-up sheet does (SMS code, then login or subscribe). */
public class AccountSession {

    public static final String SEEDED = "5215550000001";

    /** A listener that takes every answer and does nothing more. */
    public static final HttpListener<LoginResponse> IGNORE = new HttpListener<LoginResponse>() {
        @Override
        public boolean onSuccess(HttpResponse response, LoginResponse obj) {
            return true;
        }

        @Override
        public void onGenericError(HttpResponse response, LoginResponse obj) {
        }
    };

    /** brand 0: login of a subscribed number; else subscribe the number to that plan. */
    public static MainActivity login(RbtServer server, String msisdn, int brand) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(server, activity, msisdn, brand);
        return activity;
    }

    /** The same, from a screen already started. */
    public static void login(RbtServer server, Activity activity, String msisdn, int brand) throws Exception {
        String code = requestCode(server, activity, msisdn);
        if (brand == 0) {
            UserController.getInstance().login(activity, IGNORE, code, msisdn, false, 56);
        } else {
            UserController.getInstance().subscribe(activity, IGNORE, code, msisdn, brand);
        }
        awaitLoggedIn();
    }

    /** Asks for the SMS code and returns it once the server has sent it. */
    public static String requestCode(final RbtServer server, Activity activity, final String msisdn) throws Exception {
        UserController.getInstance().sendSMSRequest(activity, IGNORE, msisdn);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(msisdn) != null;
            }
        });
        return server.lastSmsCode(msisdn);
    }

    public static void awaitLoggedIn() throws Exception {
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserController.getInstance().isLoggedIn();
            }
        });
    }

    /** The account tab, as its bottom button opens it. */
    public static AccountFragment openAccount(MainActivity activity) {
        activity.reloadContentMenuBottom(R.id.bottom_action_perfil);
        shadowOf(Looper.getMainLooper()).idle();
        return (AccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
    }
}
