package br.com.fenrofen.rbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.data.network.RBTClient;
import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

import rbtserver.RbtServer;

/**
 * Starts a fresh stub RBT server, for each test, on the port that the app's rbt_config_host_url names,
 * and waits for the app's background work (AsyncTask, Retrofit) to come back to the main looper.
 */
public class RbtServerRule extends ExternalResource {

    public RbtServer server;

    /** Screens still resumed: their receivers (registered until onPause) would hear the next test. */
    private final List<Activity> resumed = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void before() throws Throwable {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
        server = new RbtServer().start(RbtServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        // Replies still on their way would reach the next test: let them come back to this one first.
        try {
            awaitReplies();
            for (Activity activity : new ArrayList<>(resumed)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
            server.stop();
        }
    }

    /** Runs the main looper until the app's Retrofit calls have all been answered. */
    public void awaitReplies() throws Exception {
        final OkHttpClient client = (OkHttpClient) RBTClient.getClient(server.getBaseUrl() + "/").callFactory();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.dispatcher().runningCallsCount() == 0;
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
