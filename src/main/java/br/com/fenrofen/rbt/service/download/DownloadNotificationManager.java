/*
 * Shows one custom-layout notification per tone for a download's progress. createNotification must
 * run first: it fetches the NotificationManager, inflates the shared RemoteViews once and creates
 * the builder that updateNotification reuses for later progress, completion or failure posts.
 * Every post uses the tone's id parsed as an int as the notification id, so updates replace the
 * same notification.
 */
package br.com.fenrofen.rbt.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.io.File;

public class DownloadNotificationManager {

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews contentView;

    public DownloadNotificationManager (Context context) {
        this.context = context;
    }

    public void createNotification(Tone tone, int progress) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = String.valueOf(progress + "% - " + context.getResources().getString(R.string.rbt_downloading));
        createContentView(context);
        // Starts with an indeterminate bar and the check icon hidden (-1); later updates always
        // switch the bar to determinate.
        setContent(tone, text, progress, true, -1);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_DOWNLOAD")
                .setSmallIcon(R.drawable.rbt_ic_push_small)
                .setContent(contentView)
                .setAutoCancel(true)
                .setSound(soundUri);

        Notification notification = notificationBuilder.build();
        // Clearing defaults and sound on the built notification overrides the builder's sound, so
        // each post, including every progress update, is silent.
        notification.defaults = 0;
        notification.sound = null;
        notificationManager.notify(getId(tone), notification);
    }

    private int getId(Tone tone) {
        // Integer.valueOf throws NumberFormatException when the tone id is not a decimal int, so
        // posting fails for such tones.
        return Integer.valueOf(tone.getId());
    }

    public void updateNotification(Tone tone, final int progress, boolean error) {
        String text;
        int checkIcon;
        // Completion is checked before error, so a call with progress 100 and error true still
        // shows the completed state.
        if (progress >= 100) {
            text = progress + "% - " + context.getResources().getString(R.string.rbt_download_complete);
            Intent intent = new Intent();
            String path = RbtDownloadManagerService.createFilePath(tone, context);
            File file = new File(path);
            // The file is shared through a FileProvider whose authority is the package name plus
            // ".file.provider", with a read grant, so the app that opens the audio can read it.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".file.provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/mp3");
            // Immutable: required from Android 12 (targetSdk 31+), where a PendingIntent without
            // a mutability flag throws.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pIntent);
            checkIcon = R.drawable.rbt_download_completo;
        } else if (error) {
            text = context.getResources().getString(R.string.rbt_download_fail);
            checkIcon = R.drawable.rbt_download_erro;
        } else {
            // For example, progress 40 without error shows "40% - " followed by the downloading
            // string, a bar at 40 of 100 and no check icon.
            text = progress + "% - " + context.getResources().getString(R.string.rbt_downloading);
            checkIcon = -1;
        }

        setContent(tone, text, progress, false, checkIcon);

        Notification notification = notificationBuilder.build();
        notification.defaults = 0;
        notification.sound = null;
        notificationManager.notify(getId(tone), notification);
    }

    private void setContent (Tone tone, String text, int progress, boolean indeterminated, int check) {
        contentView.setTextViewText(R.id.rbt_downloadNotification_title, tone.getName());
        contentView.setTextViewText(R.id.rbt_downloadNotification_text, text);
        contentView.setProgressBar(R.id.rbt_downloadNotification_pb, 100, progress, indeterminated);
        // -1 marks no icon; INVISIBLE rather than GONE keeps the icon's space, so the layout does
        // not shift between states.
        if (check != -1) {
            contentView.setViewVisibility(R.id.rbt_downloadNotification_imageCheck, View.VISIBLE);
            contentView.setImageViewResource(R.id.rbt_downloadNotification_imageCheck, check);
        } else {
            contentView.setViewVisibility(R.id.rbt_downloadNotification_imageCheck, View.INVISIBLE);
        }
    }

    private void createContentView(Context context) {
        // Built once and reused, so every post from this instance edits the same RemoteViews.
        if (contentView == null) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.rbt_download_notification);
        }
    }
}
