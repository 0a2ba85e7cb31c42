/*
 * Stores caller groups in the callerGroup table and keeps their members in the caller table.
 * Saving writes each caller and then the group row. Loading reads the group and then its callers
 * by group id. Removal deletes the callers before the group.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.CallerGroup;

import java.util.ArrayList;

public class DaoCallerGroup extends BaseDao {

    public static final String TABLE_NAME = "callerGroup";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";

    public DaoCallerGroup() {
        super(TABLE_NAME, new String[] {
                COLUMN_ID,
                COLUMN_NAME,
        });
    }

    /**
     * Each caller is upserted by its own msisdn, with whatever group id its Caller object already
     * carries; this method does not set it. A null callers list writes only the group row.
     */
    public void insertOrUpdate(SQLiteDatabase db, CallerGroup callerGroup) {
        final ArrayList<Caller> callers = callerGroup.getCallers();
        if (callers != null) {
            final DaoCaller daoCaller = new DaoCaller();
            for (Caller caller : callers) {
                daoCaller.insertOrUpdate(db, caller);
            }
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, callerGroup.getId());
        contentValues.put(COLUMN_NAME, callerGroup.getName());
        super.insertOrUpdate(db, contentValues, COLUMN_ID, callerGroup.getId());
    }

    /**
     * Takes only the first row for the id and closes the cursor before the callers are loaded;
     * returns null when no group has this id.
     */
    public CallerGroup selectCallerGroup(SQLiteDatabase db, String id) {
        CallerGroup callerGroup = null;
        final Cursor c = select(db, COLUMN_ID, id, COLUMN_NAME);
        if (c.moveToFirst() && c.getCount() > 0) {
            callerGroup = new CallerGroup();
            callerGroup.setId(c.getString(0));
            callerGroup.setName(c.getString(1));
            c.moveToNext();
        }
        c.close();
        if (callerGroup != null) {
            final DaoCaller daoCaller = new DaoCaller();
            callerGroup.setCallers(daoCaller.selectCallersFromGroup(db, callerGroup.getId()));
        }
        return callerGroup;
    }

    /**
     * Callers are removed first, so no caller row is left pointing at the removed group id.
     */
    public void removeCallerGroup(SQLiteDatabase db, String id) {
        final DaoCaller daoCaller = new DaoCaller();
        daoCaller.removeCallersFromCallerGroup(db, id);
        remove(db, COLUMN_ID, id);
    }

    @Override
    protected String getCreateSql() {
        return "create table " + TABLE_NAME + "(" +
                COLUMN_ID + " text primary key, " +
                COLUMN_NAME + " text" +
                ")";
    }

}
