/*
 * Maps Caller objects to the caller table, keyed by msisdn. Writes upsert the name, msisdn and
 * group id. Reads rebuild Caller objects from the three columns listed in the constructor, sorted
 * by name. The callerType column exists in the table, but none of these selects reads it; it
 * appears only in the two-key remove.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.caller.Caller;

import java.util.ArrayList;

public class DaoCaller extends BaseDao {

    public static final String TABLE_NAME = "caller";
    public static final String COLUMN_MSISDN = "msisdn";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CALLER_GROUP_ID = "callerGroupId";
    public static final String COLUMN_CALLER_TYPE = "callerType";

    public DaoCaller() {
        // Only these three columns are selected, in this order, which fixes the indexes 0, 1 and 2
        // read in selectCallers.
        super(TABLE_NAME, new String[] {
                COLUMN_MSISDN,
                COLUMN_NAME,
                COLUMN_CALLER_GROUP_ID
        });
    }

    /**
     * Keyed on msisdn: a caller already stored under the same number has its name and group id
     * overwritten; callerType is not written here.
     */
    public void insertOrUpdate(SQLiteDatabase db, Caller caller) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME, caller.getName());
        contentValues.put(COLUMN_MSISDN, caller.getMsisdn());
        contentValues.put(COLUMN_CALLER_GROUP_ID, caller.getCallerGroupId());
        super.insertOrUpdate(db, contentValues, COLUMN_MSISDN, caller.getMsisdn());
    }

    public ArrayList<Caller> selectCallersFromGroup(SQLiteDatabase db, String groupId) {
        return selectCallers(db, COLUMN_CALLER_GROUP_ID, groupId);
    }

    /**
     * Returns the first caller stored with this msisdn, or null when there is none.
     */
    public Caller selectCaller(SQLiteDatabase db, String msisdn) {
        final ArrayList<Caller> list = selectCallers(db, COLUMN_MSISDN, msisdn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Filters on msisdn only and returns the first match, or null.
     */
    public Caller selectCaller(SQLiteDatabase db, String msisdn, String type) {
        final ArrayList<Caller> list = selectCallers(db, COLUMN_MSISDN, msisdn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    public void remove(SQLiteDatabase db, String msisdn) {
        remove(db, COLUMN_MSISDN, msisdn);
    }

    /**
     * Deletes only the rows whose msisdn and callerType both match.
     */
    public void remove(SQLiteDatabase db, String msisdn, String type) {
        remove(db, new String[] {COLUMN_MSISDN, COLUMN_CALLER_TYPE}, new String[]{msisdn, type});
    }

    /**
     * Deletes every caller whose callerGroupId equals groupId.
     */
    public void removeCallersFromCallerGroup(SQLiteDatabase db, String groupId) {
        remove(db, COLUMN_CALLER_GROUP_ID, groupId);
    }

    /**
     * True when at least one row has this msisdn.
     */
    public boolean hasCaller(SQLiteDatabase db, String msisdn) {
        boolean result = false;
        final Cursor c = select(db, COLUMN_MSISDN, msisdn, COLUMN_MSISDN);
        result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * Filters on idFieldName = where, or returns all callers when where is null, ordered by name;
     * no match gives an empty list rather than null.
     */
    public ArrayList<Caller> selectCallers(SQLiteDatabase db, String idFieldName, String where) {
        final ArrayList<Caller> result = new ArrayList<>();
        final Cursor c = select(db, idFieldName, where, COLUMN_NAME);
        if (c.moveToFirst() && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                final Caller caller = new Caller();
                caller.setMsisdn(c.getString(0));
                caller.setName(c.getString(1));
                caller.setCallerGroupId(c.getString(2));
                result.add(caller);
                c.moveToNext();
            }
        }
        c.close();
        return result;
    }

    /**
     * The column order of the create statement does not affect reads, because select names its
     * columns explicitly.
     */
    @Override
    protected String getCreateSql() {
        return "create table " + TABLE_NAME + "(" +
                COLUMN_MSISDN + " text primary key, " +
                COLUMN_NAME + " text, " +
                COLUMN_CALLER_GROUP_ID + " text, " +
                COLUMN_CALLER_TYPE + " text,  " +
                "FOREIGN KEY(" + COLUMN_CALLER_GROUP_ID + ") REFERENCES " + DaoCallerGroup.TABLE_NAME + "(" + DaoCallerGroup.COLUMN_ID + ")" +
                ")";
    }
}
