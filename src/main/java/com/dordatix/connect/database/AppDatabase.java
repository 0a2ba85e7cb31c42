/*
 * Room database whose single DAO gives access to content banners.
 */
package com.dordatix.connect.database;

import androidx.room.RoomDatabase;

import com.dordatix.connect.database.dao.BannerDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract BannerDao getBannerDao();
}
