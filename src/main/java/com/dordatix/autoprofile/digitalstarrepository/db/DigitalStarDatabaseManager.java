/*
 * Opens the single SQLite file holding the slot table and the contacts table, and defines the
 * table and column names that the two utility classes use. getInstance keeps one helper, created
 * from the first context passed, and the utilities get their readable or writable handles through
 * it. Both tables are created together when the file is first made.
 */
package com.dordatix.autoprofile.digitalstarrepository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

/**
 * Database to save all time slots and contact info to lockscreen manage which content to be shown.
 */

public class DigitalStarDatabaseManager extends SQLiteOpenHelper {
    private static DigitalStarDatabaseManager sInstance;
    private Context mContext;

    /*
     * Table names.
     */
    public static final String TABLE_DIGITAL_STAR_COPY_SLOT = "DIGITAL_STAR_COPY_TIME_SLOT";

    public static final String TABLE_DIGITAL_STAR_COPY_CONTACTS = "DIGITAL_STAR_COPY_CALL_CONTACTS";

    /**
     * Constants for incoming/outgoing table
     */
    public static final String DIGITAL_STAR_COPY_ID = "_id";

    public static final String DIGITAL_STAR_COPY_PHONE_NUMBER = "contact_number";

    public static final String DIGITAL_STAR_COPY_DATE_TIME = "time";

    /**
     * Defaults to 0 in the schema; the contacts utilities write 1 on insert and count a row as
     * shown only when it holds 1.
     */
    public static final String DIGITAL_STAR_COPY_SHOWN = "_shown";

    /*
    * Constants for Time slot table
    */
    public static final String DIGITAL_STAR_COPY_SLOT_ID = "_id";

    /**
     * Holds a time as an integer in HHMM form, e.g. 1405; the slot utilities compare it
     * numerically against the current time.
     */
    public static final String DIGITAL_STAR_COPY_SLOT_UPPER_TIME = "slot_upper_time";

    public static final String DIGITAL_STAR_COPY_SLOT_LOWER_TIME = "slot_lower_time";

    public static final String DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT = "out_call_count";

    public static final String DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT = "in_call_count";

    public static final String DIGITAL_STAR_COPY_SLOT_CALL_DATE = "call_date";

    /**
     * Sync marker: 1 for slots kept by the latest config sync, 0 for rows awaiting deletion.
     */
    public static final String DIGITAL_STAR_COPY_SLOT_UPDATED = "updated";

    /*
     * Log object
     */
    private static final Logger sLogger = Logger.getLogger(DigitalStarDatabaseManager.class.
            getName());

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is raised.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "digital_star" + ".db";

    /** All strings for creating tables. */
    private static final String CREATE_TABLE_DIGITAL_STAR_COPY_SLOT =
            "create table IF NOT EXISTS "
                    + TABLE_DIGITAL_STAR_COPY_SLOT
                    + "("
                    + DIGITAL_STAR_COPY_SLOT_ID + " integer primary key autoincrement, "
                    + DIGITAL_STAR_COPY_SLOT_UPPER_TIME + " integer not null, "
                    + DIGITAL_STAR_COPY_SLOT_LOWER_TIME + " integer not null, "
                    + DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT + " integer not null, "
                    + DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT + " integer not null, "
                    + DIGITAL_STAR_COPY_SLOT_CALL_DATE + " string, "
                    + DIGITAL_STAR_COPY_SLOT_UPDATED + " integer not null default 0"
                    + ")";

    private static final String CREATE_TABLE_DIGITAL_STAR_COPY_CONTACTS =
            "create table IF NOT EXISTS "
                    + TABLE_DIGITAL_STAR_COPY_CONTACTS
                    + "("
                    + DIGITAL_STAR_COPY_ID + " integer primary key autoincrement, "
                    + DIGITAL_STAR_COPY_PHONE_NUMBER + " text not null, "
                    + DIGITAL_STAR_COPY_DATE_TIME + " text, "
                    + DIGITAL_STAR_COPY_SHOWN + " integer not null default 0"
                    + ")";

    public DigitalStarDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * @param context
     *        application context.
     * @return DigitalStarDatabaseManager instance of the database manager
     */
    public static DigitalStarDatabaseManager getInstance(Context context) {
        // Later calls ignore their context argument and return the helper built from the first
        // one.
        if (sInstance == null) {
            sInstance = new DigitalStarDatabaseManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS in both statements lets onUpgrade call this method again without failing
        // on tables already present.
        db.execSQL(CREATE_TABLE_DIGITAL_STAR_COPY_SLOT);
        db.execSQL(CREATE_TABLE_DIGITAL_STAR_COPY_CONTACTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only creates tables that are absent, so existing tables keep their columns and rows
        // across a version change.
        onCreate(db);
    }
}
