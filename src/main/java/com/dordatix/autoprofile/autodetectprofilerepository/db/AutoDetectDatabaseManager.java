/*
 * Defines the SQLite schema for the auto-detect store and opens it through SQLiteOpenHelper. One
 * table keeps a row per profile tag with its song id, interval, times, reference id and 0/1 flags,
 * and the other keeps event ids. getInstance hands out one shared helper, and the helper runs
 * onCreate the first time the database file is opened, creating both tables.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class AutoDetectDatabaseManager extends SQLiteOpenHelper {

    public final static String AUTO_PROFILE_TUNES_COLUMN_ID = "_id";

    public final static String AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID = "reference_id";

    /**
     * Shares the "_id" name with the tune table's key column, since both tables use an
     * autoincrement integer key.
     */
    public final static String INVALID_MEETINGS_ID = "_id";

    public final static String INVALID_MEETINGS_EVENT_ID = "event_id";

    public final static String AUTO_PROFILE_TUNES_COLUMN_INIT_TIME = "init_time";

    public final static String AUTO_PROFILE_TUNES_COLUMN_NEXT_TIME = "next_time";

    public final static String AUTO_PROFILE_TUNES_COLUMN_NOTIFICATION_RCV = "notification_rcv";

    public final static String AUTO_PROFILE_TUNES_COLUMN_SET_TUNE = "set_tune";

    public final static String AUTO_PROFILE_TUNES_COLUMN_TAG = "tag";

    public final static String AUTO_PROFILE_TUNES_COLUMN_SONG_ID = "song_id";

    public final static String AUTO_PROFILE_TUNES_COLUMN_INTERVAL = "interval";

    public final static String AUTO_PROFILE_TUNES_COLUMN_IS_ENABLED = "is_enabled";

    public final static String TABLE_INVALID_MEETINGS = "INVALID_MEETINGS";

    public final static String TABLE_AUTO_PROFILE_TUNES = "auto_profile_tunes";

    /**
     * The flags is_enabled, notification_rcv and set_tune default to 0 and are read back as 1 for
     * true. interval is kept as text, and init_time, next_time and reference_id may be null.
     */
    private static final String CREATE_AUTO_PROFILE_TUNES = "create table IF NOT EXISTS " + TABLE_AUTO_PROFILE_TUNES + "("
            + AUTO_PROFILE_TUNES_COLUMN_ID + " integer primary key autoincrement, "
            + AUTO_PROFILE_TUNES_COLUMN_TAG + " text not null, "
            + AUTO_PROFILE_TUNES_COLUMN_SONG_ID + " text not null, "
            + AUTO_PROFILE_TUNES_COLUMN_INTERVAL + " text not null, "
            + AUTO_PROFILE_TUNES_COLUMN_IS_ENABLED + " bit not null default 0, "
            + AUTO_PROFILE_TUNES_COLUMN_INIT_TIME + " integer, "
            + AUTO_PROFILE_TUNES_COLUMN_NEXT_TIME + " integer, "
            + AUTO_PROFILE_TUNES_COLUMN_NOTIFICATION_RCV + " bit not null default 0, "
            + AUTO_PROFILE_TUNES_COLUMN_SET_TUNE + " bit not null default 0, "
            + AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID + " text " + ")";

    /**
     * Inserting an event_id that is already present replaces the earlier row instead of failing,
     * so each event id appears at most once.
     */
    private static final String CREATE_TABLE_INVALID_MEETINGS = "create table IF NOT EXISTS " + TABLE_INVALID_MEETINGS
            + "(" + INVALID_MEETINGS_ID + " integer primary key autoincrement, "
            + INVALID_MEETINGS_EVENT_ID + " string not null unique ON CONFLICT REPLACE)";

    private static final String DATABASE_NAME = "auto_detect.db";

    private static final int DATABASE_VERSION = 1;

    private static final Logger sLogger = Logger.getLogger(AutoDetectDatabaseManager.class.getName());

    private static AutoDetectDatabaseManager sInstance;

    private Context mContext;

    public AutoDetectDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Creates one helper lazily and returns it on every later call, keeping the context given on
     * the first call.
     */
    public static AutoDetectDatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AutoDetectDatabaseManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_AUTO_PROFILE_TUNES);
        database.execSQL(CREATE_TABLE_INVALID_MEETINGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Both create statements use IF NOT EXISTS, so a version bump keeps existing tables and
        // rows and only adds a missing table. Columns of an existing table are not altered.
        onCreate(database);

    }

}
