/*
 * Reads and writes the auto_profile_tunes table through the shared AutoDetectDatabaseManager
 * helper, with one row per tag. insertOrUpdateAutoDetect fills rows from a parsed JSON config map
 * with a tag, song id and interval for each. The update methods set the is_enabled, set_tune and
 * notification_rcv flags, init_time and reference_id, and the getters read them back by tag, by
 * song id or by flag. Booleans are stored as 1/0, and most lookups that can match several rows
 * keep the value of the last row read. Only resetDataBase touches INVALID_MEETINGS, which it
 * empties along with the tune table.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dordatix.autoprofile.autodetectprofilerepository.utils.Logger;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class AutoProfileTuneDBUtils implements IAutoProfileTuneDBUtils {

    private static final Logger sLogger = Logger.getLogger(AutoProfileTuneDBUtils.class);

    /**
     * Process-wide instance handed out by getInstance, created on the first call and reused after
     * that.
     */
    public static AutoProfileTuneDBUtils dataSource = null;

    /**
     * Static, so every instance shares one helper. It comes from
     * AutoDetectDatabaseManager.getInstance, so a later constructor call assigns the same object
     * again.
     */
    private static AutoDetectDatabaseManager autoDetectDatabaseManager;

    public Context mContext;

    public AutoProfileTuneDBUtils(Context context) {
        autoDetectDatabaseManager = AutoDetectDatabaseManager.getInstance(context);
        mContext = context;
    }

    public static AutoProfileTuneDBUtils getInstance(Context context) {
        if (dataSource == null) {
            dataSource = new AutoProfileTuneDBUtils(context);
        }
        return dataSource;
    }

    /**
     * Returns the interval as a whole-minute string. For a tag equal to "silent" in any letter
     * case it is "1", and the config is not read. Otherwise interval_minutes is parsed as a double
     * and truncated, so 15.0 gives "15" and 2.9 gives "2". A missing key becomes the string
     * "null", on which Double.parseDouble throws NumberFormatException.
     */
    private String getInterval(Object object, String namespace) {
        String interval = "1";
        if (namespace.equalsIgnoreCase("silent"))
            return interval;
        LinkedTreeMap configJson = (LinkedTreeMap) object;
        interval = String.valueOf((int) Double.parseDouble(String.valueOf(configJson.get("interval_minutes"))));
        return interval;
    }

    /**
     * Truncates trackid the same way getInterval truncates the interval, so 42.0 becomes "42". The
     * value must be a LinkedTreeMap, or the cast throws ClassCastException.
     */
    private String getProfileId(Object object) {
        LinkedTreeMap configJson = (LinkedTreeMap) object;
        return String.valueOf((int) Double.parseDouble(String.valueOf(configJson.get("trackid"))));
    }

    /**
     * Returns the tag of the last row whose set_tune is 1, or null when no row is set.
     */
    @Override
    public String AnyTuneIsSet() {

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE
                + " = " + 1, null);

        String returnString = null;

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    returnString = cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG));
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        return returnString;
    }

    /**
     * Closes the shared helper for everyone using it. A later getReadableDatabase or
     * getWritableDatabase call opens the database again.
     */
    public void close() {
        autoDetectDatabaseManager.close();
    }

    /**
     * Returns the tags of all rows with set_tune = 1 in cursor order. When there are none it
     * returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<String> getAnyTuneIsSet() {

        SQLiteDatabase database = getReadableDatabase();
        List<String> songIds = new ArrayList<>();

        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE
                + " = " + 1, null);

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }

            // The cursor starts before the first row, so moveToNext alone visits every row.
            while (cursor.moveToNext()) {
                songIds.add(cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG)));
            }
            cursor.close();
            return songIds;
        }
        return null;
    }

    /**
     * Looks up rows by tag and returns reference_id from the last match. The result is null when
     * no row matches or the column is null.
     */
    @Override
    public String getAutoProfileTuneReferenceId(String tag) {

        String referenceId = null;

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, null, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG + " = ?", new String[]{tag}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                referenceId = cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID));
            }
        }
        if (cursor != null)
            cursor.close();

        sLogger.e(" auto tune " + referenceId);

        return referenceId;
    }

    @Override
    public boolean getAutoTuneIsEnabled(String tag) {

        boolean isEnabled = false;

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        if (tag != null)
            cursor = database.query(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, null, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG + " = ?", new String[]{tag}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // the last matching row decides the result
            while (cursor.moveToNext()) {
                isEnabled = cursor.getInt(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_IS_ENABLED)) == 1;
            }
        }
        if (cursor != null)
            cursor.close();

        sLogger.e(" auto tune " + isEnabled);

        return isEnabled;
    }

    /**
     * Returns the interval stored for the tag, or 0 when no row matches. The column holds text
     * such as "15", which SQLite converts to the number 15 for getLong.
     */
    @Override
    public long getConfigInterval(String tag) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{tag});

        long interval = 0;

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return interval;
            }

            if (cursor.moveToFirst()) {
                do {
                    interval = cursor.getLong(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_INTERVAL));

                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return interval;
    }

    /**
     * Returns the tags of rows flagged notification_rcv = 1, or null when there are none.
     */
    @Override
    public List<String> getNotificationIsRcv() {
        SQLiteDatabase database = getReadableDatabase();
        List<String> songIds = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_NOTIFICATION_RCV
                + " = " + 1, null);

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }

            while (cursor.moveToNext()) {
                songIds.add(cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG)));
            }
            cursor.close();
            return songIds;
        }
        return null;
    }

    /**
     * Returns init_time of the first row with this tag, or -1 when no row matches.
     */
    @Override
    public long getNotificationTime(String tag) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{tag});

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return -1;
            }

            cursor.moveToFirst();
            long initTime = cursor.getLong(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_INIT_TIME));
            cursor.close();
            return initTime;
        } else
            return -1;
    }

    /**
     * Delegates to the shared helper. SQLiteOpenHelper keeps the opened database, so repeated
     * calls reuse it.
     */
    public SQLiteDatabase getReadableDatabase() throws SQLException {
        return autoDetectDatabaseManager.getReadableDatabase();
    }

    /**
     * Returns song_id of the last row with the given tag, or null if no row has that tag.
     */
    @Override
    public String getSongId(String tag) {

        String songId = null;

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{tag});

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return songId;
            }

            while (cursor.moveToNext()) {
                songId = cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SONG_ID));
            }

            cursor.close();
        }

        return songId;
    }

    /**
     * Runs the same query as getAnyTuneIsSet and also returns null when no row is set.
     */
    @Override
    public List<String> getTuneIsSet() {
        SQLiteDatabase database = getReadableDatabase();
        List<String> songIds = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE
                + " = " + 1, null);

        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }

            while (cursor.moveToNext()) {
                songIds.add(cursor.getString(cursor.getColumnIndex(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG)));
            }
            cursor.close();
            return songIds;
        }
        return null;
    }

    public SQLiteDatabase getWritableDatabase() throws SQLException {
        return autoDetectDatabaseManager.getWritableDatabase();
    }

    /**
     * Upserts one row per top-level key of the config map: the key is the tag, and its value map
     * supplies trackid and interval_minutes. A row with that tag is updated in place and keeps its
     * flags, init_time and reference_id. Only when no row matched is a new one inserted, with
     * flags defaulting to 0. For example, {"meeting": {"trackid": 7.0, "interval_minutes": 15.0},
     * "silent": {"trackid": 3.0}} gives meeting song "7" interval "15" and silent song "3"
     * interval "1". Keys must be Strings. The result is true whatever each write did.
     */
    @Override
    public boolean insertOrUpdateAutoDetect(LinkedTreeMap configJson) {
        SQLiteDatabase database = getWritableDatabase();
        for (Object namespace : configJson.keySet()) {
            String profileId = this.getProfileId(configJson.get(namespace));
            String interval = this.getInterval(configJson.get(namespace), ((String) namespace));

            ContentValues cv = new ContentValues();
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG, (String) namespace);
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SONG_ID, profileId);
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_INTERVAL, interval);

            if (database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, cv, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                    + " = ?", new String[]{(String) namespace}) > 0) {
                sLogger.e("updated" + namespace + " " + configJson.get(namespace));
            } else if ((int) database.insert(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, null, cv) > 0) {
                sLogger.e("insert success - " + namespace + " " + configJson.get(namespace));
            } else {
                sLogger.e("insert not success" + namespace + " " + configJson.get(namespace));
            }
        }
        return true;
    }

    /**
     * True when at least one row carries this song_id.
     */
    @Override
    public boolean isSongId(String songId) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES
                + " where " + AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SONG_ID
                + " = ?", new String[]{songId});
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return found;
    }

    /**
     * Deletes every row of both tables but keeps the tables themselves. Any exception is printed
     * and not rethrown, so the caller gets no sign of failure.
     */
    @Override
    public void resetDataBase() {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, null, null);
            database.delete(AutoDetectDatabaseManager.TABLE_INVALID_MEETINGS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_enabled on every row. Returns false only when no row changed, as with an empty
     * table.
     */
    @Override
    public boolean updateAllStatusEnabled(boolean isEnabled) {
        SQLiteDatabase database = getReadableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_IS_ENABLED, isEnabled);

        if (database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, contentValues, null, null) > 0) {
            sLogger.e("Updated");
            return true;
        }

        return false;
    }

    /**
     * Leaves at most one song marked as the current tune. First set_tune and reference_id are
     * cleared on every row. Then, if songId is not null, rows whose song_id equals it get set_tune
     * = isSet and the given reference, or null. The clearing must come first, or an earlier
     * selection would stay set beside the new one. The match is on song_id, so several tags
     * sharing that song are all marked. With a null songId the call only clears.
     */
    @Override
    public void updateAutoProfileTuneRefId(String songId, boolean isSet, String reference) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues setFalse = new ContentValues();
        setFalse.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE, 0);
        setFalse.putNull(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID);

        int set = database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, setFalse, null, null);
        sLogger.e("set all" + set);

        if (songId != null) {
            ContentValues cv = new ContentValues();
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE, isSet);

            if (reference != null) {
                cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID, reference);
                sLogger.e("update refid - " + reference);
            } else {
                cv.putNull(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_REFERENCE_ID);
                sLogger.e("update refid - null");
            }

            int check = database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, cv, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SONG_ID
                    + " = ?", new String[]{songId});
            sLogger.e(" update " + check);
        }
    }

    /**
     * Writes notification_rcv on the row whose tag equals the songId argument. An initTime of 0
     * leaves init_time unchanged, and any other value replaces it.
     */
    @Override
    public void updateNotificationStatus(long initTime, String songId, boolean status) {

        SQLiteDatabase database = getWritableDatabase();

        ContentValues cv = new ContentValues();

        if (initTime != 0)
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_INIT_TIME, initTime);

        cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_NOTIFICATION_RCV, status);

        int check = database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, cv, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{songId});
        sLogger.e(" check " + check);
    }

    /**
     * Performs the same write as updateNotificationStatus.
     */
    @Override
    public void updateNotificationTime(long initTime, String songId, boolean status) {

        SQLiteDatabase database = getWritableDatabase();

        ContentValues cv = new ContentValues();

        if (initTime != 0)
            cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_INIT_TIME, initTime);

        cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_NOTIFICATION_RCV, status);

        int check = database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, cv, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{songId});
        sLogger.e(" check " + check);
    }

    /**
     * Sets set_tune on rows whose tag equals the songId argument. Unlike
     * updateAutoProfileTuneRefId, it leaves other rows as they are.
     */
    @Override
    public void updateSetStatus(String songId, boolean status) {

        SQLiteDatabase database = getWritableDatabase();

        ContentValues cv = new ContentValues();


        cv.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_SET_TUNE, status);

        int check = database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, cv, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{songId});
        sLogger.e(" check " + check);
    }

    /**
     * Sets is_enabled for one tag. Returns true only when a row with that tag exists and was
     * updated.
     */
    @Override
    public boolean updateStatusForAutoProfile(String tag, boolean isEnabled) {
        SQLiteDatabase database = getReadableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_IS_ENABLED, isEnabled);

        if (database.update(AutoDetectDatabaseManager.TABLE_AUTO_PROFILE_TUNES, contentValues, AutoDetectDatabaseManager.AUTO_PROFILE_TUNES_COLUMN_TAG
                + " = ?", new String[]{tag}) > 0) {
            sLogger.e("Updated");
            return true;
        }

        return false;
    }
}
