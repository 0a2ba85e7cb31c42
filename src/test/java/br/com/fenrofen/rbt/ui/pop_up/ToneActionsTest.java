/*
 * Runs tone actions end to end in MainActivity against the RbtServerRule server. Two in-memory
 * content providers are registered under the contacts and media-store authorities. Before each
 * test, the setup grants permissions, registers both providers, resets the static fields they and
 * GangstaToneActionManager share, builds the activity and builds the tone. Each test logs in
 * through AccountSession.login, then acts through the tone row, its popup, the editor or a
 * controller, and polls with await until DataProvider or the Contacts provider shows the result.
 * pickTheContactInTheEditor connects two activities by hand: it runs the picker that was started
 * for a result, then hands the picker's result intent back to MainActivity.
 */
package br.com.fenrofen.rbt.ui.pop_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.AccountSession;
import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.database.RbtDB;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.tone.ToneBaseListItem;
import br.com.fenrofen.rbt.data.tone.ToneListItem;
import br.com.fenrofen.rbt.ui.caller_list.CallerListActivity;
import br.com.fenrofen.rbt.ui.main.MainActivity;

/**
 * Tone actions against the stub server, joined as the app joins them: the tone row and its popup
 * (caller tune and ringtone for all), the tone editor with the contact picker answering
 * MainActivity, and the caller detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneActionsTest {

    /**
     * International number that every test logs in with; the caller-tune tests pass 56 and the
     * ringtone tests pass 60.
     */
    private static final String MSISDN = "5215550000001";

    @Rule
    public RbtServerRule rule = new RbtServerRule();

    private MainActivity activity;
    private Tone tone;

    /** The device's contacts: one phone contact; keeps the custom ringtone written to it. */
    public static class Contacts extends ContentProvider {
        /**
         * The same number that contact() uses, so a contact picked from this provider matches a
         * contact given the tune in code.
         */
        static final String NUMBER = "5512345678";
        /**
         * Static so the test can read what the app wrote through the provider instance Robolectric
         * created; setup resets it because it outlives each test.
         */
        static String ringtone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection falls back to a single _id column, so a cursor always has at least
            // one column.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String column = cursor.getColumnName(i);
                // Every query returns the same single contact: the number, the display name, photo
                // id "0", and "7" for any other column. For example, a projection {_id, number}
                // yields {"7", "5512345678"}.
                row[i] = column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? NUMBER
                        : column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? "Ana Maria"
                        : column.equals(ContactsContract.CommonDataKinds.Phone.PHOTO_ID) ? "0" : "7";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only a custom ringtone is recorded; any update still reports one row changed.
            if (values.containsKey(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
                ringtone = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
            }
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns id 7, the same id the query reports.
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's media store: the audio rows inserted, each with its file. */
    public static class Media extends ContentProvider {
        /**
         * A row's id is its index plus one; deleted rows are set to null instead of removed, so
         * later ids do not shift.
         */
        private final ArrayList<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Skips deleted rows: after two inserts and a delete of "_id=1", a query returns only
            // the row with _id "2".
            for (int id = 1; id <= rows.size(); id++) {
                if (rows.get(id - 1) == null) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // RingtoneManager also asks for its base URI as a quoted literal column.
                    row[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? String.valueOf(id)
                            : rows.get(id - 1).containsKey(projection[i]) ? rows.get(id - 1).getAsString(projection[i])
                            : projection[i].replace("\"", "");
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert returns …/media/1, which is the id the default-ringtone test
            // expects.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps each media id to the cache file "media<id>", so whatever the app writes through
            // the URI can be read back by that name.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The app deletes by "_id=<row>"; ids stay as they were.
            rows.set(Integer.parseInt(selection.substring(selection.indexOf('=') + 1)) - 1, null);
            return 1;
        }
    }

    @Before
    public void startTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        // Registered under the platform authorities, so the app's ContentResolver calls on
        // contacts and media reach these classes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Cleared before the activity starts, so a ringtone written in an earlier test cannot
        // satisfy this test's wait.
        Contacts.ringtone = null;

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup's busy marker is static: no earlier test may leave it set.
        GangstaToneActionManager.renewInstance();
        // Clears the shared value on a fresh instance, and the renewal after it drops that
        // instance as well.
        GangstaToneActionManager.getInstance(LayoutInflater.from(activity)).setOldToneExtra(null);
        GangstaToneActionManager.renewInstance();

        tone = new Tone();
        tone.setId("1001");
        tone.setName("Luz de Mayo");
        tone.setArtistName("Los Arcos del Sur");
        // The artist is used later: the caller detail lists the artist's other tones.
        tone.setIdPhonogram("P1001");
        ArrayList<String> path = new ArrayList<>();
        path.add("http://127.0.0.1:8089/media/tone1.mp3");
        // The single true-tone path is what the ringtone actions download.
        tone.setPathTrueTone(path);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        RbtServerRule.await(condition);
    }

    /** The tone's row, as the lists show it. */
    private ToneBaseListItem row() {
        // Bound at position 0 and added to the content view, so the row is attached to the
        // activity when its buttons are clicked.
        ToneBaseListItem row = new ToneListItem(activity);
        row.onBindViewHolder(tone, 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(row);
        return row;
    }

    private View popupView(int id) {
        // Reads the most recent PopupWindow, so it is valid only after a click has opened the
        // popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private Caller contact() {
        Caller caller = new Caller();
        caller.setName("Ana Maria");
        caller.setMsisdn(Contacts.NUMBER);
        caller.setPhoneNumber(Contacts.NUMBER);
        return caller;
    }

    private void openEditor(boolean ringtone) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_TONE", tone);
        // Exactly one of the two flags is set, and it chooses whether the editor works on
        // ringtones or caller tunes.
        bundle.putBoolean(ringtone ? "RINGTONE" : "CONTESTONE", true);
        activity.goToEditToneFragment(bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView editorCallers() {
        RecyclerView list = activity.findViewById(R.id.rbt_editTone_callers);
        // Lays the list out at a fixed size so its rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** The editor's add button opens the picker; the contact picked there goes back to MainActivity. */
    private void pickTheContactInTheEditor(boolean ringtone) throws Exception {
        openEditor(ringtone);
        activity.findViewById(R.id.rbt_editTone_btAddCallers).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code tells MainActivity which result it is: 201 for a ringtone and 199 for a
        // caller tune.
        assertEquals(ringtone ? 201 : 199, started.requestCode);

        // Built from the started intent itself, so the picker gets the tone and flags the editor
        // put in it.
        CallerListActivity picker = Robolectric.buildActivity(CallerListActivity.class, started.intent).setup().get();
        final RecyclerView list = picker.findViewById(R.id.rbt_callerListActivity_list);
        // The picker shows its list only after loading contacts from the Contacts provider, so
        // clicks wait for it to become visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Selects the provider's only contact, then Add sets the picker's result.
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.rbt_contactListFragment_btAdd).performClick();
        // Hands the picker's result to MainActivity as onActivityResult would receive it, because
        // the two built activities are not otherwise connected.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void giveTheContactTheTune() throws Exception {
        // Gives the tune through the controller rather than the UI; the test then waits until the
        // provider stores exactly one caller for the tone.
        ToneController.addCaller(activity, tone, contact(), null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DataProvider.getInstance().findCallersFromTone(tone).size() == 1;
            }
        });
    }

    @Test
    public void callerTuneForAllIsAddedThenRemovedFromTheToneRow() throws Exception {
        // With the tone not yet active, the first tap on the menu button activates it for all
        // callers at once.
        AccountSession.login(rule.server, activity, MSISDN, 56);
        ToneBaseListItem row = row();
        row.findViewById(R.id.try_context_menu_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DataProvider.getInstance().isAllCallersW(tone);
            }
        });

        // Once active, the row opens the popup, whose "all contacts" button takes it off again.
        row.findViewById(R.id.try_context_menu_button).performClick();
        // The second tap opens the popup, and its "all contacts" button takes the tone off.
        popupView(R.id.activate_tone_for_all_contacts_bt).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !DataProvider.getInstance().isActivated(tone);
            }
        });
    }

    @Test
    public void ringtoneForAllBecomesTheDefaultWithItsFile() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 60);
        // The ringtone button on a plain row sets the tone as the ringtone for everyone.
        row().findViewById(R.id.rbt_toneListItem_ringtone_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DataProvider.getInstance().isRingtoneAllCallers(tone);
            }
        });

        // The downloaded file sits in the app-private ringtones directory and is named from a
        // fixed prefix and the tone's name.
        File file = new File(activity.getDir(Environment.DIRECTORY_RINGTONES, Context.MODE_PRIVATE), "ContestoneMas Luz de Mayo.mp3");
        assertTrue(file.length() > 0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone points at the first media row, which the Media provider numbered 1.
        assertEquals("content://media/external/audio/media/1", ringtone.toString());
        // The cache file behind media row 1 has the same length as the download, so the file was
        // copied through openFile.
        assertEquals(file.length(), new File(activity.getCacheDir(), "media1").length());
    }

    @Test
    public void aRingtoneRemovedForAllIsDownloadedAgainForAContact() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 60);
        row().findViewById(R.id.rbt_toneListItem_ringtone_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DataProvider.getInstance().isRingtoneAllCallers(tone);
            }
        });
        // Removes the default ringtone; the wait then confirms the tone is no longer an active
        // ringtone.
        RingtoneController.removeRingtoneDefault(activity, tone);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !DataProvider.getInstance().isRingtoneActivated(tone);
            }
        });

        // Picking the contact afterwards must download the file again and insert a new media row.
        pickTheContactInTheEditor(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Contacts.ringtone != null;
            }
        });
        // A new media row: the first went with the removal.
        assertTrue(Contacts.ringtone, Contacts.ringtone.endsWith("/audio/media/2"));
    }

    @Test
    public void aContactPickedInTheEditorGetsTheCallerTune() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 56);
        pickTheContactInTheEditor(false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DataProvider.getInstance().findCallersFromTone(tone).size() == 1;
            }
        });
        // The stored caller carries the provider's number, so the picked contact is the one the
        // tune went to.
        assertEquals(Contacts.NUMBER, DataProvider.getInstance().findCallersFromTone(tone).get(0).getMsisdn());
    }

    @Test
    public void aContactPickedInTheEditorGetsTheRingtone() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 60);
        pickTheContactInTheEditor(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Contacts.ringtone != null;
            }
        });
        // The contact's ringtone is the media row of the tone's file.
        assertTrue(Contacts.ringtone, Contacts.ringtone.endsWith("/audio/media/1"));
        // Along with the contact's ringtone, the provider stores exactly one ringtone caller for
        // the tone.
        assertEquals(1, DataProvider.getInstance().findCallersFromRingtone(tone).size());
    }

    @Test
    public void theEditorListsTheCallerAndRemovesIt() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 56);
        giveTheContactTheTune();
        openEditor(false);
        final RecyclerView list = editorCallers();
        // One row: the contact given the tune just above.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.rbt_callerListItem_rightDelete).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both the stored callers and the list must empty, so the test checks the store
                // and the adapter together.
                return DataProvider.getInstance().findCallersFromTone(tone).isEmpty() && list.getAdapter().getItemCount() == 0;
            }
        });
    }

    @Test
    public void theCallerDetailShowsItsToneAndOthersOfTheSinger() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 56);
        giveTheContactTheTune();
        openEditor(false);
        // Tapping the caller row opens the caller detail in MainActivity; the idle lets that
        // transaction run.
        editorCallers().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView recommended = activity.findViewById(R.id.recyclerViewRecommendedForThisContact);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The recommendations arrive from the server, so the adapter is waited for before
                // it is counted.
                return recommended.getAdapter() != null;
            }
        });
        // The other tones of Los Arcos del Sur: Camino Largo and Tierra Roja.
        assertEquals(2, recommended.getAdapter().getItemCount());
        // The active tones list holds just the tone given to the contact.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerViewActiveTones)).getAdapter().getItemCount());
    }

    @Test
    public void aRefusedRemovalKeepsTheStoredCaller() throws Exception {
        AccountSession.login(rule.server, activity, MSISDN, 56);
        // Stored here but unknown to the server, which answers the removal with 404.
        ToneBox box = new ToneBox();
        // The box is written only locally, so the server does not know it.
        box.setId("b1");
        box.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        box.setCaller(contact());
        RbtDB db = new RbtDB(activity);
        db.insertToneBox(box);
        db.insertToneIntoToneBox("b1", tone);
        // Recreated so the editor lists the box written above.
        DataProvider.create(activity);

        openEditor(false);
        final RecyclerView list = editorCallers();
        list.getChildAt(0).findViewById(R.id.rbt_callerListItem_rightDelete).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.toast_generic_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal, both the stored caller and the row stay, so a failed removal changes
        // nothing locally.
        assertEquals(1, DataProvider.getInstance().findCallersFromTone(tone).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
