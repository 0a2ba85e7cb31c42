/*
 * Runs one lookup per execute call: a new thread queries the contacts for the number, then posts
 * the result to the main looper, where the callback gets a contact carrying the number, with a
 * null name when nothing is found or the query fails.
 */
package com.dordatix.autoprofile.calldetectionmodule.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Looks up the contact name of a number in the device contacts (READ_CONTACTS) on a worker thread
 * and hands it to the callback on the main thread; without permission or match the name is null.
 */
public class ContactDetailProvider {
    private static final String TAG = "ContactDetailProvider";

    private final Context context;
    private final String number;
    private final IContactDetailProvider callback;

    public ContactDetailProvider(Context context, String number, IContactDetailProvider callback) {
        this.context = context;
        this.number = number;
        this.callback = callback;
    }

    public void execute() {
        // Each call starts its own thread, so repeated calls run lookups in parallel and their
        // callbacks can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContactModelDTO contact = new ContactModelDTO();
                contact.setMobileNumber(number);
                contact.setName(findName());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onContactDetail(contact);
                    }
                });
            }
        }).start();
    }

    private String findName() {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Try-with-resources closes the cursor on every path and skips a null cursor; only the
        // first matching row's display name is used.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A missing READ_CONTACTS permission surfaces as a SecurityException, which is a
            // RuntimeException, so it ends here with a null name.
            Log.e(TAG, "contact lookup failed", e);
        }
        return null;
    }
}
