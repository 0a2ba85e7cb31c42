/*
 * Shows the launch screen while the app works out the user's state, then moves on to the main
 * screen. On create it stores a tone id from a view deep link and asks for permissions; once they
 * are granted, startTask either checks an existing login's subscription or looks up the user's
 * number over the network and logs in. Two flags must both be true before tryStartActivity sends a
 * local broadcast: one is set by a five-second timer, the other by the network result. The
 * receiver, registered only while the activity is resumed, answers that broadcast with the exit
 * animations and then opens MainActivity; network failures show a retry dialog instead.
 */
package br.com.fenrofen.rbt.ui.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.ConfigController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.UserInfo;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.data.model.msisdn.TryNetworkResponse;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.permissions.PermissionsManager;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.service.push.RbtRegistrationIntentService;
import br.com.fenrofen.rbt.ui.dialogs.NoConnectionContract;
import br.com.fenrofen.rbt.ui.dialogs.NoConnectionDialog;
import br.com.fenrofen.rbt.ui.dialogs.PermissionsExplanationDialog;
import br.com.fenrofen.rbt.ui.force_update.ForceUpdateActivity;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.pushing.PushingController;
import com.fenrofen.lib.ui.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements NoConnectionContract {

    /**
     * Used both as the action sent by tryStartActivity and as one of the actions in the receiver's
     * filter, so the completion signal goes through the same receiver as the other local events.
     */
    private static final String LOCAL_BROADCAST_INIT_COMPLETE = "br.com.fenrofen.rbt.register.views.SplashActivity.LOCAL_BROADCAST_INIT_COMPLETE";

    /**
     * Minimum splash time in milliseconds: 5000 ms is 5 seconds before timeEnded can become true.
     */
    private static final long TASK_TIME = 5000;
    /**
     * Rebuilt on every onResume and unregistered on every onPause, so it only receives broadcasts
     * while the activity is in the foreground.
     */
    private BroadcastReceiver splashActivityReciever;
    /**
     * True when a country code was already saved; it decides whether an unsuccessful number lookup
     * still lets the splash finish.
     */
    private boolean countryAlreadyDefined = false;

    private ImageView logoSplash = null;

    private Animation animationZoomIn = null;
    private Animation animationZoomOut = null;
    private Animation animationFade = null;

    /**
     * Set in onDestroy so a timer firing after the activity is gone sends no completion broadcast.
     */
    private boolean cancelCount;
    /**
     * The splash only ends when both flags are true, in either order. For example, a login
     * answered at 2 s waits for the 5 s timer, while a login answered at 7 s finishes as soon as
     * it arrives, because the timer has already set timeEnded.
     */
    private boolean timeEnded = false;
    private boolean responseReceived = false;

    /**
     * Cleared once the completion broadcast is handled, which stops both the no-connection dialog
     * and the onResume retry from running after the exit animation has started.
     */
    private boolean canShowDialog = true;

    private PermissionsManager permissionsManager;

    private NoConnectionDialog dialog;

    /**
     * Remembers a no-connection dialog that could not be shown because the fragment state was
     * already saved; onResume replays it.
     */
    private boolean pendingNoConnection = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has filled it, so a recreated splash (for
        // example after recreate()) gets no saved fragment or view state back.
        outState.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rbt_splash_activity);

        Util.setStatusBarColor(this, R.color.rbt_secondary_color);

        SendEvents.sendUserInfo(this.getApplicationContext(), new UserInfo(this));

        Intent configData = getIntent();
        String intentAction = configData.getAction();

        // A VIEW intent carrying a non-empty toneid query parameter is saved for later use,
        // together with a flag marking the launch as coming from an external link.
        if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
            Uri appData = configData.getData();
            if (appData != null) {
                String toneId = appData.getQueryParameter("toneid");
                if (toneId != null && !toneId.equals("")) {
                    RbtPreferences.savePreference("KEY_TONE_ID_PARAM", toneId);
                    RbtPreferences.savePreference("KEY_COMES_FROM_EXTERNAL_LINK", true);
                }
            }
        }

        if (RbtPreferences.getPreference("KEY_COUNTRY_CODE") != null) {
            countryAlreadyDefined = true;
        }
        permissionsManager = new PermissionsManager();

        cancelCount = false;

        // The loading task starts here only when this call returns true; otherwise it starts from
        // onRequestPermissionsResult once the mandatory permissions are granted.
        if(PermissionsManager.tryAllPermissions(this, ConstantsUtil.RBT_PERMISSION_RESPONSE)) {
            startTask();
        }

        animationZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_zoom_in);
        animationZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_zoom_out);
        animationFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_fade);

        // Chains the zoom-in into the fade. logoSplash is assigned below, before any animation can
        // end, so it is set by the time this listener runs.
        animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoSplash.startAnimation(animationFade);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoSplash = findViewById(R.id.rbt_logo);
        logoSplash.startAnimation(animationZoomIn);

        dialog = new NoConnectionDialog();
    }

    @Override
    protected void onResume() {
        // If the completion broadcast was sent while paused, no receiver was registered to get it;
        // calling tryStartActivity again here re-sends it now that the receiver is back.
        super.onResume();
        registerSplashActivityBroadcastReciever();
        if (pendingNoConnection) {
            pendingNoConnection = false;
            noConnection();
        }
        if (canShowDialog) {
            tryStartActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionsManager.PermissionResponse permissionResponse = permissionsManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // Without the mandatory permissions the splash closes, either straight away or when the
        // explanation dialog is clicked.
        if (permissionResponse.isHasMandatoryPermissions()) {
            startTask();
        } else {
            if (permissionResponse.isShowExplanationDialog()) {
                PermissionsExplanationDialog.show(
                        getSupportFragmentManager(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSplashActivityBroadcastReciever();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelCount = true;
    }

    /**
     * Synchronized because it is called from Timer threads as well as from network callbacks and
     * onResume. It only sends a broadcast; the receiver then does the UI work on the main thread.
     */
    private synchronized void tryStartActivity() {
        if (!timeEnded || !responseReceived || cancelCount) {
            return;
        }

        Intent intent = new Intent(LOCAL_BROADCAST_INIT_COMPLETE);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    private void startActivity() {
        // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task and removes anything
        // above it. NEW_TASK is set because the intent is built from the application context.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    private void registerSplashActivityBroadcastReciever() {

        splashActivityReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    // An upgrade-required signal replaces the splash with the force-update screen.
                    if (intent.getAction().compareTo("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED") == 0) {
                        ForceUpdateActivity.startForceUpdateActivity(SplashActivity.this);
                        SplashActivity.this.finish();
                    } else if (intent.getAction().equals("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_INVALID_MSISDN")) {
                        if (!countryAlreadyDefined) {
                            getIntent().getExtras();
                        }
                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_COUNTRY_SELECTED_ACTION") == 0) {
                        // Restarts the splash after a country is picked. Because
                        // onSaveInstanceState empties the bundle, the new instance re-reads the
                        // saved country code and runs the whole flow again.
                        recreate();
                    } else if (intent.getAction().compareTo(LOCAL_BROADCAST_INIT_COMPLETE) == 0) {
                        // Cleared first so no retry dialog can be shown once the exit has begun;
                        // any dialog already open is dismissed.
                        canShowDialog = false;

                        if (dialog.isVisible()) {
                            dialog.dismiss();
                        }

                        playExitAnimation();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_INVALID_MSISDN");

        intentFilter.addAction("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED");
        intentFilter.addAction("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_COUNTRY_SELECTED_ACTION");
        intentFilter.addAction(LOCAL_BROADCAST_INIT_COMPLETE);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(splashActivityReciever, intentFilter);
    }

    private void unregisterSplashActivityBroadcastReciever() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(splashActivityReciever);
    }

    /**
     * Starts the network work, plus a separate 5-second timer that only sets timeEnded. The timer
     * runs whichever branch is taken.
     */
    private void startTask() {
        if (UserController.getInstance().isLoggedIn()) {
            UserController.getInstance().getUserSubscriptionInfo(SplashActivity.this, new HttpListener<Subscription>() {
                @Override
                public boolean onSuccess(HttpResponse httpResponse, Subscription subscriptionStatus) {
                    // A subscription that is CREATED or BEING_CREATED skips the number lookup. Its
                    // own timer sets both flags after 5 seconds, so with the general timer the
                    // splash ends at about the 5-second mark. Any other status falls through to
                    // tryNetwork.
                    if (subscriptionStatus.getStatus().compareTo(UserController.SubscriptionStatus.CREATED.name()) == 0 || subscriptionStatus.getStatus().compareTo(UserController.SubscriptionStatus.BEING_CREATED.name()) == 0) {
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                timeEnded = true;
                                responseReceived = true;
                                tryStartActivity();
                            }
                        };

                        Timer timer = new Timer();
                        timer.schedule(timerTask, TASK_TIME);
                    } else {
                        tryNetwork();
                    }

                    return true;
                }

                @Override
                public void onGenericError(HttpResponse httpResponse, Subscription subscriptionStatus) {
                    // A failed subscription check only shows the retry dialog. The dialog's
                    // confirm runs tryNetwork, not this check.
                    noConnection();
                }
            });
        } else {
            // A user who is not logged in is partly reset before the number lookup.
            UserController.getInstance().partialReset(getApplicationContext());
            tryNetwork();
        }

        //Frenar animación despues de TASK_TIME seg
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeEnded = true;
                tryStartActivity();
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, TASK_TIME);
    }

    /**
     * Asks the server for the user's number and validation code, saves them, then logs in. Every
     * path ends with responseReceived set, except an unsuccessful response when no country is
     * saved; there nothing is set, so the splash waits.
     */
    private void tryNetwork() {

        RBTClient.getAPIService(this)
                .getUserCode(RBTClient.getHeaders(this))
                .enqueue(new Callback<TryNetworkResponse>() {
                    @Override
                    public void onResponse(Call<TryNetworkResponse> call, Response<TryNetworkResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The country code and push connection are only handled when a
                                // number came back. The number and code are stored and the login
                                // is attempted even when they are null.
                                if (response.body().getMsisdn() != null) {
                                    if (response.body().getCountryCode() != null) {
                                        ConfigController.getInstance().setCountryString(response.body().getCountryCode());
                                        RbtPhoneFactory.getCreateHandlerInstance(getApplicationContext());
                                    }

                                    PushingController.tryConnect(SplashActivity.this.getApplicationContext(), RbtRegistrationIntentService.class);
                                }

                                UserController.getInstance().setMsisdn(response.body().getMsisdn());
                                UserController.getInstance().setValidationCode(response.body().getValidateCode());

                                UserController.getInstance().login(SplashActivity.this, new HttpListener<LoginResponse>() {
                                    @Override
                                    public boolean onSuccess(HttpResponse httpResponse, LoginResponse loginData) {
                                        if (loginData.getUser() != null && loginData.getUser().getName() != null) {
                                            RbtPreferences.savePreference("KEY_USER_NAME", loginData.getUser().getName());
                                        }
                                        responseReceived = true;
                                        tryStartActivity();

                                        return true;
                                    }

                                    @Override
                                    public void onGenericError(HttpResponse httpResponse, LoginResponse loginData) {
                                        // A login error still lets the splash finish, the same as
                                        // a successful login; only a saved user name differs.
                                        responseReceived = true;
                                        tryStartActivity();
                                    }
                                }, response.body().getValidateCode(), response.body().getMsisdn(), true, 56);
                            } else {
                                responseReceived = true;
                                tryStartActivity();
                            }
                        } else {
                            // With no saved country and an unsuccessful response, responseReceived
                            // stays false and the splash does not move on by itself.
                            if (countryAlreadyDefined) {
                                responseReceived = true;
                                tryStartActivity();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TryNetworkResponse> call, Throwable t) {
                            // responseReceived is set here too. A later tryStartActivity from the
                            // timer or from onResume can therefore still complete the splash, and
                            // that dismisses the dialog shown below.
                            responseReceived = true;
                            noConnection();
                    }
                });
    }

    @Override
    public void clickOnConfirmDialog() {
        // The dialog's confirm button retries only the number lookup and login.
        tryNetwork();
    }

    private void noConnection() {
        if (canShowDialog) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Showing a dialog fragment after the state is saved would throw
            // IllegalStateException, so the request is deferred until onResume.
            if (fragmentManager.isStateSaved()) {
                pendingNoConnection = true;
                return;
            }
            dialog.show(fragmentManager, "SplashDialogNoConnection");
        }
    }

    private void playExitAnimation() {
        final LottieAnimationView botonAnimationView = findViewById(R.id.rbt_splash_animation_bottom);
        // Negating the Lottie speed, for example 1.0 to -1.0, plays the bottom animation backwards
        // as the exit.
        botonAnimationView.setSpeed(botonAnimationView.getSpeed() * -1);

        botonAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener removes itself so MainActivity is started only once, then moves on
                // when the reversed animation ends.
                botonAnimationView.removeAllAnimatorListeners();
                startActivity();
            }
        });
        botonAnimationView.playAnimation();
        // Stops any zoom-in or fade still running on the logo before the zoom-out starts.
        logoSplash.clearAnimation();
        logoSplash.animate().cancel();
        logoSplash.startAnimation(animationZoomOut);
    }

}
