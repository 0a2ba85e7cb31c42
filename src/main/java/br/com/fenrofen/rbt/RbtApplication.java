/*
 * Application subclass that sets up the app's shared singletons when the process starts, and
 * registers two notification channels on Android 8.0 and later. attachBaseContext stores the
 * instance in a static field, so getContext can give the application context to code that has
 * none. onCreate then prepares the phone helpers, turns on analytics logging, loads the user,
 * creates the data provider, clears navigation state and tries to connect push. Below Android 8.0
 * it starts the download service at launch instead of creating channels.
 */
package br.com.fenrofen.rbt;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.service.download.RbtDownloadManagerService;
import br.com.fenrofen.rbt.service.push.RbtRegistrationIntentService;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;

import com.huawei.hms.analytics.HiAnalyticsTools;
import com.fenrofen.lib.pushing.PushingController;

public class RbtApplication extends Application {

    public static final String DEFAULT_NOTIFICATION_CHANNEL = "CHANNEL_DEFAULT";
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL = "CHANNEL_DOWNLOAD";

    /**
     * Set in attachBaseContext, which runs before onCreate. getContext dereferences it, so
     * getContext must not be called before the application is attached.
     */
    private static Application application;
    private NotificationChannel chanDefault = null;
    private NotificationChannel chanDownload = null;

    private static Application getApplication() {
        return application;
    }

    public static Context getContext(){
        return getApplication().getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The returned handler is not kept here; the call only makes sure the phone helper
        // instance exists before anything later in onCreate uses it.
        RbtPhoneFactory.getCreateHandlerInstance(getApplicationContext());
        HiAnalyticsTools.enableLog();
        UserController.load(getApplicationContext());
        DataProvider.create(getApplicationContext());
        RbtNavigationManager.getInstance().clearAll();
        PushingController.tryConnect(getApplicationContext(), RbtRegistrationIntentService.class);
        // Notification channels exist only from API 26 (O). On older releases the download service
        // is started here; on O and later only the channels are created.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            RbtDownloadManagerService.startService(getApplicationContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannels();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    private void createNotificationChannels() {
        NotificationManager notificationManager
                = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // If the service lookup returns null, no channel is created and both channel fields stay
        // null.
        if(notificationManager != null){
            chanDefault = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL, "Default", NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
            chanDefault.setLightColor(Color.RED);
            chanDefault.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel was built with IMPORTANCE_DEFAULT and is raised to HIGH here, before
            // createNotificationChannel registers it.
            chanDefault.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(chanDefault);

            chanDownload = new NotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW);

// Configure the notification channel.
            chanDownload.setLightColor(Color.BLUE);
            chanDownload.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            chanDownload.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(chanDownload);
        }
    }
}
