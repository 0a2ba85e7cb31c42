/*
 * Keeps device contacts in step with the callers the app has tones or ringtones for, writing each
 * caller as a raw contact under one of two account types picked by the ringtone flag. sync reads
 * the saved callers from DataProvider and the callers already on the device. It re-adds every
 * saved caller by finding its equivalent among the device contacts, then deletes device callers
 * that are no longer saved. addContact replaces a caller's raw contact: it deletes by name, then
 * inserts name, phone and a custom row with the tone text in one batch. The Async variants run the
 * same calls on an AsyncTask background thread.
 */
package br.com.fenrofen.rbt.data;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.service.account.AccountGeneral;
import br.com.fenrofen.rbt.service.account.RbtAccountManager;

import java.util.ArrayList;

public class ContactsManager {

    /**
     * Add or update contact
     */
    public static void syncAsync(Context context, boolean ringtone) {
        // The task ignores its parameters and result; it only moves sync off the calling thread,
        // capturing context and flag from the enclosing call.
        @SuppressLint("StaticFieldLeak") AsyncTask ast = new AsyncTask<Boolean, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Boolean... params) {
                sync(context, ringtone);
                return true;
            }
        }.execute();

    }

    /**
     * Needs DataProvider.create to have run, since getInstance returns null before then. Only the
     * account type chosen by the flag is touched.
     */
    public static void sync(Context context, boolean ringtone) {
        ArrayList<Caller> saved;

        if (ringtone)
            saved = DataProvider.getInstance().getCallersRingtone();
        else
            saved = DataProvider.getInstance().getCallers();

        if (saved == null)
            saved = new ArrayList<Caller>();

        ArrayList<Caller> localDevice;
        // A SecurityException, such as when contacts access is denied, is logged and treated as no
        // device callers, so the removal pass below deletes nothing.
        try {
            localDevice = CallerLoader.getLocalDeviceCallers(context, ringtone);
        } catch (SecurityException e) {
            localDevice = new ArrayList<Caller>();
            Log.d("ContactsManager", "sync: " + e);
        }

        if (localDevice == null)
            localDevice = new ArrayList<Caller>();

        ArrayList<Caller> missingInSaved = new ArrayList<Caller>();
        ArrayList<Caller> contacts = new ArrayList<Caller>();

        //Find device contacts that are no longer saved
        for (Caller incoming : localDevice) {
            // Scans all saved callers without breaking; a device caller is marked only when some
            // saved caller is equivalent. Example: device callers A and B with saved caller A
            // leaves B in missingInSaved.
            boolean found = false;

            for (Caller existent : saved) {
                if (CallerLoader.isEquivalent(incoming, existent)) {
                    found = true;
                }
            }

            if (!found) missingInSaved.add(incoming);
        }

        // The empty list is passed in and then searched by addContactEquivalent for each saved
        // caller's device equivalent.
        CallerLoader.readAllContacts(context, contacts, null);

        //Update content: only the account type selected by the flag, whose callers were read above
        for (Caller existent : saved) {
            String tones = ringtone ? DataProvider.getInstance().getRingtoneStringFromCaller(existent)
                    : DataProvider.getInstance().getTonesStringFromCaller(existent);
            // Saved callers with no equivalent device contact are skipped.
            addContactEquivalent(context, contacts, existent, tones, ringtone);
        }

        // Removal runs last and deletes by name under the flagged account type.
        for (Caller outgoing : missingInSaved) {
            removeContact(context, outgoing, ringtone);
        }

    }

    /**
     * Remove contact if exists
     */
    public static void removeContactAsync(Context context, Caller caller, boolean ringtone) {

        @SuppressLint("StaticFieldLeak") AsyncTask ast = new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                removeContact(context, caller, ringtone);
                return true;
            }
        }.execute();
    }

    /**
     * Recreate the account contact of the equivalent device contact.
     */
    public static void addContactEquivalentAsync(Context context, Caller caller, String tones, boolean ringtone) {

        // Device contacts are read inside the task, so the list is current when the equivalent is
        // looked up.
        @SuppressLint("StaticFieldLeak") AsyncTask ast = new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                ArrayList<Caller> contacts = new ArrayList<Caller>();

                CallerLoader.readAllContacts(context, contacts, null);

                addContactEquivalent(context, contacts, caller, tones, ringtone);

                return true;
            }
        }.execute();
    }

    /**
     * Returns quietly when findEquivalent gives -1; otherwise the matched device contact, not the
     * passed caller, supplies the name and number written.
     */
    public static void addContactEquivalent(Context context, ArrayList<Caller> contacts, Caller caller, String tones, boolean ringtone) {
        int equIdx = CallerLoader.findEquivalent(contacts, caller);

        if (equIdx != -1)
            addContact(context, contacts.get(equIdx), tones, ringtone);
    }

    public static boolean removeContact(Context context, Caller caller, boolean ringtone) {
        try {
            // With CALLER_IS_SYNCADAPTER set, the contacts provider removes the rows outright
            // instead of only marking them deleted.
            Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            String typeContact = ringtone ? RbtAccountManager.getAccountRingtoneType(context)
                    : RbtAccountManager.getAccountType(context);


            // Matches every raw contact of that account type whose primary display name equals the
            // caller's name, so same-named entries all go. Returns true when at least one row was
            // deleted; any exception is printed and yields false.
            String where = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?";

            //Set the where clause args
            String[] selectionArgs = {typeContact, caller.getName()};

            return (context.getContentResolver().delete(rawContactUri, where, selectionArgs) > 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes data rows whose raw contact belongs to the tone or ringtone account type picked by
     * the flag.
     */
    private static void deleteAllFromAccount(Context context, boolean ringtone) {
        String typeContact = AccountGeneral.getAccountType(context);

        if (ringtone)
            typeContact = AccountGeneral.getAccountRingtoneType(context);

        ContentResolver contentResolver = context.getContentResolver();

        contentResolver.delete(ContactsContract.Data.CONTENT_URI,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                new String[]{typeContact});
    }


    public static void addContact(Context context, Caller caller, String content, boolean ringtone) {

        ContentResolver cr = context.getContentResolver();

        String typeContact = AccountGeneral.getAccountType(context);

        if (ringtone)
            typeContact = AccountGeneral.getAccountRingtoneType(context);
        // Falls back to the msisdn when the caller has no phone number.
        String phone = caller.getPhoneNumber() == null ? caller.getMsisdn() : caller.getPhoneNumber();

        // Deleting first makes the insert below a replacement rather than a second raw contact for
        // the same name.
        removeContact(context, caller, ringtone);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Operation 0 creates the raw contact; the data rows below reference index 0 for their raw
        // contact id, so this must stay first.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                .withValue(RawContacts.ACCOUNT_NAME, AccountGeneral.getAccountName())
                .withValue(RawContacts.ACCOUNT_TYPE, typeContact)
                .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT)
                .build());

        // Makes ungrouped contacts of this account visible; it takes no back reference, so sitting
        // at index 1 does not shift the others.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                .withValue(ContactsContract.Settings.ACCOUNT_NAME, AccountGeneral.getAccountName())
                .withValue(ContactsContract.Settings.ACCOUNT_TYPE, typeContact)
                .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                .build());

        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, caller.getName())
                .build());

        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .build());

        // Custom row of the account's mime type: DATA1 holds the msisdn, and both DATA2 and DATA3
        // hold the tone text passed as content.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, AccountGeneral.getMimeType(context))
                .withValue(ContactsContract.Data.DATA1, caller.getMsisdn())
                .withValue(ContactsContract.Data.DATA2, content)
                .withValue(ContactsContract.Data.DATA3, content)
                .build());


        try {
            // Failures are printed and swallowed, so callers get no signal whether the contact was
            // written.
            ContentProviderResult[] res = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            int count = res.length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every call in this class passes true; false would return the uri unchanged.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }
}
