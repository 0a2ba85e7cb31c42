/*
 * Keeps one process-wide Room database, named by the RingtoneStrings.database_table string and
 * allowed to run queries on the main thread. getInstance creates it under a lock on the first call
 * and afterwards returns the same object, ignoring later Context arguments.
 */
package com.dordatix.ringtone.sdk.database;

import android.content.Context;

import androidx.room.Room;

import com.dordatix.ringtone.RingtoneStrings;

public class DatabaseManager {
    public static DatabaseManager instance = null;
    public AppDatabase database;
    public Context context;

    public DatabaseManager(Context context) {
        this.context = context;
        database =  Room.databaseBuilder(context, AppDatabase.class, context.getString(RingtoneStrings.database_table)).allowMainThreadQueries().build();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
