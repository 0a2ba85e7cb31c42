package br.com.fenrofen.rbt.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.model.user.User;

/**
 * The device account: the system binds AuthenticatorService / SyncService, adds the account through
 * Authenticator.addAccount and AuthenticatorActivity, reads its token, and runs the contacts sync
 * that mirrors callers with tones as raw contacts of the account.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccountTest {

    /**
     * The subscriber number: the tests expect both the added account and the synced raw contacts
     * to carry it as the account name.
     */
    private static final String MSISDN = "5215550000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private String accountType;

    @Before
    public void setUp() {
        // Set before each test because the account flow and the sync read the subscriber from the
        // UserController singleton.
        UserController.getInstance().setMsisdn(MSISDN);
        // The account type of the mirrored contacts; the authenticator test uses a separate
        // ringtone type.
        accountType = app.getString(R.string.rbt_account_type);
    }

    /** Plays the system's part: the response that AccountManager hands the authenticator. */
    private static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * Holds the last bundle the authenticator sent back.
         */
        Bundle result;

        public void onResult(Bundle bundle) {
            result = bundle;
        }

        public void onRequestContinued() {
        }

        public void onError(int code, String message) {
            // Any error reply fails the test on the spot rather than leaving result null.
            throw new AssertionError(code + " " + message);
        }
    }

    @Test
    public void accountAddedByTheSystemFlowGivesItsToken() throws Exception {
        // The ACCOUNT_MANAGER permission is one the system holds when it calls an authenticator.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The service's binder is wrapped as the AIDL interface, as AccountManager does after
        // binding it.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorRingtoneService.class).create().get().onBind(new Intent()));
        String ringtoneType = app.getString(R.string.rbt_account_type_ringtone);

        Response added = new Response();
        // addAccount answers with an intent for the activity under KEY_INTENT rather than an added
        // account.
        authenticator.addAccount(added, ringtoneType, null, null, new Bundle());
        Intent intent = added.result.getParcelable(AccountManager.KEY_INTENT);
        // setup() takes the activity through create, start and resume; the account appears only
        // once it has run.
        Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup();

        Account account = new Account(MSISDN, ringtoneType);
        // Exactly one account of the ringtone type, named after the subscriber.
        assertEquals(Arrays.asList(account), Arrays.asList(AccountManager.get(app).getAccountsByType(ringtoneType)));
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));

        Response token = new Response();
        authenticator.getAuthToken(token, account, ringtoneType, new Bundle());
        assertEquals(AccountGeneral.getAccountToken(), token.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(MSISDN, token.result.getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    private long rawContact(String type, String name, String number) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, type);
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    /**
     * Collects one column from every matching row, with a single selection argument; the cursor is
     * closed before returning.
     */
    private List<String> read(Uri uri, String column, String selection, String arg) {
        List<String> values = new ArrayList<>();
        Cursor c = app.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    /** The app's own background contact updates run here, inline. */
    private static void runBackgroundWorkInline() {
        // Each AsyncTask body runs on the calling thread at execute time, so its writes are done
        // before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void syncMirrorsStoredCallersAndDropsTheOthers() throws Exception {
        runBackgroundWorkInline();
        // Ana is the one stored caller: a personal tone box holding one tone.
        Caller ana = new Caller();
        ana.setName("Ana");
        ana.setMsisdn("5512345678");
        Tone tone = new Tone();
        tone.setId("1001");
        tone.setName("Luz de Mayo");
        ToneBox box = new ToneBox();
        box.setId("box-1");
        box.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        box.setCaller(ana);
        box.setTones(new ArrayList<>(Arrays.asList(tone)));
        // the user refresh stores the server's tone boxes
        UserController.getInstance().setUserToken("token");
        User user = new User();
        user.setToneBoxes(new ArrayList<>(Arrays.asList(box)));
        UserController.getInstance().updateParams(app, user, 2);

        // The provider must be registered before rawContact, because those inserts go through the
        // content resolver.
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        // Two contacts of another account; only Ana has a stored caller.
        rawContact("com.google", "Ana", "5512345678");
        rawContact("com.google", "Beto", "5587654321");
        // mirrored by an earlier sync, no longer stored
        rawContact(accountType, "Beto", "5587654321");

        // the process' sync adapter keeps the context it was made with
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        // The sync reports its end through onFinished; the ten-second await fails the test if it
        // never does.
        final CountDownLatch done = new CountDownLatch(1);
        // only the system's sync manager may start a sync
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, ContactsContract.AUTHORITY, new Account(MSISDN, accountType), new Bundle());
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Only Ana is left in the app's account: the stale Beto mirror was dropped.
        assertEquals(Arrays.asList("Ana"), read(Phone.CONTENT_URI, Phone.DISPLAY_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", accountType));
        // One data row of the app's mime type, its DATA2 holding the tone names after "Tonos: ".
        assertEquals(Arrays.asList("Tonos: Luz de Mayo"), read(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA2,
                ContactsContract.Data.MIMETYPE + " = ?", AccountGeneral.getMimeType(app)));
        // A single raw contact of the account, and its account name is the subscriber number.
        assertEquals(Arrays.asList(MSISDN), read(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", accountType));
    }

    @Test
    public void storedCallerWithoutANumberLeavesTheOthersUpdated() throws Exception {
        runBackgroundWorkInline();
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        long id = rawContact("com.google", "Ana", "5512345678");
        Caller noNumber = new Caller();
        noNumber.setName("Familia");
        Caller ana = new Caller();
        ana.setName("Ana");
        ana.setMsisdn("5512345678");
        final List<Exception> errors = new ArrayList<>();

        // The caller without a number comes first, so the test sees whether it stops Ana from
        // being matched.
        CallerLoader.readContactsAndOverWriteWithSelection(app, new ArrayList<>(Arrays.asList(noNumber, ana)), new CallerLoader.ReadContactsListener() {
            public void onFinish(ArrayList<Caller> callers) {
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // Idling the main looper delivers the listener callbacks posted there.
        shadowOf(Looper.getMainLooper()).idle();

        // Compared as a string so a failure prints the exceptions themselves.
        assertEquals("[]", errors.toString());
        // Ana is matched by number to the contact seeded above and takes its raw contact id.
        assertEquals(String.valueOf(id), ana.getRawContactId());
    }
}
