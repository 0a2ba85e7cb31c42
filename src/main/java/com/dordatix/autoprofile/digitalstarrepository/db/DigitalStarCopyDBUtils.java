/*
 * Keeps a table of daytime slots, each holding two times in HHMM form plus per-slot flags for
 * incoming and outgoing calls, and decides whether content is due for a call at a given time. A
 * config map is parsed into slots, invalid ones are dropped, and the rest are synced into the
 * table. The sync marks every row stale, re-marks or inserts each listed slot, then deletes the
 * rows still stale. A call sets its type's flag on the matching slots, and
 * isContentToBeShownForCallType then returns false for them until resetAllCallCounterValue clears
 * the flags.
 */
package com.dordatix.autoprofile.digitalstarrepository.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyConstants;
import com.dordatix.autoprofile.digitalstarrepository.dto.DigitalStarCopyConfigDTO;
import com.dordatix.autoprofile.digitalstarrepository.model.DigitalStarCopyTimeSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * class to operate db related operations.
 */

public class DigitalStarCopyDBUtils implements IDigitalStarCopyDBUtils {

    public static final String TAG = DigitalStarCopyDBUtils.class.getSimpleName();

    private Context context;

    public DigitalStarCopyDBUtils(Context currentContext) {
        this.context = currentContext;
    }

    /**
     * A slot matches only when both its upper and lower values equal the given pair, passed as
     * string arguments.
     */
    private boolean checkIfTimeSlotExists(DigitalStarCopyTimeSlot timeSlot) {
        Cursor cursor;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPPER_TIME
                + " = ? AND " + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_LOWER_TIME
                + " = ?";

        String[] whereArgs = new String[] {""+timeSlot.getUpperSlot(),""+timeSlot.getLowerSlot()};

        cursor = db.query(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, null, whereClause, whereArgs, null,
                null, null);
        boolean isTimeSlotPresent = ((cursor != null) && (cursor.moveToFirst()));
        // Close Cursor
        if (cursor != null) {
            cursor.close();
        }

        return isTimeSlotPresent;
    }

