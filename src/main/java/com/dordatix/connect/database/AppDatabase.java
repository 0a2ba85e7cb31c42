package com.dordatix.connect.database;

import androidx.room.w;

import com.dordatix.connect.database.dao.BannerDao;

/**
 * Abstract. AppDatabase_Impl supplies getBannerDao.
 */
public abstract class AppDatabase extends w {
    public abstract BannerDao getBannerDao();
}
