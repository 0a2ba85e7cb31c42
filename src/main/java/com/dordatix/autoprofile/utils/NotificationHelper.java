/*
 * Turns an auto-profile state and status into either a posted or a cancelled notification. For ON,
 * handleAutoProfileDetection picks a per-state ID, text and default banner, optionally swaps in
 * the repository's "primary_image", builds a NotificationBean and passes it to show. show posts to
 * the main looper, where it builds an open PendingIntent for the main activity and a cancel
 * broadcast to NotificationCancelReceiver. It also adds action buttons, ensures the channel exists
 * and notifies under the state's ID. For any other status, the matching ID is cancelled through
 * removeAutoProfileNotification.
 */
package com.dordatix.autoprofile.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dordatix.autoprofile.PluginUtils;
import com.dordatix.autoprofile.R;
import com.dordatix.autoprofile.autodetectprofilerepository.managers.AutoProfileTuneRepository;
import com.dordatix.autoprofile.autoprofiledetection.AutoDetectConstants;
import com.dordatix.autoprofile.exception.InsufficientDataException;
import com.dordatix.autoprofile.pojo.NotificationBean;
import com.dordatix.autoprofile.receiver.NotificationCancelReceiver;
import com.google.gson.internal.LinkedTreeMap;

public class NotificationHelper {
    /**
     * Returns true only on the ON path, once the bean built and was queued and the repository
     * notification flag was set. Because show posts asynchronously, true means queued, not yet
     * displayed.
     */
    public static Boolean handleAutoProfileDetection(Context context, AppConstants.AutoProfileState state, AppConstants.AutoProfileStatus status){

        NotificationBean.Builder builder = new NotificationBean.Builder();
        builder.setState(state);
        builder.setStatus(status);
        builder.setChannelId(AppConstants.CHANNEL_ID);
        builder.setChannelName(AppConstants.CHANNEL_NAME);

        if (status == AppConstants.AutoProfileStatus.ON) {

            String tag = null;

            // Unlike isResponseAllowed, the name is not upper-cased; UNKNOWN leaves tag null, so
            // no notification is built and false is returned.
            switch (state.name()){

                case "SILENT":
                    tag     = AutoDetectConstants.PROFILE_TUNES.SILENT.value();
                    builder.setNotificationId(AppConstants.SILENT_NOTIFICATION_ID);
                    builder.setTitle("Silent Profile Detected");
                    builder.setMessage("Enable silent profile tune?");
                    builder.setBannerImage(AppConstants.DEFAULT_SILENT_BANNER_IMG);
                    break;

                case "LOW_BATTERY":
                    tag     = AutoDetectConstants.PROFILE_TUNES.LOWBATTERY.value();
                    builder.setNotificationId(AppConstants.BATTERY_NOTIFICATION_ID);
                    builder.setTitle("Low Battery Detected");
                    builder.setMessage("Enable low battery profile tune?");
                    builder.setBannerImage(AppConstants.DEFAULT_LOW_BATTERY_BANNER_IMG);
                    break;

                case "MEETING":
                    tag     = AutoDetectConstants.PROFILE_TUNES.MEETING.value();
                    builder.setNotificationId(AppConstants.MEETING_NOTIFICATION_ID);
                    builder.setTitle("In Meeting Profile detected");
                    builder.setMessage("Let your caller know you are in a meeting");
                    builder.setBannerImage(AppConstants.DEFAULT_MEETING_BANNER_IMG);
                    break;

                case "ROAMING":
                    tag     = AutoDetectConstants.PROFILE_TUNES.ROAMING.value();
                    builder.setNotificationId(AppConstants.ROAMING_NOTIFICATION_ID);
                    builder.setTitle("You are on roaming.");
                    builder.setMessage("Enable roaming profile tune!");
                    builder.setBannerImage(AppConstants.DEFAULT_ROAMING_BANNER_IMG);
                    break;
            }

            if (!TextUtils.isEmpty(tag)) {
                AutoProfileTuneRepository repository = new AutoProfileTuneRepository(context);
                // The default banner is replaced only when the stored object is a LinkedTreeMap that contains
                // "primary_image".
                Object primaryImageDataObj = repository.getRBTObject(tag);

                if (primaryImageDataObj instanceof LinkedTreeMap){
                    LinkedTreeMap primaryImageData = (LinkedTreeMap) primaryImageDataObj;
                    System.out.println("primary_image_data: "+primaryImageData.toString());
                    // Only a map carrying "primary_image" overrides the banner; its value is cast
                    // to String.
                    if (primaryImageData.containsKey("primary_image")){
                        String primaryBannerImg = (String) primaryImageData.get("primary_image");
                        builder.setBannerImage(primaryBannerImg);
                    }
                }

                // If build() throws InsufficientDataException or a NullPointerException, the error
                // is printed, the notification flag is not updated and false is returned.
                try {
                    createAutoProfileNotification(context, builder.build());
                    repository.updateNotificationStatus(tag, true);
                    return true;
                } catch (InsufficientDataException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }else{

            // UNKNOWN keeps ID 0, which removeAutoProfileNotification ignores, so nothing is
            // cancelled.
            int ID = 0;

            switch (state.name()){

                case "SILENT":
                    ID = AppConstants.SILENT_NOTIFICATION_ID;
                    break;

                case "LOW_BATTERY":
                    ID = AppConstants.BATTERY_NOTIFICATION_ID;
                    break;

                case "ROAMING":
                    ID = AppConstants.ROAMING_NOTIFICATION_ID;
                    break;

                case "MEETING":
                    ID = AppConstants.MEETING_NOTIFICATION_ID;
                    break;
            }

            removeAutoProfileNotification(context, ID);
        }
        return false;
    }

    private static void createAutoProfileNotification(Context context, NotificationBean bean){
        show(context, bean);
    }

    private static void show(Context context, NotificationBean bean){

        // Everything below runs later on the main thread, whatever thread called; the bean is read
        // at that time.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            Class mainActivityClass = PluginUtils.Companion.getMainActivityClass(context);
            Intent openIntent       = new Intent(context, mainActivityClass);
            openIntent.setAction(AppConstants.ACTION_CLICK_NOTIFICATION);
            openIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_ID, bean.getNotificationId());
            openIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_STATE, bean.getState().toString());
            openIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_STATUS, bean.getStatus().toString());

