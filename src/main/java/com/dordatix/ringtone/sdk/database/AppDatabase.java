/*
 * Room database base type whose only member hands out the ContentDao.
 */
package com.dordatix.ringtone.sdk.database;

import androidx.room.RoomDatabase;

import com.dordatix.ringtone.sdk.database.dao.ContentDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ContentDao getRingtoneDao();
}
