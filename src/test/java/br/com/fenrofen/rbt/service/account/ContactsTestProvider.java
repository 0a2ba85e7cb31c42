package br.com.fenrofen.rbt.service.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Robolectric has no contacts provider: this one keeps raw contacts, their data rows and the
 * account settings in SQLite, and reads phones (data/phones) through a view, with the columns and
 * selections that ContactsManager and CallerLoader use.
 */
public class ContactsTestProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so it is created empty with each provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts (_id integer primary key, account_name text, account_type text,"
                + " aggregation_mode integer, display_name text)");
        db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype text,"
                + " data1 text, data2 text, data3 text)");
        db.execSQL("create table settings (account_name text, account_type text, ungrouped_visible integer)");
        // contact_id is the raw contact's own id and the photo columns are constants, so the
        // callers' phone queries get every column they ask for.
        db.execSQL("create view phones as select d._id as _id, d.raw_contact_id as raw_contact_id, d.data1 as data1, r.display_name as display_name,"
                + " 0 as photo_id, r._id as contact_id, null as photo_uri, 1 as has_phone_number, r.account_type as account_type"
                + " from data d join raw_contacts r on d.raw_contact_id = r._id where d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /**
     * The last segment of a two-segment path wins, so data/phones reads the phones view while
     * raw_contacts and data map to their own tables.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned Uri ends in the new row id, which callers parse back with
        // getLastPathSegment.
        long id = db.insert(table(uri), null, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("update raw_contacts set display_name = ? where _id = ?",
                    new Object[]{values.getAsString(StructuredName.GIVEN_NAME), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if ("raw_contacts".equals(table(uri))) {
            // This runs before the raw contacts go, because the subquery needs them to find the
            // matching data rows.
            db.delete("data", "raw_contact_id in (select _id from raw_contacts where " + selection + ")", args);
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