    private ContentValues getContentValueFromDigitalStarCopySlot(
            DigitalStarCopyTimeSlot timeSlot) {
        // New slots start with both call flags at 0 and updated at 1, so they survive the stale
        // sweep of the same sync.
        ContentValues values = new ContentValues();
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPPER_TIME,
                timeSlot.getUpperSlot());
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_LOWER_TIME,
                timeSlot.getLowerSlot());
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT, 0);
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT, 0);
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPDATED, 1);

        return values;
    }


    private boolean insertTimeSlot(DigitalStarCopyTimeSlot timeSlot) {
        long result;
        SQLiteDatabase localDB;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        localDB = dbManager.getWritableDatabase();
        result = localDB.insert(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, null,
                getContentValueFromDigitalStarCopySlot(timeSlot));
        // insert returns the new row id or -1 on failure, so true means a row was written.
        return result > 0;
    }

    /**
     * Both ends must be valid HHMM times and the start may not be later than the end, e.g. 900 to
     * 1730 passes while 1730 to 900 fails, so a slot crossing midnight is rejected.
     */
    private boolean isValidTimeSlot(long startTime, long endTime) {
        return isValidTime(startTime) && isValidTime(endTime) && startTime <= endTime;
    }

    /**
     * First step of the sync: clears updated on every row, and returns false if the table had no
     * rows.
     */
    private boolean resetAllTimeSlotUpdateValue() {
        SQLiteDatabase localDB;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        localDB = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPDATED, 0);

        long result = localDB.update(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, values, null, null);

        return result > 0;
    }

    /**
     * Re-marks every row with the same upper and lower values as kept, so identical rows already
     * in the table all survive the sweep.
     */
    private boolean setTimeSlotUpdated(DigitalStarCopyTimeSlot timeSlot) {
        SQLiteDatabase localDB;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        localDB = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPDATED, 1);


        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPPER_TIME
                + " = ? AND " + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_LOWER_TIME
                + " = ?";

        String[] whereArgs = new String[] {""+timeSlot.getUpperSlot(),""+timeSlot.getLowerSlot()};

        long result = localDB.update(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, values, whereClause, whereArgs);

        return result > 0;
    }

    @Override
    public boolean deleteAllExpiredTimeSlots() {
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        SQLiteDatabase localDB = dbManager.getWritableDatabase();
        // Removes every row whose updated flag is still 0 after a sync; the result is true
        // whatever was deleted.
        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPDATED + " = ?";

        String[] whereArgs = new String[] {"0"};

        localDB.delete(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, whereClause, whereArgs);

        return true;
    }

    @Override
    public void insertUpdateTimeSlot(List<DigitalStarCopyTimeSlot> timeSlotList) {
        // The reset must run first and the delete last: without the reset no existing row would
        // ever be removed, and the delete relies on the loop having re-marked each slot still
        // listed. An empty list therefore leaves the table empty.
        resetAllTimeSlotUpdateValue();
        for (DigitalStarCopyTimeSlot timeSlot : timeSlotList) {
            // A duplicate within the list is inserted once and then only re-marked, since its
            // second pass finds the row just inserted.
            if (checkIfTimeSlotExists(timeSlot)) {
                setTimeSlotUpdated(timeSlot);
            } else {
                insertTimeSlot(timeSlot);
            }
        }
        deleteAllExpiredTimeSlots();
    }

    @Override
    public boolean isContentToBeShownForCallType(Calendar currentTime, String callType) {
        boolean isContentDefaultToBeShown = false;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.getWritableDatabase();

        // Converts the clock to the HHMM form the slots use, e.g. 14:05 gives 14 * 100 + 5 = 1405.
        long checkTime = (currentTime.get(Calendar.HOUR_OF_DAY) * 100) + currentTime.get(Calendar.MINUTE);

        // Define 'where' part of query.
        String whereClause = ""
                + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_LOWER_TIME
                + " >= " + checkTime
                + " AND " + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPPER_TIME +
                " <= " +checkTime
                + " AND ";
        // A row matches when its lower value is at least checkTime and its upper value is at most
        // checkTime, with the chosen call flag still 0. checkTime is a number computed above, so
        // it is concatenated into the SQL without arguments. Any callType other than the incoming
        // constant tests the outgoing flag.
        whereClause = whereClause
                + (callType.contentEquals(DigitalStarCopyConstants.CALL_TYPE_INCOMING) ?
                ""
                + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT
                + " = 0" :
                ""
                        + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT
                        + " = 0");

        Cursor cursor = db.query(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, null, /* The columns to return */
                whereClause, /* The where clause */
                null, /* The values for the where clause */
                null, /* don't group the rows */
                null, /* don't filter by row groups */
                null /* The sort order */
                );

        // One matching row is enough to return true; no matching slot means false.
        if (cursor.moveToFirst()) {
            isContentDefaultToBeShown = true;
        }
        cursor.close();

        return isContentDefaultToBeShown;
    }

    public boolean isValidTime(long time) {
        boolean isValid = true;

        // Accepts HHMM values from 0 to 2359 with minutes 0 to 59, e.g. 1260 fails because 60 >
        // 59, and 2400 fails the 2359 bound.
        if (time < 0 || time > 2359 || (time % 100) > 59 || (time / 100) > 23) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public boolean resetAllCallCounterValue() {
        SQLiteDatabase localDB;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        localDB = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Clears both call flags on every slot so content is due again in all of them; false means
        // the table had no rows.
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT, 0);
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT, 0);

        long result = localDB.update(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, values, null, null);

        return result > 0;
    }

    @Override
    public boolean updateCallCountForTimeSlot(Calendar currentTime, String callType) {
        SQLiteDatabase localDB;
        DigitalStarDatabaseManager dbManager = DigitalStarDatabaseManager.getInstance(context);
        localDB = dbManager.getWritableDatabase();

        long checkTime = (currentTime.get(Calendar.HOUR_OF_DAY) * 100) + currentTime.get(Calendar.MINUTE);

        ContentValues values = new ContentValues();
        // The flag is set to 1 rather than incremented, so repeated calls within a slot leave it
        // at 1.
        if (callType.contentEquals(DigitalStarCopyConstants.CALL_TYPE_INCOMING)) {
            values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_INCOMING_CALL_COUNT, 1);
        } else {
            values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_OUTGOING_CALL_COUNT, 1);
        }

        // Uses the same time condition as isContentToBeShownForCallType, so the slots flagged here
        // are the ones that query checks.
        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_LOWER_TIME
                + " >= ?"
                + " AND " + DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SLOT_UPPER_TIME +
                " <= ?";
        String[] whereArgs = new String[] {
                "" + checkTime, "" + checkTime
        };

        localDB.update(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_SLOT, values, whereClause, whereArgs);

        // Returns true whether or not any slot matched.
        return true;
    }


    @Override
    @SuppressWarnings("unchecked")
    public void insertUpdateTimeSlot(DigitalStarCopyConfigDTO config) {
        List<DigitalStarCopyTimeSlot> timeSlotList = new ArrayList<>();

        if (config != null) {
            // The casts assume each entry maps to a nested map of fields; they run outside the try
            // below, so a different shape throws to the caller.
            Map<String, Object> timeSlots = (Map<String, Object>) config.getTimeSlots();

            for (String key : timeSlots.keySet()) {
                long startTime;
                long endTime;

                Map<String, Object> individualTimeSlot = (Map<String, Object>) timeSlots
                        .get(key);

                try {
                    // 99999 is a sentinel above 2359, so any slot left with it fails
                    // isValidTimeSlot and is skipped.
                    startTime = 99999;
                    endTime =99999;
                    double startTimeDouble;
                    double endTimeDouble;
                    // Values are read as doubles, e.g. 930.0 becomes 930; a missing key or a
                    // non-Double value throws and lands in the catch, which also sets the
                    // sentinel.
                    startTimeDouble = (double) individualTimeSlot.get("starttime");
                    endTimeDouble = (double) individualTimeSlot.get("endtime");
                    // If either end is 99999 or more, both keep the sentinel, so one oversized end
                    // discards the whole slot.
                    if(startTimeDouble < 99999 && endTimeDouble < 99999) {
                        startTime = (long)startTimeDouble;
                        endTime = (long)endTimeDouble;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "insertUpdateTimeSlot: number formate exception or value not present");
                    startTime = 99999;
                    endTime = 99999;
                }

                if (isValidTimeSlot(startTime, endTime)) {
                    timeSlotList.add(new DigitalStarCopyTimeSlot(startTime, endTime));
                }
            }

            // Syncs even when no slot was valid, which empties the table; a null config leaves the
            // table untouched.
            insertUpdateTimeSlot(timeSlotList);
        }
    }
}
