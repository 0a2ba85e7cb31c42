/*
 * Records, per phone number, when content was last shown for that contact, and answers whether it
 * should be shown again. Lookups cut numbers longer than ten characters down to their last ten
 * before comparing, while insert and update use the number as given. insertContact either
 * refreshes the stored time of an existing row or inserts a new row flagged as shown.
 * isContentToBeShownForContact then says no only when a row exists whose time is today and whose
 * flag is set. Every database handle comes from the shared DigitalStarDatabaseManager, and the
 * last one obtained is kept in db for closeDB.
 */
package com.dordatix.autoprofile.digitalstarrepository.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.dordatix.autoprofile.digitalstarrepository.model.DigitalStarCopyContactDBDTO;
import com.dordatix.autoprofile.digitalstarrepository.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DigitalStarCopyContactsDBUtils implements IDigitalStarCopyDBUtils.IDigitalStarToCopyContactsDBUtils {

    public static final String TAG = DigitalStarCopyContactsDBUtils.class.getSimpleName();

    private static final Logger sLogger = Logger
            .getLogger(DigitalStarCopyContactsDBUtils.class);

    private Context mContext;

    /**
     * Holds whichever handle the most recent query or write obtained; most methods reassign it
     * before use, and closeDB closes only this one.
     */
    SQLiteDatabase db;

    /**
     * Static, so each constructor call reassigns it, but getInstance hands back the same helper
     * once one exists, so all instances share it.
     */
    private static DigitalStarDatabaseManager dbManager;

    public DigitalStarCopyContactsDBUtils(final Context context) {
        mContext = context;
        dbManager = DigitalStarDatabaseManager.getInstance(context);
    }

    /**
     * @param number
     *        - phone number
     * @return boolean - true if date is today and _isShown status is also true for those dates, else false
     */
    private boolean checkDateForExistingContact(String number) {
        Cursor cursor = null;
        String storedDate = null;
        boolean _isShown = false;
        Log.d("digitalstar","checkDate:number before trim:" + number);

        db = getReadableDatabase();
        // Numbers longer than ten characters keep only their last ten, e.g. "+441234567890" (13
        // characters) becomes "1234567890", so prefixed and bare forms match the same row.
        if(number.length() > 10) {
            number = getLastDigits(number);
        }
        Log.d("digitalstar"," checkDate:number after trim:" + number);
        String[] whereArgs = new String[] {
                number
        };
        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER + " = ?";

        cursor = db.query(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS, null, whereClause, whereArgs, null,
                null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            // If several rows match, each pass overwrites the values, so the last row returned
            // decides the result; with no rows storedDate stays null and the method returns false.
            while (cursor.moveToNext()) {
                //fetch date and _isShown value
                storedDate = cursor.getString(cursor
                                .getColumnIndex(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_DATE_TIME));
                // The shown column counts as true only when it holds exactly 1.
                _isShown = cursor.getInt(cursor
                        .getColumnIndex(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SHOWN))==1?true:false;
                Log.d("digitalstar","stored date:" + storedDate+" _isShowed :" + _isShown);
            }
        }

        boolean _toBeShown = false;
        try {
        // A stored time that fails to parse converts to 0, the epoch instant, which isToday does
        // not match on a current clock, so the contact is treated as not shown today.
        if (storedDate != null && storedDate.trim() != null && !storedDate.trim().isEmpty()) {
            // True only if the stored date is today and the content was already shown.
                boolean isToday = DateUtils.isToday(getDateInMilliSeconds(storedDate));
                boolean isShown = isToday&&_isShown;

                if(isShown) {
                    _toBeShown = true;
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Close Cursor
        if (cursor != null) {
            cursor.close();
        }

        return _toBeShown;
    }

    /**
     * @param number
     *        - phone number
     * @return boolean - true if contact already exits
     */
    private boolean checkIfContactExists(String number) {
        Cursor cursor = null;
        Log.d("digitalstar"," checkContact:number before trim:" + number);

        db = getReadableDatabase();
        if(number.length() > 10) {
            number = getLastDigits(number);
        }
        Log.d("digitalstar"," checkContact:number after trim:" + number);
        String[] whereArgs = new String[] {
                number
        };
        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER + " = ?";

        cursor = db.query(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS, null, whereClause, whereArgs, null,
                null, null);
        // moveToFirst succeeds only when at least one row matched, so several rows for one number
        // still count as a single existing contact.
        boolean _isContactExists =  ((cursor != null) && (cursor.moveToFirst()));
        // Close Cursor
        if (cursor != null) {
            cursor.close();
        }

        return _isContactExists;
    }

    private ContentValues getContentValueFromDigitalStarCopySlot(
            DigitalStarCopyContactDBDTO dbDTO) {
        // Builds the row for a new contact with the shown flag already set to 1, so inserting a
        // contact also marks it as shown at the stored time.
        ContentValues values = new ContentValues();
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER,
                dbDTO.getContact_number());
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_DATE_TIME,
                dbDTO.getCurrentTime());
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SHOWN,
                1); //_isShown is true i.e. 1 otherwise 0


        return values;
    }

    /**
     * This method accepts Date in string format and convert to milliseconds.
     *
     * @param strDate
     * @return long - returns date's milliseconds value else "0"
     */
    public static long getDateInMilliSeconds(String strDate) {
        // Parses with the default locale; on ParseException the method returns 0 rather than
        // throwing, so a 0 result means the text did not match the pattern.
        long milliSeconds = 0;
        String dateFormat  = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            Date date = sdf.parse(strDate);
            milliSeconds = date.getTime();
            System.out.println("Date in milli :: " + milliSeconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliSeconds;
    }

    private String getLastDigits(String number) {
        // Precondition: callers pass only numbers longer than ten characters, since a shorter
        // string would give a negative start index and throw.
        return number.substring((number.length()-10),number.length());
    }

    /**
     * close database
     */
    @SuppressWarnings("unused")
    public void close() {
        // Closes the shared helper itself, not just the handle held in db; later calls to
        // getReadableDatabase or getWritableDatabase reopen it.
        dbManager.close();
    }

    @Override
    public void closeDB() {
        // Skips the close when no handle was ever obtained or it is already closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    @Override
    public void deleteTable() {
        db = getWritableDatabase();
        // Drops only the contacts table, leaving the slot table untouched; isTableExists lets
        // later callers check whether the contacts table is present.
        db.execSQL("DROP TABLE IF EXISTS '" + DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS + "'");
    }

    public SQLiteDatabase getReadableDatabase() throws SQLException {
        return dbManager.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() throws SQLException {
        return dbManager.getWritableDatabase();
    }

    @Override
    public boolean insertContact(DigitalStarCopyContactDBDTO dbdto) {
        long result = 0;
        // An existing contact only gets its time refreshed and keeps its current shown flag, while
        // a new contact is inserted with the flag set to 1.
        db = getWritableDatabase();
        //update date , if contact exists
        if(checkIfContactExists(dbdto.getContact_number())) {
            // The boolean update result is mapped to 1 or 0 so both branches feed the same result
            // > 0 test; insert returns the new row id, or -1 on failure.
            result = updateContact(dbdto) ? 1 : 0;
        } else {
            result = db.insert(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS, null,
                    getContentValueFromDigitalStarCopySlot(dbdto));
        }
        return result > 0;
    }

    @Override
    public boolean isContentToBeShownForContact(String number) {
        // Each check in this log line runs its own query, and both run again below.
        Log.d("DigitalStarCopy","checkIfContactExists:"+checkIfContactExists(number)+"   checkDateForExistingContact:"+checkDateForExistingContact(number));
        boolean toBeShown = true;
        // Content is held back only when the contact exists and its stored time is today with the
        // shown flag set; in every other case, including an unknown number, the answer is true.
        if(checkIfContactExists(number)&&(checkDateForExistingContact(number))) {
            toBeShown = false;
        }
        // Logs the matching rows; this query compares the number as passed, without the ten-digit
        // cut.
        printValues(number);

        return toBeShown;
    }

    @Override
    public boolean isTableExists() {
        db = getReadableDatabase();
        // Looks the table up by name in sqlite_master; the test below only asks whether any row
        // came back.
        Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS + "'", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    public void printValues(String number) {
        db = getReadableDatabase();
        Cursor cursor = db.query(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS, null, DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER + " = ?", new String[] { number }, null,
                null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                sLogger.e("values db " + cursor.getString(cursor.getColumnIndex(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER)));
                sLogger.e("values db " + cursor.getString(cursor.getColumnIndex(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_SHOWN)));
                sLogger.e("values db " + cursor.getString(cursor.getColumnIndex(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_DATE_TIME)));
            }
            cursor.close();
        }
    }

    @Override
    public boolean updateContact(DigitalStarCopyContactDBDTO dbdto) {
        long result = 0;
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the time column changes; the shown flag stays as stored, and every row whose number
        // equals the given one is updated.
        values.put(DigitalStarDatabaseManager.DIGITAL_STAR_COPY_DATE_TIME,
                dbdto.getCurrentTime());

        String whereClause = DigitalStarDatabaseManager.DIGITAL_STAR_COPY_PHONE_NUMBER + " = ?";
        result = db.update(DigitalStarDatabaseManager.TABLE_DIGITAL_STAR_COPY_CONTACTS, values, whereClause, new String[] {
                dbdto.getContact_number()
        });
        // update returns the number of rows changed, so false means no row matched the number.
        return result > 0;
    }

}
