package com.dordatix.ringtone.sdk.database;

import androidx.room.w;

import com.dordatix.ringtone.sdk.database.dao.ContentDao;

/**
 * getRingtoneDao is implemented by AppDatabase_Impl, which hands out one shared ContentDaoImpl.
 */
public abstract class AppDatabase extends w {
    public abstract ContentDao getRingtoneDao();
}
