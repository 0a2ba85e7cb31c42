/*
 * Robolectric tests of DataProvider and its store. Three tests write tone and ringtone boxes
 * through the provider, then build a fresh one with DataProvider.create, so whatever they assert
 * must come back from rbt.db. The shared helpers build tones and Ana's boxes. Other tests run
 * MySQLiteHelper's upgrade on a hand-made version 5 table. One checks, through a test contacts
 * provider, that dropping a ringtone removes only the ringtone contact, and one passes a
 * RingtoneBox through a Parcel.
 */
package br.com.fenrofen.rbt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fenrofen.rbt.data.database.MySQLiteHelper;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.CallerGroup;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.service.account.ContactsTestProvider;
import br.com.fenrofen.rbt.service.account.RbtAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * The local store job: DataProvider over RbtDB (rbt.db) keeps tone and ringtone boxes across a
 * reload, and removes a caller's tone from its box.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /**
     * Builds a tone whose name and artist derive from the id; for example, tone("t1") has artist
     * Artista t1, which the first test reads back after a reload.
     */
    private static Tone tone(String id) {
        Tone t = new Tone();
        t.setId(id);
        t.setName("Tono " + id);
        t.setArtistName("Artista " + id);
        return t;
    }

    /**
     * Reduces a tone list to its ids in order, so the assertions check order as well as
     * membership.
     */
    private static ArrayList<String> ids(ArrayList<Tone> tones) {
        ArrayList<String> ids = new ArrayList<>();
        for (Tone t : tones) {
            ids.add(t.getId());
        }
        return ids;
    }

    /** Ana, with her tone box (t1, t2) and a ringtone box of the given ids, added as the app adds them. */
    private static Caller addCallerWithBoxes(Context context, DataProvider provider, String... ringtoneIds) {
        Caller caller = new Caller();
        caller.setName("Ana");
        caller.setMsisdn("5512345678");

        ToneBox personal = new ToneBox();
        personal.setId("box-1");
        personal.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        personal.setCaller(caller);
        personal.setTones(new ArrayList<>(Arrays.asList(tone("t1"), tone("t2"))));
        provider.addToneToToneBox(context, personal);

        RingtoneBox ringtones = new RingtoneBox();
        ringtones.setName("fenrofen");
        ringtones.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.PERSONAL);
        ringtones.setCaller(caller);
        ArrayList<Tone> tones = new ArrayList<>();
        for (String id : ringtoneIds) {
            tones.add(tone(id));
        }
        ringtones.setTones(tones);
        provider.addRingtoneToRingtoneBox(context, ringtones);
        return caller;
    }

    /**
     * Three stages, each checked after a reload: first Ana's box, her ringtone and an all-callers
     * box, then the removal of t1, then the server list replacing every tone box.
     */
    @Test
    public void keepsBoxesAcrossReloadAndRemovesACallersTone() {
        Context context = RuntimeEnvironment.getApplication();
        // RbtApplication.onCreate already opened the store
        DataProvider provider = DataProvider.getInstance();

        Caller caller = addCallerWithBoxes(context, provider, "r1");

        // A box for all callers, so the checks below can tell a caller's tone from a default one:
        // t3 counts as all-callers and t1 does not.
        ToneBox all = new ToneBox();
        all.setId("box-2");
        all.setAllCallers();
        all.setTones(new ArrayList<>(Arrays.asList(tone("t3"))));
        provider.addToneToToneBox(context, all);

        // A new provider over the same store: every assertion below must hold from what was
        // written to the database, not from the first provider's memory.
        provider = DataProvider.create(context);

        assertEquals(Arrays.asList("t1", "t2"), ids(provider.getTonesFromCaller(caller)));
        assertTrue(provider.isAllCallersW(tone("t3")));
        assertFalse(provider.isAllCallers(tone("t1")));
        assertEquals(Arrays.asList("r1"), ids(provider.getRingtonesFromCaller(caller)));
        assertTrue(provider.isCallerInRingtone(tone("r1"), caller));
        assertEquals("Artista t1", provider.getTonesFromCaller(caller).get(0).getArtistName());

        provider.removeToneFromCaller(context, tone("t1"), caller);
        assertEquals(Arrays.asList("t2"), ids(provider.getTonesFromCaller(caller)));

        // Reloaded again, so the removal of t1 is shown to have reached the store and not only the
        // in-memory list.
        provider = DataProvider.create(context);
        assertEquals(Arrays.asList("t2"), ids(provider.getTonesFromCaller(caller)));
        // t1 has left Ana's box, while t3 stays active through the all-callers box.
        assertFalse(provider.isActivated(tone("t1")));
        assertTrue(provider.isActivated(tone("t3")));
        assertTrue(provider.isRingtoneActivated(tone("r1")));

        // The server's list (login, user refresh) replaces the tone boxes; ringtones live only here
        ToneBox fromServer = new ToneBox();
        fromServer.setId("box-9");
        fromServer.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        fromServer.setCaller(caller);
        fromServer.setTones(new ArrayList<>(Arrays.asList(tone("t4"))));
        // After this, box-1 and box-2 are gone: t4 is Ana's only tone and t3 is no longer active,
        // while ringtone r1 is untouched.
        provider.setToneBoxes(context, new ArrayList<>(Arrays.asList(fromServer)));

        provider = DataProvider.create(context);
        assertEquals(Arrays.asList("t4"), ids(provider.getTonesFromCaller(caller)));
        assertFalse(provider.isActivated(tone("t3")));
        assertTrue(provider.isRingtoneActivated(tone("r1")));
    }

    /**
     * Removing both of Ana's tones and her only ringtone must leave her in neither caller list
     * after a reload.
     */
    @Test
    public void aCallerWhoseLastToneGoesIsNoLongerListed() {
        Context context = RuntimeEnvironment.getApplication();
        DataProvider provider = DataProvider.getInstance();
        Caller caller = addCallerWithBoxes(context, provider, "r1");

        provider.removeToneFromCaller(context, tone("t1"), caller);
        provider.removeToneFromCaller(context, tone("t2"), caller);
        provider.removeRingtoneFromCaller(context, tone("r1"), caller);

        provider = DataProvider.create(context);
        assertTrue(provider.getCallers().isEmpty());
        assertTrue(provider.getCallersRingtone().isEmpty());
    }

    /**
     * Two ringtones in one box must both come back, in the order they were added.
     */
    @Test
    public void keepsEveryRingtoneOfABoxAcrossReload() {
        Context context = RuntimeEnvironment.getApplication();
        DataProvider provider = DataProvider.getInstance();
        Caller caller = addCallerWithBoxes(context, provider, "r1", "r2");

        provider = DataProvider.create(context);
        assertEquals(Arrays.asList("r1", "r2"), ids(provider.getRingtonesFromCaller(caller)));
    }

    @Test
    public void upgradeAddsTheNewestToneColumnToAnOlderStore() {
        // A null path gives an in-memory database, so the upgrade runs on a throwaway table and
        // the app's store is not touched.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // a version 5 store: its tone table has idPhonogram and albumImage, not pathTrueTone
        db.execSQL("create table tone(id text primary key, name text, idPhonogram text, albumImage text)");
        // Only the 5-to-6 step runs; the select after it throws if pathTrueTone was not added, and
        // that fails the test.
        new MySQLiteHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 5, 6);
        db.rawQuery("SELECT pathTrueTone FROM tone", null).close();
        db.close();
    }

    @Test
    public void removingTheLastRingtoneDropsOnlyTheRingtoneContact() {
        Context context = RuntimeEnvironment.getApplication();
        // the app's own background contact updates run here, inline
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Registers the test provider under the contacts authority, so every resolver call below
        // reaches it.
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        // A device contact under a com.google account; its raw contact id is the last path segment
        // of the returned uri, and the name and phone rows reuse it.
        Uri device = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(device.getLastPathSegment()));
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, "Ana");
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(device.getLastPathSegment()));
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "5512345678");
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);

        DataProvider provider = DataProvider.getInstance();
        Caller caller = addCallerWithBoxes(context, provider, "r1");
        // r1 is Ana's only ringtone, so this empties her ringtone box while her tone box keeps t1
        // and t2.
        provider.removeRingtoneFromCaller(context, tone("r1"), caller);

        // Ana keeps her tone box, so only her ringtone mirror goes
        assertEquals(Arrays.asList("Ana"), names(context, RbtAccountManager.getAccountType(context)));
        // The ringtone account type is queried on its own and must have no rows left.
        assertTrue(names(context, RbtAccountManager.getAccountRingtoneType(context)).isEmpty());
    }

    /**
     * Returns the display names of phone rows whose raw contact has the given account type, or an
     * empty list when none match.
     */
    private static ArrayList<String> names(Context context, String accountType) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME},
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[]{accountType}, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    /**
     * Passes an all-callers RingtoneBox holding a one-member group through a Parcel and checks
     * that both the type and the group survive.
     */
    @Test
    public void ringtoneBoxKeepsItsTypeAndGroupThroughAParcel() {
        Caller ana = new Caller();
        ana.setMsisdn("5512345678");
        CallerGroup family = new CallerGroup();
        family.setName("Familia");
        family.setCallers(new ArrayList<>(Arrays.asList(ana)));
        RingtoneBox box = new RingtoneBox();
        box.setId("rb-1");
        box.setAllCallers();
        box.setCallerGroup(family);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(box, 0);
        parcel.setDataPosition(0);
        // The class loader lets the reader find RingtoneBox's class by the name written into the
        // parcel.
        RingtoneBox passed = parcel.readParcelable(RingtoneBox.class.getClassLoader());

        assertTrue(passed.isDefault());
        assertEquals("Familia", passed.getCallerGroup().getName());
        assertEquals("5512345678", passed.getCallerGroup().getCallers().get(0).getMsisdn());
    }
}
