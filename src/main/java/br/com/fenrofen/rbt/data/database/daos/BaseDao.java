/*
 * Holds the SQL plumbing shared by the DAO classes. A subclass passes its table name and the
 * ordered list of columns it reads, and supplies its create statement. Reads go through select,
 * whose cursor columns follow that list, so subclasses read results by index in the same order.
 * Write filters embed values as quoted literals run through escape, and insertOrUpdate checks for
 * an existing row before it chooses between update and insert.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

    protected String tableName;
    /**
     * This order fixes the cursor index of each column returned by select, e.g. fields[2] is read
     * with c.getString(2).
     */
    protected String[] fields;

    public BaseDao(String tableName, String[] fields) {
        this.tableName = tableName;
        this.fields = fields;
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(getCreateSql());
    }

    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + tableName);
    }

    /**
     * True when the query returns at least one row; the row contents are not read.
     */
    protected static boolean exists(SQLiteDatabase db, String sql) {
        boolean result = false;
        if (getCount(db, sql) > 0) {
            result = true;
        }
        return result;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Upserts by one key column: with column id and idValue x it runs SELECT id FROM tableName
     * WHERE id = 'x', then updates every matching row or inserts a new one. The check and the
     * write are separate statements, so they are atomic only inside a caller's transaction.
     */
    public void insertOrUpdate(SQLiteDatabase db, ContentValues contentValues, String tableName, String column, String idValue) {
        final String where = column + " = '" + escape(idValue) + "'";
        if (exists(db, "SELECT " + column + " FROM " + tableName + " WHERE " + where)) {
            db.update(tableName, contentValues, where, null);
        } else {
            db.insert(tableName, null, contentValues);
        }
    }

    public void insertOrUpdate(SQLiteDatabase db, ContentValues contentValues, String column, String idValue) {
        insertOrUpdate(db, contentValues, tableName, column, idValue);
    }

    /**
     * Inserts a link row only when no row already has both values; an existing pair is left as it
     * is and is never updated.
     */
    public void insertRelationship(SQLiteDatabase db, ContentValues contentValues, String columnCheckName1, String columnCheckValue1, String columnCheckName2, String columnCheckValue2) {
        final String where = columnCheckName1 + " = '" + escape(columnCheckValue1) + "' AND " + columnCheckName2 + " = '" + escape(columnCheckValue2) + "'";
        if (!exists(db, "SELECT " + columnCheckName1 + " FROM " + tableName + " WHERE " + where)) {
            db.insert(tableName, null, contentValues);
        }
    }

    /**
     * Counts the rows the cursor reports for the query, then closes the cursor.
     */
    protected static int getCount(SQLiteDatabase db, String sql) {
        final Cursor c = db.rawQuery(sql, null);
        final int result = c.getCount();
        c.close();
        return result;
    }

    /**
     * Builds the query over fields in order, e.g. fields {id,name}, column id, filter x and
     * orderColumn name give SELECT id,name FROM t WHERE id='x' ORDER BY name ASC. A null filter
     * drops the WHERE clause, so column may then be null. The caller owns the returned cursor and
     * must close it.
     */
    public Cursor select(SQLiteDatabase db, String column, String filter, String orderColumn) {
        String sql = "SELECT ";

        for (int index = 0; index < fields.length; index++)
            if (index == 0)
                sql += fields[index];
            else
                sql += "," + fields[index];

        sql += " FROM " + tableName;
        if (filter != null)
            sql += " WHERE " + column + "=\'" + escape(filter) + "\'";

        sql += " ORDER BY " + orderColumn + " ASC";
        final Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * Returns the first column of the first row as an int, or -1 when the query yields no row.
     */
    protected static int getId(SQLiteDatabase db, String sql) {
        int result = -1;
        final Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst() && c.getCount() > 0) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * Reads SQLite's last_insert_rowid() for this connection as a string, so it has to run after
     * the insert whose id is wanted; returns null when no row comes back.
     */
    public String getLastId(SQLiteDatabase db) {
        String result = null;
        final Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
        if (c.moveToFirst() && c.getCount() > 0) {
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    protected abstract String getCreateSql();

    /**
     * Pairs columns[i] with values[i] in a filter joined by AND, so columns must not be empty and
     * values needs at least as many entries; {a,b} with {1,2} deletes WHERE a='1' AND b='2'.
     */
    public void remove(SQLiteDatabase db, String[] columns, String[] values) {
        String where = "";

        for (int index = 0; index < columns.length; ++index) {
            if (index != 0)
                where += " AND ";

            where += columns[index] + "='" + escape(values[index]) + "'";
        }

        db.execSQL("DELETE FROM " + tableName + " WHERE " + where);
    }

    public void remove(SQLiteDatabase db, String columnId, String value) {
        remove(db, new String[] {columnId}, new String[] {value});
    }

    /**
     * Deletes every row but keeps the table, while deleteTable drops it.
     */
    public void truncate(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + tableName);
    }
}
