/*
 * Opens the app's SQLite database file and builds its schema through the DAO classes. On a fresh
 * install onCreate asks each DAO to create its table. On a version bump onUpgrade adds the tables
 * and columns that later schema versions introduced. Each upgrade step is wrapped so that a table
 * or column that is already there is logged and skipped.
 */
package br.com.fenrofen.rbt.data.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.fenrofen.rbt.data.database.daos.DaoCaller;
import br.com.fenrofen.rbt.data.database.daos.DaoCallerGroup;
import br.com.fenrofen.rbt.data.database.daos.DaoDownload;
import br.com.fenrofen.rbt.data.database.daos.DaoRingtoneBox;
import br.com.fenrofen.rbt.data.database.daos.DaoRingtoneBoxTone;
import br.com.fenrofen.rbt.data.database.daos.DaoTone;
import br.com.fenrofen.rbt.data.database.daos.DaoToneBox;
import br.com.fenrofen.rbt.data.database.daos.DaoToneBoxTone;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose database file
     * holds a lower version.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "rbt.db";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet; each DAO issues its own create table
     * statement, eight tables in all.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        new DaoTone().create(db);
        new DaoToneBox().create(db);
        new DaoToneBoxTone().create(db);
        new DaoRingtoneBox().create(db);
        new DaoRingtoneBoxTone().create(db);
        new DaoCallerGroup().create(db);
        new DaoCaller().create(db);
        new DaoDownload().create(db);
    }

    /**
     * SQLiteOpenHelper passes DATABASE_VERSION as newVersion, so with the value 6 this block runs
     * on every upgrade whatever oldVersion is. The DAO create statements have no IF NOT EXISTS and
     * throw when the table is already present, which each catch absorbs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > 2) {
            try {
                new DaoDownload().create(db);
            } catch (SQLiteException ex) {
                Log.d("SQLiteException", "onUpgrade: Database already exists.");
            }
            // Each statement has its own try, so one that throws does not skip the others.
            try {
                new DaoRingtoneBox().create(db);
            } catch (SQLiteException ex) {
                Log.d("SQLiteException", "onUpgrade: Database already exists.");
            }
            try {
                new DaoRingtoneBoxTone().create(db);
            } catch (SQLiteException ex) {
                Log.d("SQLiteException", "onUpgrade: Database already exists.");
            }
            try {
                // Adds the caller type column that DaoCaller's create statement already includes
                // for fresh installs; on a database that has it the statement fails with a
                // duplicate column error, which is logged.
                db.execSQL("alter table " + DaoCaller.TABLE_NAME + " ADD COLUMN " + DaoCaller.COLUMN_CALLER_TYPE + " text");
            } catch (SQLiteException ex) {
                Log.d("SQLiteException", "onUpgrade: Database already exists.");
            }
            // The three columns go in order, each in its own try, so a column that already exists
            // does not stop the ones after it in this block.
            try {
                // These catch android.database.SQLException, the parent of SQLiteException, so any
                // SQL failure in these steps is logged rather than ending the upgrade.
                db.execSQL("alter table tone ADD COLUMN idPhonogram text");
            } catch (SQLException ex) {
                Log.d("SQLiteException", "onUpgrade: Columns already exists.");
            }
            try {
                db.execSQL("alter table tone ADD COLUMN albumImage text");
            } catch (SQLException ex) {
                Log.d("SQLiteException", "onUpgrade: Columns already exists.");
            }
            try {

                db.execSQL("alter table tone ADD COLUMN pathTrueTone text");
            } catch (SQLException ex) {
                Log.d("SQLiteException", "onUpgrade: Columns already exists.");
            }
        }
    }
}
