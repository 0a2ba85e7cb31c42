package br.com.fenrofen.rbt.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import rbtserver.RbtServer;

/** Logs in through the stub server as the sign-up sheet does (SMS code, then login or subscribe). */
public class AccountSession {

    public static final String SEEDED = "5215550000001";

    /** brand 0: login of a subscribed number; else subscribe the number to that plan. */
    public static MainActivity login(final RbtServer server, final String msisdn, int brand) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HttpListener<LoginResponse> listener = new HttpListener<LoginResponse>() {
            @Override
            public boolean onSuccess(HttpResponse response, LoginResponse obj) {
                return true;
            }

            @Override
            public void onGenericError(HttpResponse response, LoginResponse obj) {
            }
        };
        UserController.getInstance().sendSMSRequest(activity, listener, msisdn);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(msisdn) != null;
            }
        });
        if (brand == 0) {
            UserController.getInstance().login(activity, listener, server.lastSmsCode(msisdn), msisdn, false, 56);
        } else {
            UserController.getInstance().subscribe(activity, listener, server.lastSmsCode(msisdn), msisdn, brand);
        }
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserController.getInstance().isLoggedIn();
            }
        });
        return activity;
    }

    /** The account tab, as its bottom button opens it. */
    public static AccountFragment openAccount(MainActivity activity) {
        activity.reloadContentMenuBottom(R.id.bottom_action_perfil);
        shadowOf(Looper.getMainLooper()).idle();
        return (AccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rbt_mainActivity_contentFrag);
    }
}
