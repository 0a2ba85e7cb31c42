/*
 * Installs the app's downloaded tones as device ringtones, either as the phone-wide default or as
 * one contact's custom ringtone, and keeps the remote service and the local DataProvider in step.
 * To set a default, setToAll first asks the server to delete the tone now set for all callers and
 * only then calls saveAndSetToAll, which downloads the new tone, stores it, registers it in
 * MediaStore and makes it the default. For a contact, setToContact registers the tone remotely,
 * saveAndSetToContact downloads the file if it is absent, and toContact writes its media URI into
 * the contact. Removal goes through removeRingtoneDefault and deleteOldRingtone, which find the
 * file by the shared name PREFIX_RINGTONE + tone name without double quotes + ".mp3". Below
 * Android R files sit in the public Ringtones directory and are indexed by DATA path; from R on a
 * private copy is made and copied into a new MediaStore row.
 */
package br.com.fenrofen.rbt.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtApplication;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ActivationEvent;
import br.com.fenrofen.rbt.data.analytics.event.ContactsEvent;
import br.com.fenrofen.rbt.data.analytics.event.ValidateFile;
import br.com.fenrofen.rbt.data.analytics.type.ActionType;
import br.com.fenrofen.rbt.data.analytics.type.ContentType;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.Callers;
import br.com.fenrofen.rbt.data.model.tone.BodyToneDownload;
import br.com.fenrofen.rbt.data.model.tone.Ringtone;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTService;
import br.com.fenrofen.rbt.data.permissions.PermissionsManager;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.dialogs.WriteSettingsDialog;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.ui.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only static members and keeps no state of its own; the state it reads and changes lives in
 * DataProvider, UserController, MediaStore, the contacts provider and the system ringtone setting.
 */
public class RingtoneController {

    /**
     * Log tag shared by the ringtone set and delete paths.
     */
    private static final String TAG_RINGTONE = "RingtoneManager";

    /**
     * Prefix put before every tone name in the file names and media titles written here;
     * deleteAllRingtoneWithPermission and toContact recognise this app's ringtones by a title that
     * starts with it, and deleteOldRingtone adds it only when the name lacks it. The trailing
     * space is part of the prefix, so the prefix and the name are joined with a space.
     */
    private static final String PREFIX_RINGTONE = "ContestoneMas ";

    /**
     * Receives the outcome of setToAll and saveAndSetToAll; success is called after the system
     * default ringtone has been changed, and failure is called on refused or failed downloads, on
     * write errors and on refused delete calls.
     */
    public interface DownloadListener{
        public void success();
        public void failure();
    }

    /**
     * Builds the all-callers request for one tone: it reuses the box DataProvider already holds
     * for this tone, or makes a new one, and then overwrites the type, the owner's msisdn and the
     * tone list. The returned box therefore always lists this one tone only, whatever tones a
     * stored box had before.
     */
    public static RingtoneBox findRingtoneBoxDefault(Tone tone) {
        ArrayList<Tone> tones = new ArrayList<>();
        tones.add(tone);
        RingtoneBox ringtontBox = DataProvider.getInstance().findDefaultRingtoneBox(tone);
        if (ringtontBox == null) {
            ringtontBox = new RingtoneBox();
            ringtontBox.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.DEFAULT);
        }

