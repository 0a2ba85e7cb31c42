/*
 * Runs ringtone downloads one at a time as an Android service and reports each one by local
 * broadcast, database row and notification. Callers send ENQUEUE_DOWNLOAD or CANCEL_DOWNLOAD
 * intents through the static helpers. On its first call, onStartCommand loads the saved queue,
 * then enqueues or cancels as the intent asks. startNext makes the first ENQUEUED or DOWNLOADING
 * entry of downloadTasks the currentTask and runs its DownloadTask on a background executor. The
 * transfer's listener posts every report to the main thread, where the send methods broadcast,
 * store the new state and update the notification; a cancel, fail or success report then calls
 * finishTask to start the next download.
 */
package br.com.fenrofen.rbt.service.download;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.database.daos.DaoDownload;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTRequest;
import br.com.fenrofen.rbt.data.network.Urls;

import com.fenrofen.lib.http.download.DownloadData;
import com.fenrofen.lib.http.download.http.DownloadListener;
import com.fenrofen.lib.http.download.http.HttpDownload;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RbtDownloadManagerService extends Service {

    /**
     * Fixed ID under which onCreate puts the service in the foreground on Android 8.0 and later.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 3723;
    /**
     * Action of the argument-less local broadcast sent by showDialogDownloadError, after a fail
     * report and from sendDownloadFail.
     */
    public static final String LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_ERROR =
            "br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_ERROR";

    /**
     * Created on the first updateNotification call that finds a task with a tone; until then no
     * progress notification exists.
     */
    DownloadNotificationManager downloadNotificationManager;
    /**
     * The one download running, or null; startNext only starts another while this is null, so at
     * most one transfer runs at a time.
     */
    private DownloadTask currentTask = null;
    /**
     * Bound to the main looper, so the runnables posted from the download thread change the queue
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Queue in insertion order, created and filled from the database on the first onStartCommand.
     * Finished entries stay in it with their final state until they are removed.
     */
    private ArrayList<DownloadTask> downloadTasks;

    /**
     * Returns the absolute path <files dir>/ringtones/<tone name>.mp3 and creates the folder if
     * needed. Two tones with the same name get the same path.
     */
    static public String createFilePath(Tone tone, Context context){

        File folder = new File(context.getFilesDir(), "ringtones");

        if(!folder.exists()){
            folder.mkdir();
        }
        File file = new File(folder, tone.getName() +".mp3");

        return file.getAbsolutePath();
    }

    /**
     * Builds the same path as createFilePath but does not create the folder, so the file may not
     * exist.
     */
    static public File getFile(Tone tone, Context context){
        File folder = new File(context.getFilesDir(),"ringtones");
        File file = new File(folder, tone.getName() +".mp3");

        return file;
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager localBroadcastManager
                = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Runs on the main thread for a cancel report. After cancel() the task is already out of
     * downloadTasks, so updateTask and the notification update find no entry and do nothing.
     */
    protected void sendCanceled(DownloadData downloadData,
                                int downloadedByteCount,
                                int fullSize) {

        Intent intent = new Intent("com.fenrofen.libdownload.downloadcancelled");
        intent.putExtra("EXTRA_DOWNLOAD_DATA", downloadData);
        intent.putExtra("EXTRA_PROGRESS_STATUS", downloadedByteCount);
        intent.putExtra("EXTRA_FILE_SIZE", fullSize);
        sendLocalBroadcast(intent);
        updateTask(downloadData,  DaoDownload.DownloadState.CANCELED);
        updateNotification(downloadData.getDownloadId(),downloadedByteCount,fullSize);

        finishTask(downloadData);
    }

    /**
     * Ends the reported download as the current one and starts the next. A download reported after
     * cancel() cleared it, while another one already runs, leaves that one alone.
     */
    private void finishTask(DownloadData downloadData) {
        if (currentTask == null || currentTask.getDownloadId().equals(downloadData.getDownloadId())) {
            currentTask = null;
            startNext();
        }
    }


    /**
     * Called twice per download: once posted from doInBackground with a size of 1 before the
     * request, and again if the transfer reports its own start. Each call stores DOWNLOADING and
     * resets the notification to 0 percent.
     */
    protected void sendStart(DownloadData downloadData, int fullSize) {

        Intent intent = new Intent("com.fenrofen.libdownload.downloadstart");
        intent.putExtra("EXTRA_DOWNLOAD_DATA", downloadData);
        intent.putExtra("EXTRA_FILE_SIZE", fullSize);
        sendLocalBroadcast(intent);
        updateTask(downloadData,  DaoDownload.DownloadState.DOWNLOADING);
        updateNotification(downloadData.getDownloadId(),0 ,fullSize);
    }

    /**
     * Main-thread handler for a failed transfer. The broadcast carries the response code and
     * message for receivers. The error dialog broadcast goes out before the queue moves on.
     */
    protected void sendFail(DownloadData downloadData,
                            int responseCode,
                            String responseMessage,
                            int downloadedByteCount,
                            int fullSize) {
        Intent intent = new Intent("com.fenrofen.libdownload.downloadfail");
        intent.putExtra("EXTRA_PROGRESS_STATUS", downloadedByteCount);
        intent.putExtra("EXTRA_FILE_SIZE", fullSize);
        intent.putExtra("EXTRA_DOWNLOAD_DATA", downloadData);
        intent.putExtra("EXTRA_RESPONSE_CODE", responseCode);
        intent.putExtra("EXTRA_ERROR_MESSAGE", responseMessage);
        sendLocalBroadcast(intent);

        updateTask(downloadData,  DaoDownload.DownloadState.FAILED);
        updateNotification(downloadData.getDownloadId(),downloadedByteCount,fullSize,true);

        showDialogDownloadError();
        // The reported download, which need not be currentTask any more (cancel clears it).
        for(int i=0; i < downloadTasks.size();i++){

            if(downloadTasks.get(i).getDownloadId().equals(downloadData.getDownloadId())){
                downloadTasks.get(i).setDownloadState(DaoDownload.DownloadState.FAILED);
            }
        }

        finishTask(downloadData);
    }

    /**
     * The completion broadcast is sent after finishTask, so the next download has already been
     * handed to its executor when receivers hear of this one.
     */
    protected void sendSuccess(DownloadData downloadData,
                               int fullSize) {

        Intent intent = new Intent("com.fenrofen.libdownload.downloadcompleted");
        intent.putExtra("EXTRA_DOWNLOAD_DATA", downloadData);
        intent.putExtra("EXTRA_FILE_SIZE", fullSize);
        updateTask(downloadData,  DaoDownload.DownloadState.COMPLETED);
        updateNotification(downloadData.getDownloadId(),fullSize, fullSize);
        for(int i=0; i < downloadTasks.size();i++){

            if(downloadTasks.get(i).getDownloadId().equals(downloadData.getDownloadId())){
                downloadTasks.get(i).setDownloadState(DaoDownload.DownloadState.COMPLETED);
            }
        }

        finishTask(downloadData);

        sendLocalBroadcast(intent);


    }

    /**
     * Progress is only broadcast and shown in the notification; nothing is written to the database
     * per progress report.
     */
    protected void publishProgress(DownloadData downloadData,
                                   int downloadedByteCount,
                                   int fullSize) {
        Intent intent = new Intent("com.fenrofen.libdownload.downloadprogress");
        intent.putExtra("EXTRA_DOWNLOAD_DATA", downloadData);
        intent.putExtra("EXTRA_PROGRESS_STATUS", downloadedByteCount);
        intent.putExtra("EXTRA_FILE_SIZE", fullSize);

        sendLocalBroadcast(intent);
        updateNotification(downloadData.getDownloadId(),downloadedByteCount ,fullSize);
    }

    /**
     * Linear search by download id; compareTo returning 0 means the strings are equal. Returns the
     * first match or null.
     */
    private DownloadTask findById(String download_id){


        for(int i =0; i<downloadTasks.size();i++){
            if(downloadTasks.get(i).getDownloadId().compareTo(download_id) == 0) {
                return downloadTasks.get(i);
            }
        }

        return null;
    }

    /**
     * The new state is saved to the database as well as to the list entry. A download cancel()
     * already removed from downloadTasks has no entry to update.
     */
    private void updateTask(DownloadData downloadData, DaoDownload.DownloadState downloadState){

        DownloadTask task = findById(downloadData.getDownloadId());
        if (task == null) {
            return;
        }

        task.setDownloadState(downloadState);

        DownloadDbController.getInstance(getApplicationContext()).insertOrUpdateDownload(task);
    }

    /**
     * Picks the first entry still ENQUEUED or DOWNLOADING. A DOWNLOADING entry can be picked again
     * because the sendStart posted before the request already marked the current task DOWNLOADING.
     */
    private DownloadTask findNex(){


        for(int i=0; i < downloadTasks.size();i++){

            if(downloadTasks.get(i).getDownloadState() == DaoDownload.DownloadState.ENQUEUED ||
                    downloadTasks.get(i).getDownloadState() == DaoDownload.DownloadState.DOWNLOADING ){
                return downloadTasks.get(i);
            }

        }

        return null;
    }

    /**
     * Same search as findById, used by updateNotification.
     */
    private DownloadTask findTaskById(String download_id){


       for(int i =0; i<downloadTasks.size();i++){

           if(downloadTasks.get(i).getDownloadId().compareTo(download_id) == 0){
               return downloadTasks.get(i);
           }
       }

       return null;
    }



    /**
     * Does nothing while a download runs or the queue is empty. When the queue holds only finished
     * entries, findNex returns null and, on Android 8.0 and later, the service stops itself.
     */
    private void startNext(){

        if(downloadTasks.size() > 0 && currentTask == null){

            currentTask = findNex();


            if(currentTask != null) {
                currentTask.execute();
            }
            else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopService(getApplicationContext());
                }
            }
        }
    }

    /**
     * Stops the transfer if it is the current one and clears currentTask. The transfer's later
     * cancel report then reaches finishTask, which starts the next download.
     */
    public void cancel(Tone tone){


        if(currentTask != null &&currentTask.getDownloadId().compareTo(tone.getId()) == 0){
            currentTask.cancel();
            currentTask = null;
        }

        remove(tone);

        // With the last download gone no report will come to startNext, so the foreground
        // service stops here.
        if (downloadTasks.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(getApplicationContext());
        }
    }

    /**
     * Cancels and deletes from the database every entry with the tone's id, not only the first.
     */
    public void remove(Tone tone){
        for(int i=0; i<downloadTasks.size();i++){

            if(downloadTasks.get(i).getDownloadId().compareTo(tone.getId()) == 0){
                downloadTasks.get(i).cancel();
                remove(i);
                // the next entry moved into position i
                i--;

            }
        }

    }

    /**
     * Removes the entry from the list and its row from the database.
     */
    private void remove(int pos){
        DownloadTask task = downloadTasks.remove(pos);
        DownloadDbController.getInstance(getApplicationContext()).removeDownload(task);
    }

    /**
     * True when any queued entry already has this id.
     */
    private boolean findToneInDownloadTasks(String id){

        for (int i=0;i<downloadTasks.size();i++){
            if(downloadTasks.get(i).getDownloadId().compareTo(id) == 0){
                return true;
            }
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start after the service is created rebuilds the queue. ENQUEUED rows
        // become tasks again, while a DOWNLOADING row from an earlier run is passed to cancel
        // unless an ENQUEUED row with the same id was already added.
        if(downloadTasks == null){
            downloadTasks = new ArrayList<>();
            List<RbtDownloadData> list = DownloadDbController.getInstance(getApplicationContext()).selectDownloads();
            for(RbtDownloadData data : list){

                if(data.getDownloadState().equals(DaoDownload.DownloadState.ENQUEUED)) {

                    DownloadTask task = new DownloadTask(data);
                    downloadTasks.add(task);

                }

                if(data.getDownloadState().equals(DaoDownload.DownloadState.DOWNLOADING)) {

                    if(!findToneInDownloadTasks(data.getTone().getId())){
                        cancel(data.getTone());
                    }
                }
            }
        }


        // A sticky restart delivers a null intent, and startService delivers one with no action;
        // both only resume the queue.
        if(intent == null || intent.getAction() == null) {
            startNext();
        }

        else {

            String action = intent.getAction();
            Tone tone = intent.getParcelableExtra("EXTRA_TONE");

            if (action.compareTo("ENQUEUE_DOWNLOAD") == 0) {
                enqueue(tone);

            } else if (action.compareTo("CANCEL_DOWNLOAD") == 0) {
                cancel(tone);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // here with a null intent.
        return START_STICKY;
    }

    /**
     * Set by startService and cleared by stopService and onDestroy; enqueueDownload and
     * cancelDownload start the service without touching it.
     */
    private static boolean running = false;

    public static void startService(Context context){
        context.startService(new Intent(context, RbtDownloadManagerService.class));
        running = true;
    }

    /**
     * The tone travels as a parcelable extra and is read back in onStartCommand under the same
     * key.
     */
    public static void enqueueDownload(Context context, Tone tone){
        Intent intent = new Intent(context, RbtDownloadManagerService.class);
        intent.setAction("ENQUEUE_DOWNLOAD");
        intent.putExtra("EXTRA_TONE", tone);

        context.startService(intent);
    }

    public static void cancelDownload(Context context, Tone tone){
        Intent intent = new Intent(context, RbtDownloadManagerService.class);
        intent.setAction("CANCEL_DOWNLOAD");
        intent.putExtra("EXTRA_TONE", tone);

        context.startService(intent);
    }

    /**
     * The entry is saved as ENQUEUED before startNext, so it is restored if the service is
     * recreated before it runs.
     */
    private void enqueue(Tone tone){

        DownloadTask task = new DownloadTask(tone);
        task.setDownloadState(DaoDownload.DownloadState.ENQUEUED);
        downloadTasks.add(task);

        DownloadDbController.getInstance(getApplicationContext()).insertOrUpdateDownload(task);

        startNext();


    }


    /**
     * On Android 8.0 and later, a service started this way must call startForeground, so a minimal
     * notification on the CHANNEL_DOWNLOAD channel is shown for as long as the service runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification =
                    new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_DOWNLOAD")
                            .setSmallIcon(R.drawable.rbt_ic_push_small)
                            .setWhen(System.currentTimeMillis())
                            .setTicker("Download Manager Service")
                            .build();
            startForeground(DOWNLOAD_NOTIFICATION_ID, notification);
        }
    }

    private void showDialogDownloadError(){
        Intent intent = new Intent();
        intent.setAction(LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_ERROR);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateNotification(String downloadId, int progresso, int total){
        updateNotification(downloadId, progresso, total, false);

    }

    /**
     * The first call for a known task only creates the notification at 0 percent and returns, so
     * that report's own progress is not shown. A download already removed from the queue changes
     * nothing.
     */
    private void updateNotification(String downloadId, int downloadedByteCount,int fullSize, boolean error){
        int progresso;
        DownloadTask downloadTask = findTaskById(downloadId);

        if(downloadNotificationManager == null){

            if(downloadTask != null && downloadTask.getTone() != null) {

                downloadNotificationManager = new DownloadNotificationManager(
                        getApplicationContext()
                );

                downloadNotificationManager.createNotification(downloadTask.getTone(), 0);

            }
            return;
        }

        // Integer percentage from bytes, so 512 of 2048 bytes gives 25 and 2047 of 2048 gives 99;
        // multiplying before dividing keeps the fraction. An empty or unknown size (0, -1) shows 0.
        progresso = fullSize > 0 ? (100*downloadedByteCount)/fullSize : 0;
        if(downloadTask != null) {
            downloadNotificationManager.updateNotification(downloadTask.getTone(), progresso, error);
        }

    }

    /**
     * Stops the service from outside or from within startNext and cancel, which then runs
     * onDestroy.
     */
    public static void stopService(Context context){
        context.stopService(new Intent(context, RbtDownloadManagerService.class));
        running = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    public static boolean isRunning(){
        return running;
    }
    /**
     * Inner class, so each task uses the service's context and reaches currentTask, downloadTasks
     * and the report methods directly. The tone, DownloadData and state come from RbtDownloadData.
     */
    private class DownloadTask extends RbtDownloadData {

        /**
         * Created on the executor thread in doInBackground; it is null until then, which is why
         * canceled exists.
         */
        private HttpDownload httpDownload;
        /** Set by a cancel that may come before the transfer has started. */
        private volatile boolean canceled;

        /**
         * Action of the argument-less broadcast sent by sendDownloadFail.
         */
        public static final String DOWNLOAD_MANAGER_FAIL = "br.com.imusca.rbt.download.downloadManager.DOWNLOAD_MANAGER_FAIL";

        /**
         * Rebuilds a task from a saved row, keeping its stored state, path and URL.
         */
        DownloadTask(RbtDownloadData rbtDownloadData){

            tone = rbtDownloadData.tone;
            downloadData = rbtDownloadData.downloadData;
            setDownloadState(rbtDownloadData.getDownloadState());
        }

        /**
         * The tone id must be numeric, because Integer.parseInt throws on any other id. The state
         * is left for enqueue to set.
         */
        DownloadTask(Tone tone){
            this.tone = tone;
            downloadData = new DownloadData();
            downloadData.setFilePath(createFilePath(tone, getApplicationContext()));
            downloadData.setDownloadUrl(Urls.getUrlDownload(getApplicationContext(), Integer.parseInt(tone.getId())));
            downloadData.setDownloadId(tone.getId());
        }


        /**
         * Starts the transfer on RBTRequest's download executor and returns at once with null; the
         * outcome arrives through the listener and onPostExecute.
         */
        Boolean execute(){
            new AsyncTask<Boolean, Boolean, Boolean>(){

                @Override
                protected Boolean doInBackground(Boolean... booleans) {

                    // Headers and URL are rebuilt on every run, so a task restored from the
                    // database uses current values.
                    HashMap<String, String> headers = RBTClient.getHeaders(getApplicationContext());
                    downloadData.setHeaders(headers);

                    String url = Urls.getUrlDownload(getApplicationContext(), Integer.parseInt(tone.getId()));

                    downloadData.setDownloadUrl(url);

                    httpDownload = HttpDownload.create(downloadData, getApplicationContext());
                    // A cancel that came before httpDownload existed only set the flag, so it is
                    // applied now.
                    if (canceled) {
                        httpDownload.cancelDownload();
                    }
                    // The transfer reports from this executor thread; each report is handed to
                    // the main thread, where the queue and currentTask are changed.
                    httpDownload.setDownloadListener(new DownloadListener() {
                        @Override
                        public void sendCanceled(final DownloadData downloadData, final int downloadedByteCount, final int fullSize) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RbtDownloadManagerService.this.sendCanceled(downloadData,downloadedByteCount,fullSize);
                                }
                            });

                        }

                        @Override
                        public void sendStart(final DownloadData downloadData, final int fullSize) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RbtDownloadManagerService.this.sendStart( downloadData, fullSize);
                                }
                            });
                        }

                        @Override
                        public void sendFail(final DownloadData downloadData, final int responseCode, final String responseMessage, final int downloadedByteCount, final int fullSize) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RbtDownloadManagerService.this.sendFail(downloadData,responseCode,responseMessage,downloadedByteCount,fullSize);
                                }
                            });

                        }

                        @Override
                        public void sendSuccess(final DownloadData downloadData, final int fullSize) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RbtDownloadManagerService.this.sendSuccess(downloadData,fullSize);
                                }
                            });
                        }

                        @Override
                        public void publishProgress(final DownloadData downloadData, final int downloadedByteCount, final int fullSize) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RbtDownloadManagerService.this.publishProgress(downloadData,downloadedByteCount,fullSize);
                                }
                            });

                        }

                    });

                    // Posted before the request so the task is DOWNLOADING in the database and the
                    // notification exists before any transfer report.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RbtDownloadManagerService.this.sendStart(downloadData,1);
                        }
                    });

                    httpDownload.sendRequest();

                    // The result is true when no response headers exist or the code is not HTTP
                    // 200, and onPostExecute treats true as a failure. It is null when a
                    // Content-Type value contains html in any case, or when the code is 200. For
                    // example, a 404 with a text/plain Content-Type returns true.
                    if(httpDownload.getResponseHeaders() == null){
                        return true;
                    }

                    List<String> contentType = httpDownload.getResponseHeaders().get("Content-Type");

                    if(contentType != null){

                        for(String type: contentType){
                            if(type.toLowerCase().contains("html")){
                                return null;
                            }
                        }
                    }

                    int code = httpDownload.getResponseCode();

                    if(code != HttpURLConnection.HTTP_OK){
                        return true;
                    }

                    return null;
                }

                // A failure found above is handled here, on the main thread, after the reports
                // the transfer posted.
                @Override
                protected void onPostExecute(Boolean failed) {
                    super.onPostExecute(failed);
                    if (failed != null && failed) {
                        sendDownloadFail();
                    }
                }
            }.executeOnExecutor(RBTRequest.DOWNLOAD_THREAD_POOL_EXECUTOR);

            return null;
        }
        /**
         * Safe to call before execute or before doInBackground has created httpDownload; the flag
         * covers that gap.
         */
        void cancel(){

            canceled = true;
            if(httpDownload != null) {

                httpDownload.cancelDownload();
            }

        }


        /**
         * Marks this task FAILED in the database and flags the current task in the list, then
         * shows the error dialog and a failed notification at 0 of 1, and goes on to the next.
         * A download HttpDownload already reported (its listener ended it) is not current any more.
         */
        private void sendDownloadFail(){

            if (currentTask != this) {
                return;
            }
            // The failure is reported under this class's own action, with no extras.
            Intent intent = new Intent(DOWNLOAD_MANAGER_FAIL);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            setDownloadState(DaoDownload.DownloadState.FAILED);
            DownloadDbController.getInstance(getApplicationContext()).insertOrUpdateDownload(this);
            for(int i=0; i < downloadTasks.size();i++){

                if(downloadTasks.get(i).getDownloadId().equals(currentTask.getDownloadId())){
                    downloadTasks.get(i).setDownloadState(DaoDownload.DownloadState.FAILED);
                }
            }
            showDialogDownloadError();
            updateNotification(this.downloadData.getDownloadId(),0,1,true);
            // Cleared before startNext, which only picks a new task while currentTask is null.
            currentTask = null;
            startNext();
        }



    }
}
