package br.com.fenrofen.rbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import rbtserver.RbtServer;

/**
 * Starts the stub RBT server and the app from its launcher activity, as a user would: grants the permissions the
 * splash asks for, follows each screen the app opens by itself and saves a screenshot of each under target/launcher/.
 * Not part of the suite: mvn -q test -Dtest=AppLauncher [-Dlaunch.msisdn=5215550000001] (the number the network
 * identifies; without it the app starts as a new user).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final long MAX_WAIT = 30000;

    @Test
    public void launch() throws Exception {
        RbtServer server = new RbtServer().start(RbtServer.DEFAULT_PORT);
        server.setNetworkMsisdn(System.getProperty("launch.msisdn"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            int shown = 0;
            while (intent != null && shown++ < 8) {
                intent = show(app, intent);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs one screen until it opens the next one (returned) or stays (null after the wait). */
    private Intent show(Application app, Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launching: " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        grantRequestedPermissions(app, activity);

        Intent next = null;
        Intent first = null;
        long end = System.currentTimeMillis() + MAX_WAIT;
        // The app's timers and network calls run on their own threads: run the main looper (and its animations)
        // until the screen opens another one, closes, or the wait ends.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                // the system's permission screen, answered above
                continue;
            }
            if (started != null && first == null) {
                first = started;
                // First-run screens are opened on top of the main screen: let it load before the shot.
                end = Math.min(end, System.currentTimeMillis() + 3000);
            }
            if (started != null) {
                System.out.println("started: " + started);
                next = started;
            }
            if (activity.isFinishing() && next != null) {
                break;
            }
        }
        screenshot(activity, cls.getSimpleName());
        if (first != null && first != next) {
            // Two screens opened at once (MainActivity's categories picker, then the tutorial above it): the one on
            // top first, as the user sees them.
            System.out.println("also opened: " + first.getComponent().getClassName());
            show(app, first);
        }
        controller.pause().stop();
        return next;
    }

    private static void grantRequestedPermissions(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        System.out.println("granted: " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        print(view, "");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File out = new File("target/launcher", name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // an id made at run time
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