            // Using the notification ID as request code keeps each state's PendingIntent separate
            // instead of one state's intent reusing another's.
            PendingIntent openPendingIntent = PendingIntent.getActivity(
                    context,
                    bean.getNotificationId(),
                    openIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            // The receiver gets the same notification ID so it can tell which notification was
            // dismissed.
            Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
            cancelIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_ID, bean.getNotificationId());
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                    context,
                    bean.getNotificationId(),
                    cancelIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            // Define notification layout
            NotificationCompat.Builder builders = new NotificationCompat.Builder(context, bean.getChannelId())
                    .setTicker(bean.getTitle())
                    .setContentTitle(bean.getTitle())
                    .setContentText(bean.getMessage())
                    .setContentIntent(openPendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            // notification set style as BigPictureStyle
            if (!TextUtils.isEmpty(bean.getBannerImage())){
                // The banner value only decides whether a big picture is added. The picture itself
                // is a bundled drawable per state: MEETING reuses the silent image, and the first
                // decode is the fallback for states without a case.
                Bitmap largeIcon = null;
                try {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.silent);
                    switch (bean.getState().toString()){
                        case "SILENT":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.silent);
                            break;

                        case "LOW_BATTERY":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.low_battery);
                            break;

                        case "ROAMING":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.roaming);
                            break;

                        case "MEETING":
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.silent);
                            break;
                    }
                    builders.setStyle(
                            new NotificationCompat.BigPictureStyle()
                                    .bigPicture(largeIcon)
                                    .setSummaryText(bean.getMessage())
                    );
                }catch (Exception e){
                    // A decode or style failure is printed and the notification is still posted,
                    // just without the big picture.
                    e.printStackTrace();
                }
            }

            // Add meetings button intent in notification.
            if (
                    openPendingIntent != null
                            && bean.getState() == AppConstants.AutoProfileState.MEETING
            ){
                // MEETING gets a "TODAY'S ALL MEETINGS" button and other states get "ENABLE"; both
                // fire the same intent as tapping the notification.
                builders.addAction(R.drawable.ic_enable, "Today's All Meetings".toUpperCase(), openPendingIntent);
            }
            // Add Enable button intent in notification.
            else if (openPendingIntent != null){
                builders.addAction(R.drawable.ic_enable, "Enable".toUpperCase(), openPendingIntent);
            }

            // Add Cancel button intent in notification.
            if (cancelPendingIntent != null){
                // The cancel button sends the broadcast built above with this notification's ID.
                builders.addAction(R.drawable.ic_disable, "Cancel".toUpperCase(), cancelPendingIntent);
            }

            // Create notification channel
            NotificationChannel channel = new NotificationChannel(
                    bean.getChannelId(),
                    bean.getChannelName(),
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel that already exists does not change its importance, so
                // repeated calls here are harmless.
                manager.createNotificationChannel(channel);
            }

            // Notifying with the state's fixed ID replaces any earlier notification for that state
            // instead of adding another.
            NotificationManagerCompat.from(context).notify(bean.getNotificationId(), builders.build());
        });
    }

    public static void removeAutoProfileNotification(Context context, int ID){

        // Non-positive IDs, as from UNKNOWN, are ignored.
        if (ID > 0){
            cancel(context, ID);
        }
    }

    private static void cancel(Context context, int notificationId){
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