        // Set again after the null check because a box returned by DataProvider is reused as is
        // and may carry another type.
        ringtontBox.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.DEFAULT);
        ringtontBox.setMsisdn(UserController.getInstance().getMsisdn());
        ringtontBox.setTones(tones);
        return ringtontBox;
    }

    public interface GetContactsAsync {
        public void onSuccess(List<Caller> callers);
    }

    /**
     * Reads the device contacts through CallerLoader, starting from an empty list to merge into,
     * and passes the result to contract.onSuccess. onError does nothing, so contract gets no call
     * when the read fails, and code that waits on it, such as removeRingtoneDefault, then does
     * nothing more.
     */
    public static void getContactList(final Context context, GetContactsAsync contract){
        CallerLoader.readContactsAndMergeAsync(context, new ArrayList<>(), new CallerLoader.ReadContactsListener() {
            @Override
            public void onFinish(ArrayList<Caller> callers) {
                contract.onSuccess(callers);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Sends an in-process broadcast with the tone and a state code such as
     * ToneController.TONE_STATE_REMOVED; only receivers registered with LocalBroadcastManager for
     * this exact action string get it, and they must read the extras under the same keys.
     */
    private static void sendBroadcastToneUpdated(@NonNull final Context context, Tone tone, int toneClicked){
        Intent intent = new Intent("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED");
        intent.putExtra("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_TONE_ID", tone);
        intent.putExtra("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_STATE", toneClicked);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Removes a tone that is set for all callers. It reads the contacts, sends a delete request
     * with the whole contact list as the caller group, and on an HTTP success updates the UI,
     * DataProvider and the stored file, and clears the default ringtone. The method returns at
     * once; all real work runs in the contact and network callbacks.
     */
    public static void removeRingtoneDefault(Context context, Tone tone) {

        // Built before the asynchronous calls so the response callback can use the same box when
        // it updates DataProvider.
        RingtoneBox editToneRequest = findRingtoneBoxDefault(tone);
        String myMsisdn = UserController.getInstance().getMsisdn();
        String idPhonogram = tone.getId();

        getContactList(context, new GetContactsAsync() {
            @Override
            public void onSuccess(List<Caller> callers) {

                // Every contact read from the device goes into the caller group, since the tone
                // applies to all callers.
                Callers arrayCallers = new Callers(callers);
                Ringtone ringtone = new Ringtone();
                ringtone.setIdPhonogram(idPhonogram);
                ringtone.setMsisdn(myMsisdn);
                ringtone.setCallerGroup(arrayCallers);

                RBTService apiService = RBTClient.getAPIService(context);
                apiService.delRingtones(RBTClient.getHeaders(context), ringtone).enqueue(new Callback<Ringtone>() {
                    @Override
                    public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {
                        // Local state changes only on HTTP success; any other status leaves
                        // DataProvider and the ringtone file as they were.
                        if (response.isSuccessful()) {
                            editToneRequest.setName("fenrofen");

                            // Listeners learn of the removal before DataProvider drops the tone
                            // from the box and before the file and media row are deleted.
                            sendBroadcastToneUpdated(context, tone, ToneController.TONE_STATE_REMOVED);

                            DataProvider.getInstance().removeRingtoneFromRingtoneBox(context, tone, editToneRequest);

                            //Delete Old Contestone
                            RingtoneController.deleteOldRingtone(context, tone.getId(), tone.getName());

                            // Tells contact screens to reload, since the tone no longer shows
                            // against any caller.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_CONTACT_LIST"));

                            Log.d("Constraints", "removeRingtoneDefault - onSuccess: RINGTONE DEFAULT DELETED");

                        }else if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED){
                            // HTTP 412 (precondition failed) is shown as the no-network toast;
                            // every other non-success code ends without a message.
                            Util.showToast(context, R.string.rbt_toast_error_no_network_connection);
                        }
                    }

                    @Override
                    public void onFailure(Call<Ringtone> call, Throwable t) {
                        // A transport failure is logged as a failed validation event with the
                        // error text and shown as the no-network toast.
                        SendEvents.sendValidateFile(context, new ValidateFile(false, t.toString()));
                        Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
                    }
                });

            }
        });
    }

    /**
     * Deletes the media entry and stored file for a tone found by display name, then clears the
     * phone's default ringtone; the tone argument is not read. Example: name "My \"Song\"" becomes
     * PREFIX_RINGTONE + "My Song.mp3", while a title that already starts with the prefix, as
     * deleteAllRingtoneWithPermission passes, only gets ".mp3" added.
     */
    public static void deleteOldRingtone(Context context, String tone, String name) {

        String nameSongToDelete;

        // indexOf equal to 0 means the name starts with the prefix; a prefix found later in the
        // name still gets a second prefix added.
        if (name.indexOf(PREFIX_RINGTONE) == 0) {
            nameSongToDelete = name.replace("\"", "") + ".mp3";
        } else {
            nameSongToDelete = PREFIX_RINGTONE + name.replace("\"", "") + ".mp3";
        }


        // This public path is used only by the branch below R, where media rows are keyed by their
        // DATA file path.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), nameSongToDelete);
        // From R on, rows are found by title, because files written there go into MediaStore
        // through RELATIVE_PATH and not through a DATA path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // The title searched is the file name minus its four-character ".mp3" suffix, e.g.
            // PREFIX_RINGTONE + "My Song", which is the TITLE that saveAndSetToAll and
            // saveAndSetToContact store on R and above.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns._ID},
                    MediaStore.Audio.AudioColumns.TITLE + " = ?", new String[]{nameSongToDelete.substring(0, nameSongToDelete.length() - 4)}, null);
            // Only the first matching row is deleted; the _ID read from it is placed straight into
            // the selection string.
            if (cursor != null && cursor.moveToFirst()) {
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=" + cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)), null);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The app's private copy goes too: else the next set finds it and skips the download
            // and the media row.
            new File(context.getDir(Environment.DIRECTORY_RINGTONES, Context.MODE_PRIVATE), nameSongToDelete).delete();
        }else{
            // Below R the content URI is chosen for the file's path, and the row whose DATA column
            // equals the absolute path is deleted; a null URI skips the delete.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            if(uri != null) {
                context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
            }
        }

        try {
            // The default ringtone is cleared even when no file or row matched; any exception,
            // such as a SecurityException when the app may not write system settings, is only
            // logged.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, null);
        } catch (Exception e) {
            Log.d(TAG_RINGTONE, "deleteOldRingtone: Exception: " + e.getMessage());
        }
    }

    /**
     * Clears every ringtone this app has installed, on the device and in DataProvider, and asks
     * the server to drop all-callers tones. It runs only when checkSystemWritePermission returns
     * true; otherwise that call shows the settings dialog or requests permissions and nothing is
     * removed, so context must be an Activity.
     */
    public static void deleteAllRingtoneWithPermission(Context context){
        boolean writePermission = checkSystemWritePermission(context);
        if (writePermission) {
            RingtoneManager rm = new RingtoneManager(RbtApplication.getContext());
            rm.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = rm.getCursor();

            // Column 1 of the RingtoneManager cursor holds the title; each row whose title starts
            // with the prefix is deleted by name, and the title already carries the prefix, so
            // deleteOldRingtone only appends ".mp3".
            while (cursor.moveToNext()) {
                String c = cursor.getString(1);
                if (c.indexOf(PREFIX_RINGTONE) == 0) {
                    RingtoneController.deleteOldRingtone(context, null, c);
                }
            }
            // Cleared once more after the loop, so the default is empty even when no title
            // matched.
            RingtoneManager.setActualDefaultRingtoneUri(RbtApplication.getContext(), RingtoneManager.TYPE_RINGTONE, null);

            // All-callers tones are removed through removeRingtoneDefault, which also calls the
            // server asynchronously; tones set for single callers are removed from each caller in
            // DataProvider only.
            ArrayList<Tone> tones = DataProvider.getInstance().getRingtones();

            // One list is reused for every tone and cleared after each, so the callers of one tone
            // are never applied to the next.
            ArrayList<Caller> callers = new ArrayList<>();
            for (int i = 0; i < tones.size(); i++) {
                if (DataProvider.getInstance().isRingtoneAllCallers(tones.get(i))) {
                    removeRingtoneDefault(RbtApplication.getContext(), tones.get(i));
                } else {
                    callers.addAll(DataProvider.getInstance().findCallersFromRingtone(tones.get(i)));
                    for (int j = 0; j < callers.size(); j++) {
                        DataProvider.getInstance().removeRingtoneFromCaller(RbtApplication.getContext(), tones.get(i), callers.get(j));
                    }
                    callers.clear();
                }

            }
        }

    }

    /**
     * Makes tone the default for all callers. At most one old all-callers tone is handled, the
     * first one found in DataProvider's ringtone list: it is deleted on the server with
     * userContacts as the caller group, and only after that call succeeds does saveAndSetToAll
     * download and set the new tone. With no such tone it goes straight to saveAndSetToAll. The
     * toasts on failure cast context to Activity.
     */
    public static void setToAll(final Context context, final Tone tone, final List<Caller> userContacts, final boolean showToastSuccess, @NonNull final DownloadListener contract){
        ArrayList<Tone> ringtones = DataProvider.getInstance().getRingtones();

        // intCountToErase keeps the index of the first all-callers tone; the loop stops there, so
        // later all-callers tones are not touched.
        boolean haveTone = false;
        int intCountToErase = 0;
        for(int i = 0; i < ringtones.size(); i++){
            if(DataProvider.getInstance().isRingtoneAllCallers(ringtones.get(i))){
                haveTone = true;
                intCountToErase = i;
                break;
            }

        }

        if(haveTone) {
            final Tone toneToSetDefault = ringtones.get(intCountToErase);
            final RingtoneBox editToneRequest = findRingtoneBoxDefault(toneToSetDefault);
            final String myMsisdn = UserController.getInstance().getMsisdn();

            final String idPhonogram = toneToSetDefault.getId();
            // The delete request names the given userContacts as the caller group, not a fresh
            // contact read as in removeRingtoneDefault.
            Callers arrayCallers = new Callers(userContacts);
            Ringtone ringtone = new Ringtone();
            ringtone.setIdPhonogram(idPhonogram);
            ringtone.setMsisdn(myMsisdn);
            ringtone.setCallerGroup(arrayCallers);
            final RBTService apiService = RBTClient.getAPIService(context);
            // Catches exceptions raised while the call is built or queued; errors that come after
            // queuing reach onFailure instead.
            try {

                apiService.delRingtones(RBTClient.getHeaders(context), ringtone).enqueue(new Callback<Ringtone>() {
                    @Override
                    public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {
                        // With a null context the response is dropped and contract receives no
                        // call.
                        if(context != null) {

                            // A refused delete ends with failure, and the new tone is not
                            // downloaded, so the old default stays in place both remotely and
                            // locally.
                            if (!response.isSuccessful()) {
                                contract.failure();
                                return;
                            }

                            // The analytics event records a ringtone delete before the local state
                            // changes.
                            SendEvents.sendContacts(context, new ContactsEvent(ActionType.DELETE.nameLower(), ContentType.RINGTONE.nameLower()));

                            // The old tone leaves DataProvider and its file and media row are
                            // deleted before the new tone is fetched; deleteOldRingtone also
                            // clears the system default in the meantime.
                            editToneRequest.setName("fenrofen");
                            DataProvider.getInstance().removeRingtoneFromRingtoneBox(context, toneToSetDefault, editToneRequest);
                            RingtoneController.deleteOldRingtone(context, toneToSetDefault.getId(), toneToSetDefault.getName());

                            // The deactivation event reuses the origin, screen and category values
                            // stored in RbtPreferences under these keys.
                            ActivationEvent activationEvent = new ActivationEvent(ContentType.RINGTONE.nameLower(),true, 0,
                                    RbtPreferences.getPreference("KEY_FROM_TYPE"),
                                    RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"),
                                    RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));

                            SendEvents.sendDeactivation(context, activationEvent);
                            // Lets the screen showing the default-ringtone button refresh its
                            // state.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_DEFAULT_RINGTONE_BUTTON"));

                            // saveAndSetToAll runs from onResponse only after the delete call
                            // succeeded.
                            saveAndSetToAll(context, tone, showToastSuccess, contract);
                        }
                    }

                    // A transport failure shows a generic toast on the UI thread, which needs
                    // context to be an Activity, and then reports failure.
                    @Override
                    public void onFailure(Call<Ringtone> call, Throwable t) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.toast_generic_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                        contract.failure();
                    }
                });
            } catch (Exception e) {
                // Same handling as onFailure, for an error raised before the request was queued.
                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_generic_error), Toast.LENGTH_SHORT).show();
                    }
                });
                contract.failure();
            }
        } else {
            saveAndSetToAll(context, tone, showToastSuccess, contract);
        }

    }



    /**
     * Downloads tone and makes it the phone's default ringtone. Below R the bytes go to the public
     * Ringtones directory and a MediaStore row is made from the DATA path; from R on they go to a
     * private file, which is retagged, and then copied into a new MediaStore row under Ringtones.
     * Result toasts cast context to Activity, and showToastSucess only controls the success toast.
     */
    private static void saveAndSetToAll(final Context context, final Tone tone, final boolean showToastSucess, @NonNull final DownloadListener contract){
        try {
            // The download request names the tone, the user's msisdn and the phonogram id; the
            // body returned is the audio file itself.
            BodyToneDownload bodyToneDownload = new BodyToneDownload();
            bodyToneDownload.setToneId(tone.getId());
            bodyToneDownload.setMsisdn(UserController.getInstance().getMsisdn());
            bodyToneDownload.setIdPhonogram(tone.getIdPhonogram());

            RBTService apiService = RBTClient.getAPIService(context);
            apiService.toneDownload(RBTClient.getHeaders(context), bodyToneDownload).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Same naming scheme as deleteOldRingtone, e.g. tone "Hit \"2\"" gives
                        // PREFIX_RINGTONE + "Hit 2.mp3", so a later delete finds this file.
                        String nameSong = PREFIX_RINGTONE + tone.getName().replace("\"", "") + ".mp3";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), nameSong);
                            // A name that leads out of the Ringtones directory once resolved is
                            // refused and nothing is written.
                            if (!isInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), file)) {
                                SendEvents.sendValidateFile(context, new ValidateFile(false, "Invalid ringtone file name: " + nameSong));
                                contract.failure();
                                return;
                            }
                            // An existing file is reused and overwritten below; a missing one is
                            // created along with its directory first.
                            if( !file.exists() ) {
                                try {
                                    File parentFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).toString());
                                    parentFile.mkdirs();
                                    file.createNewFile();
                                } catch (IOException e) {
                                    SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                    contract.failure();
                                    return;
                                }
                            }
                            Uri uri = null;
                            try {
                                // Copies the body in chunks of 4096 bytes; contentLength is used
                                // only in the progress log and is -1 when the server sends no
                                // length.
                                byte[] fileReader = new byte[4096];
                                InputStream inputStream = null;
                                long fileSize = 0;
                                long fileSizeDownloaded = 0;
                                // With a null body no stream is opened, the loop ends at once and
                                // the file is truncated to length 0.
                                if (response.body() != null) {
                                    fileSize = response.body().contentLength();
                                    inputStream = response.body().byteStream();
                                }
                                try (OutputStream outputStream = new FileOutputStream(file)) {

                                while (true) {
                                    int read;
                                    if (inputStream != null) {
                                        read = inputStream.read(fileReader);
                                    } else {
                                        read = -1;
                                    }

                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(fileReader, 0, read);
                                    fileSizeDownloaded += read;

                                    Log.d("Constraints", "file download: " + fileSizeDownloaded + " of " + fileSize);
                                }
                                outputStream.flush();
                                outputStream.close();
                                }

                                // Below R the row is tied to the file by its DATA path and flagged
                                // IS_RINGTONE so RingtoneManager lists it; the title matches the
                                // name that deleteAllRingtoneWithPermission and toContact search
                                // for.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, PREFIX_RINGTONE + tone.getName().replace("\"", ""));
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                                // A row already indexing this path is deleted first, so setting
                                // the same tone again leaves one row for the file.
                                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                if (contentUri != null) {
                                    context.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
                                }
                                contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                if(contentUri != null) {
                                    // insert can return null; the null uri is then passed on and
                                    // clears the default ringtone instead of setting it.
                                    uri = context.getContentResolver().insert(contentUri, values);
                                } else {
                                    uri = null;
                                }
                                // The default is changed only with permission; without it the
                                // dialog or permission request is shown and failure is reported,
                                // and the downloaded file and row stay in place.
                                boolean writePermission = checkSystemWritePermission(context);
                                if (writePermission) {
                                    // success is called before the analytics event and the
                                    // optional toast are sent.
                                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                                    Log.d(TAG_RINGTONE, "ringtone change default success");
                                    contract.success();
                                    SendEvents.sendValidateFile(context, new ValidateFile(true));
                                    if (showToastSucess) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, context.getResources().getString(R.string.contestone_tones_activated_to_user_sucesso), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                } else {
                                    contract.failure();
                                }
                            } catch (IllegalArgumentException e) {
                                // An IllegalArgumentException raised after the row was inserted
                                // still counts as success when the system default already equals
                                // the new uri; otherwise the row and the file are deleted and
                                // failure is reported with a toast.
                                if(uri != null && uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))){
                                    SendEvents.sendValidateFile(context, new ValidateFile(true, e.toString()));
                                    Log.d(TAG_RINGTONE, "ringtone change default success with fail");
                                    contract.success();
                                    if (showToastSucess) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, context.getResources().getString(R.string.contestone_tones_activated_to_user_sucesso), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }else {
                                    Log.d(TAG_RINGTONE, "ringtone change default fail");
                                    SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                    if(uri !=null) {
                                        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
                                    }
                                    file.delete();
                                    contract.failure();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getString(R.string.toast_unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // On an I/O error the body is closed and the partly written file
                                // deleted, so the next set downloads it again.
                                if (response.body() != null) {
                                    response.body().close();
                                }
                                file.delete();
                                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                contract.failure();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            try {
                                // From R on the download goes to a private directory returned by
                                // getDir, which other apps cannot read; MediaStore receives a copy
                                // further on.
                                ContextWrapper contextWrapper = new ContextWrapper(RbtApplication.getContext());
                                File dir = contextWrapper.getDir(Environment.DIRECTORY_RINGTONES, Context.MODE_PRIVATE);
                                File file = new File(dir, nameSong);
                                // Thrown, not returned, so the outer catch reports it with an
                                // event, a toast and failure.
                                if (!isInDirectory(dir, file)) {
                                    throw new IOException("Invalid ringtone file name: " + nameSong);
                                }
                                if (!file.exists()) {
                                    dir.mkdir();
                                    file.createNewFile();
                                }
                                try {
                                    byte[] fileReader = new byte[4096];
                                    InputStream inputStream = null;
                                    long fileSize = 0;
                                    long fileSizeDownloaded = 0;
                                    if (response.body() != null) {
                                        fileSize = response.body().contentLength();
                                        inputStream = response.body().byteStream();
                                    }
                                    try (OutputStream outputStream = new FileOutputStream(file)) {
                                    while (true) {
                                        int read;
                                        if (inputStream != null) {
                                            read = inputStream.read(fileReader);
                                        } else {
                                            read = -1;
                                        }

                                        if (read == -1) {
                                            break;
                                        }
                                        outputStream.write(fileReader, 0, read);
                                        fileSizeDownloaded += read;

                                        Log.d("Constraints", "file download: " + fileSizeDownloaded + " of " + fileSize);
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    }

                                } catch (Exception e) {
                                    // A failed write reports failure with no toast or event and
                                    // keeps whatever part of the file was written.
                                    contract.failure();
                                    return;
                                }

                                // An older media row with the same title is deleted first, so that
                                // the insert below does not leave two entries for this tone.
                                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns._ID},
                                        MediaStore.Audio.AudioColumns.TITLE + " = ?", new String[]{nameSong.substring(0, nameSong.length() - 4)}, null);

                                if (cursor != null && cursor.getCount() != 0) {
                                    cursor.moveToFirst();
                                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=" + cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)), null);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }


                                // Writes the prefixed name into the file's title tag before the
                                // copy; files jaudiotagger cannot read or write end in the outer
                                // catch and report failure.
                                AudioFile f = AudioFileIO.read(file);
                                f.getTag().setField(FieldKey.TITLE, PREFIX_RINGTONE + tone.getName().replace("\"", ""));
                                f.commit();


                                // RELATIVE_PATH places the new row under the shared Ringtones
                                // folder, and IS_RINGTONE makes RingtoneManager list it.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameSong);
                                // Title without ".mp3", as the title lookups search for it
                                values.put(MediaStore.MediaColumns.TITLE, nameSong.substring(0, nameSong.length() - 4));
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

                                // insert returns the row's content uri, and the private file's
                                // bytes are then written through that uri.
                                Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                                    // The whole private file is read into one buffer sized by its
                                    // length and written through the stream in one call.
                                    int size = (int) file.length();
                                    byte[] bytes = new byte[size];
                                    try {
                                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                                        buf.read(bytes, 0, bytes.length);
                                        buf.close();
                                        os.write(bytes);
                                        os.flush();
                                        os.close();
                                    } catch (IOException e) {
                                        SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, context.getResources().getString(R.string.toast_unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        contract.failure();
                                        return;
                                    }
                                } catch (Exception e) {
                                    SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getString(R.string.toast_unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    contract.failure();
                                    return;
                                }

                                // Any exception here, for example a SecurityException when the app
                                // may not write system settings, reaches the outer catch and
                                // reports failure.
                                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

                                SendEvents.sendValidateFile(context, new ValidateFile(true));
                                if (showToastSucess) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getString(R.string.contestone_tones_activated_to_user_sucesso), Toast.LENGTH_SHORT).show();

                                        }
                                    });

                                }
                                // success follows the analytics event and the queued toast, so the
                                // listener runs after the default is already changed.
                                contract.success();

                            } catch (Exception e) {
                                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                contract.failure();
                            }
                        }
                    } else {
                        // The download was refused: report it like a failed call
                        contract.failure();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure reports failure with no toast; the caller decides what
                    // to show.
                    SendEvents.sendValidateFile(context, new ValidateFile(false, t.toString()));

                    contract.failure();
                }
            });

        } catch (Exception e) {
            // Catches errors raised while the request is built or queued, before any network
            // callback runs.
            SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
            contract.failure();
        }

    }

    /**
     * Assigns tone to one caller. It sends an add request whose caller group holds just this
     * caller, and on success it stores the file and sets the contact's ringtone through
     * saveAndSetToContact, then adds the box to DataProvider, tells contact screens to refresh and
     * shows a toast.
     */
    public static void setToContact(Context context, Tone tone, Caller caller){
        // Reuses or builds the caller's PERSONAL box, which then lists only this tone.
        RingtoneBox editToneRequest = findRingtoneBox(caller, tone);
        String msisdn = UserController.getInstance().getMsisdn();
        String idPhonogram = tone.getId();
        Ringtone ringtone = new Ringtone();
        ringtone.setIdPhonogram(idPhonogram);
        ringtone.setMsisdn(msisdn);
        List<Caller> callers = new ArrayList<>();
        Caller newCaller = new Caller();
        // The msisdn is sent unless the phone number is longer. Example: phone "11987654321" (11
        // chars) and msisdn "5511987654321" (13) give the msisdn; phone "+5511987654321" (14)
        // gives the phone number; equal lengths give the msisdn.
        if(caller.getPhoneNumber().length() <= caller.getMsisdn().length()){
            newCaller.setMsisdn(caller.getMsisdn());
        }else {
            newCaller.setMsisdn(caller.getPhoneNumber());
        }
        newCaller.setName(caller.getName());
        callers.add(newCaller);
        Callers arrayCallers = new Callers(callers);
        ringtone.setCallerGroup(arrayCallers);

        if(callers.size() == 0){
            Util.showToastOnUIThread(context, R.string.rbt_tone_edit_caller_no_name);
            return;
        }

        RBTService apiService = RBTClient.getAPIService(context);
        Callback<Ringtone> callback = new Callback<Ringtone>() {
            @Override
            public void onResponse(Call<Ringtone> call, Response<Ringtone> response) {
                // Every local step waits for an HTTP success; a refused request leaves the device
                // and DataProvider unchanged.
                if (response.isSuccessful()) {

                    SendEvents.sendContacts(context, new ContactsEvent(ActionType.INCLUDE.nameLower(), ContentType.RINGTONE.nameLower()));

                    editToneRequest.setName("fenrofen");
                    // The number is chosen by the same length rule as the request, so the contact
                    // lookup uses the number the server received; insert true writes the ringtone
                    // instead of clearing it.
                    RingtoneController.saveAndSetToContact(tone, context, (caller.getPhoneNumber().length() <= caller.getMsisdn().length()) ? caller.getMsisdn(): caller.getPhoneNumber(), true);
                    // saveAndSetToContact can return before its download finishes, so DataProvider
                    // and the broadcast are updated without waiting for the file.
                    DataProvider.getInstance().addRingtoneToRingtoneBox(context, editToneRequest);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_CONTACT_LIST"));
                    Util.showToastOnUIThread(context, R.string.rbt_toast_add_tone_to_callers, Toast.LENGTH_LONG);
                }
                // 412 is not a success code, so at most one of the two branches runs for any
                // response.
                if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED){
                    Util.showToast(context,R.string.rbt_toast_error_no_network_connection);
                }
            }

            @Override
            public void onFailure(Call<Ringtone> call, Throwable t) {
                SendEvents.sendValidateFile(context, new ValidateFile(false, t.toString()));
                Util.showToastOnUIThread(context, R.string.rbt_toast_error_no_network_connection);
            }
        };
        apiService.addRingtones(RBTClient.getHeaders(context), ringtone).enqueue(callback);

    }

    /**
     * Makes sure the tone's file exists and then has toContact set it for msisdnContact, or clear
     * it when insert is false. From R on the file is looked for in the private directory, below R
     * in the public Ringtones directory. A file already present skips the download and the media
     * insert and calls toContact at once on the calling thread.
     */
    public static void saveAndSetToContact(@NonNull Tone tone, final Context context, final String msisdnContact, boolean insert) {
        try {
            String nameSong;
            // Same file name as saveAndSetToAll and deleteOldRingtone, so all three agree on which
            // file belongs to a tone.
            nameSong = PREFIX_RINGTONE + tone.getName().replace("\"", "") + ".mp3";
            final File file;
            final File dir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContextWrapper contextWrapper = new ContextWrapper(RbtApplication.getContext());
                dir = contextWrapper.getDir(Environment.DIRECTORY_RINGTONES, Context.MODE_PRIVATE);
            } else {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            }
            file = new File(dir, nameSong);
            // A name that escapes the directory throws here and is reported by the outer catch
            // with a generic toast.
            if (!isInDirectory(dir, file)) {
                throw new IOException("Invalid ringtone file name: " + nameSong);
            }

            if (file.exists()) {
                toContact(tone, context, msisdnContact, insert);
            } else {
                BodyToneDownload bodyToneDownload = new BodyToneDownload();
                bodyToneDownload.setToneId(tone.getId());
                bodyToneDownload.setMsisdn(UserController.getInstance().getMsisdn());
                bodyToneDownload.setIdPhonogram(tone.getIdPhonogram());

                RBTService apiService = RBTClient.getAPIService(context);
                // Only a missing file is downloaded; the response body is the audio file.
                apiService.toneDownload(RBTClient.getHeaders(context), bodyToneDownload).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A refused download leaves no file behind and sets nothing
                        if (!response.isSuccessful()) {
                            // Only an analytics event with the HTTP status is sent here; no toast
                            // is shown.
                            SendEvents.sendValidateFile(context, new ValidateFile(false, "HTTP " + response.code()));
                            return;
                        }
                        // The file is created only when nothing exists at that path yet.
                        if (!file.exists()) {
                            try {
                                File parentFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).toString());
                                parentFile.mkdirs();
                                file.createNewFile();
                            } catch (IOException e) {
                                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                return;
                            }
                        }

                        // From R on the file is written, retagged and copied into a new MediaStore
                        // row, as saveAndSetToAll does; below R the row is built from the DATA
                        // path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                byte[] fileReader = new byte[4096];
                                InputStream inputStream = null;
                                long fileSize = 0;
                                long fileSizeDownloaded = 0;
                                if (response.body() != null) {
                                    fileSize = response.body().contentLength();
                                    inputStream = response.body().byteStream();
                                }
                                try (OutputStream outputStream = new FileOutputStream(file)) {

                                while (true) {
                                    int read;
                                    if (inputStream != null) {
                                        read = inputStream.read(fileReader);
                                    } else {
                                        read = -1;
                                    }

                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(fileReader, 0, read);
                                    fileSizeDownloaded += read;

                                    Log.d("Constraints", "file download: " + fileSizeDownloaded + " of " + fileSize);
                                }
                                outputStream.flush();
                                outputStream.close();
                                }

                                // An older row with this tone's title is deleted first, so that
                                // only the row inserted below keeps the title.
                                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns._ID},
                                        MediaStore.Audio.AudioColumns.TITLE + " = ?", new String[]{nameSong.substring(0, nameSong.length() - 4)}, null);

                                if (cursor != null && cursor.getCount() != 0) {
                                    cursor.moveToFirst();
                                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=" + cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)), null);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                                // The title tag is rewritten to the prefixed name before the bytes
                                // are copied into MediaStore.
                                AudioFile f = AudioFileIO.read(file);
                                f.getTag().setField(FieldKey.TITLE, PREFIX_RINGTONE + tone.getName().replace("\"", ""));
                                f.commit();


                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameSong);
                                // Title without ".mp3", as the title lookups search for it
                                values.put(MediaStore.MediaColumns.TITLE, nameSong.substring(0, nameSong.length() - 4));
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

                                // The returned uri is only used for the copy; toContact later
                                // finds the row by its title through RingtoneManager.
                                Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                                    int size = (int) file.length();
                                    byte[] bytes = new byte[size];
                                    try {
                                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                                        buf.read(bytes, 0, bytes.length);
                                        buf.close();
                                        os.write(bytes);
                                        os.flush();
                                        os.close();
                                    } catch (IOException e) {
                                        SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                        return;
                                    }
                                } catch (Exception e) {
                                    SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                                    return;
                                }
                                // Runs only once the copy has finished; any earlier error returns
                                // after an analytics event, and the contact stays unchanged.
                                toContact(tone, context, msisdnContact, insert);

                            } catch (IOException | CannotReadException | TagException | ReadOnlyFileException |
                                    InvalidAudioFrameException | CannotWriteException e) {
                                // Errors from file writing or jaudiotagger are only reported as an
                                // analytics event.
                                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                            }

                        } else {

                            // Below R the body is written to the public file, and the row is
                            // created from the DATA path.
                            byte[] fileReader = new byte[4096];
                            long fileSize = 0;
                            long fileSizeDownloaded = 0;
                            InputStream inputStream = null;
                            try {
                                if (response.body() != null) {
                                    fileSize = response.body().contentLength();
                                    inputStream = response.body().byteStream();
                                }

                                try (OutputStream outputStream = new FileOutputStream(file)) {
                                while (true) {
                                    int read;
                                    if (inputStream != null) {
                                        read = inputStream.read(fileReader);
                                    } else {
                                        read = -1;
                                    }
                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(fileReader, 0, read);
                                    fileSizeDownloaded += read;

                                    Log.d("Constraints", "file download: " + fileSizeDownloaded + " of " + fileSize);
                                }
                                outputStream.flush();
                                outputStream.close();
                                }

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, PREFIX_RINGTONE + tone.getName().replace("\"", ""));
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                                // The uri returned by insert is not kept; toContact looks the row
                                // up again by title.
                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                if (uri != null) {
                                    context.getContentResolver().insert(uri, values);
                                }
                                // Called only after the file write and the media insert; an I/O
                                // error skips it.
                                toContact(tone, context, msisdnContact, insert);

                            } catch (IOException e) {
                                if (response.body() != null) {
                                    response.body().close();
                                }
                                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        SendEvents.sendValidateFile(context, new ValidateFile(false, t.toString()));
                        Log.d(TAG_RINGTONE, "download error");

                        // The generic toast is shown directly from the callback without
                        // runOnUiThread.
                        Toast.makeText(context, context.getResources().getString(R.string.toast_generic_error), Toast.LENGTH_SHORT).show();

                    }
                });
            }

        } catch (Exception e) {
            // Errors raised before the download is queued, including a refused file name, are
            // reported with a generic toast on the UI thread, which needs context to be an
            // Activity.
            SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
            Log.d(TAG_RINGTONE, "download error");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_generic_error), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static void toContact(Tone tone, Context context, String numbers, boolean insert) {
        // Rebuilds the file name used by the save methods; this path lies in the public Ringtones
        // directory on every API level.
        String nameSong = PREFIX_RINGTONE + tone.getName().replace("\"", "") + ".mp3";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), nameSong);
        if (!isInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), file)) {
            SendEvents.sendValidateFile(context, new ValidateFile(false, "Invalid ringtone file name: " + nameSong));
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                SendEvents.sendValidateFile(context, new ValidateFile(false, e.toString()));
            }
        }
        // The number is added to the PhoneLookup filter URI, which compares it with stored numbers
        // as phone numbers, not as exact text.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, numbers);

        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY};

        Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);

        // When no contact matches, the cursor is closed and nothing is written or reported.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            String key = cursor.getString(1);
            cursor.close();

            // The contact id and lookup key from the phone lookup give a lookup URI, which is
            // queried for the contact's _ID.
            Uri newUri = ContactsContract.Contacts.getLookupUri(id, key);

            String[] entities = {
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
            };

            // The second query reads the contact through its lookup URI; with no row the method
            // ends without writing.
            cursor = context.getContentResolver().query(newUri, entities, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
                String contactId = cursor.getString(columnIndex);

                // The update targets the contact row under Contacts.CONTENT_URI with the _ID just
                // read.
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                cursor.close();

                ContentValues values = new ContentValues();
                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);

                String ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()).toString();
                String lastChar = ringtoneUri.substring(ringtoneUri.length() - 1);
                String bar = "/";
                if (lastChar.equals("/")) {
                    bar = "";
                }
                String fullUriQ = ringtoneUri;
                // Column 0 of the RingtoneManager cursor is the row id and column 1 the title; the
                // first title that starts with the prefixed tone name wins, so for tone "Song" an
                // entry titled with "Song 2" can be chosen if it is listed first.
                RingtoneManager rm = new RingtoneManager(RbtApplication.getContext());
                rm.setType(RingtoneManager.TYPE_RINGTONE);
                Cursor cursorMedia = rm.getCursor();
                while (cursorMedia.moveToNext()) {
                    String c = cursorMedia.getString(1);
                    if (c.indexOf(PREFIX_RINGTONE + tone.getName().replace("\"", "")) == 0) {
                        fullUriQ = ringtoneUri + bar + cursorMedia.getString(0);
                        break;
                    }
                }
                // With insert false the column is set to SQL NULL, which removes the custom
                // ringtone and returns the contact to the default.
                if (insert) {
                    values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, fullUriQ);
                } else {
                    values.putNull(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE);
                }
                context.getContentResolver().update(contactUri, values, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
                Log.d(TAG_RINGTONE, "toContact - RINGTONE SET SUCCESSFULLY TO: " + numbers);
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private static boolean isInDirectory(File dir, File file) {
        // Canonical paths resolve "." and ".." segments and links, so a name such as "a/../../b"
        // that leaves the directory is refused; the separator added to dirPath stops a sibling
        // such as RingtonesOld from matching Ringtones. If either path cannot be resolved, the
        // file is refused.
        try {
            String dirPath = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Per-caller version of findRingtoneBoxDefault: it reuses the caller's stored box or creates a
     * PERSONAL one, keeps a stored box's type, and sets caller, owner msisdn and a list holding
     * only this tone.
     */
    private static RingtoneBox findRingtoneBox(Caller caller, Tone tone) {
        ArrayList<Tone> tones = new ArrayList<>();
        tones.add(tone);
        RingtoneBox ringtontBox = DataProvider.getInstance().findRingtoneBoxByCaller(caller);
        if (ringtontBox == null) {
            ringtontBox = new RingtoneBox();
            ringtontBox.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.PERSONAL);
        }

        ringtontBox.setCaller(caller);
        ringtontBox.setMsisdn(UserController.getInstance().getMsisdn());
        ringtontBox.setTones(tones);
        return ringtontBox;
    }

    /**
     * Returns true below Android M (API 23), where writing system settings needs no runtime grant.
     * From M on it may show UI: without the write-settings grant it opens WriteSettingsDialog and
     * returns false, so context must be an AppCompatActivity.
     */
    public static boolean checkSystemWritePermission(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }

        boolean settingsBool = Settings.System.canWrite(context);
        if(! settingsBool){
            WriteSettingsDialog dialog = new WriteSettingsDialog();
            dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "WriteSettingsDialog");
            return false;
        }else{
            // With the settings grant, the result depends on PermissionsManager, which uses
            // context as an Activity and the request code from ConstantsUtil.
            return PermissionsManager.tryAllPermissions((Activity) context, ConstantsUtil.RBT_PERMISSION_RESPONSE);
        }

    }

    /**
     * Tells whether a tone has media to set as a ringtone: the first entry of its true-tone path
     * list must be a non-empty string other than the literal marker checked below, and the
     * phonogram id must be present.
     */
    public static boolean checkIfRingtoneIsAvailable(Tone tone){
        String idOrigin = "";
        // A null or empty list, or a null first entry, leaves idOrigin empty, so the result is
        // false; e.g. ["abc"] with a phonogram id gives true.
        if (tone.getPathTrueTone() != null && !tone.getPathTrueTone().isEmpty() && tone.getPathTrueTone().get(0) != null) {
            idOrigin = tone.getPathTrueTone().get(0);
        }

        boolean result = true;
        if(idOrigin.isEmpty() || idOrigin.equals("_SEM MIDIA") || tone.getIdPhonogram() == null ){
            result = false;
        }
        return result;
    }
}
