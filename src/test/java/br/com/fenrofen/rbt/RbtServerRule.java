package br.com.fenrofen.rbt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import rbtserver.RbtServer;

/**
 * Starts a fresh stub RBT server, for each test, on the port that the app's rbt_config_host_url names,
 * and waits for the app's background work (AsyncTask, Retrofit) to come back to the main looper.
 */
public class RbtServerRule extends ExternalResource {

    public RbtServer server;

    @Override
    protected void before() throws Throwable {
        server = new RbtServer().start(RbtServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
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
