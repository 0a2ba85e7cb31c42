/*
 * Holds one process-wide Room database named "connect_module" and reads banners from it, ordered
 * by play count. getInstance builds the repository with the first Context it receives. getBanners
 * builds raw SQL from a table-name string resource and runs it through the DAO of the database
 * passed in.
 */
package com.dordatix.connect.database;

import android.content.Context;

import androidx.room.Room;

import com.dordatix.connect.database.dao.ContentBanner;
import com.dordatix.connect_feature.ContentBannerResources;

import java.util.List;

public class BannerRepository {

    public AppDatabase database;

    public Context appContext;

    public static BannerRepository instance;

    public BannerRepository(Context appContext) {
        this.appContext = appContext;
        database = Room.databaseBuilder(appContext, AppDatabase.class, "connect_module")
                .allowMainThreadQueries()
                .build();
    }

    public synchronized static BannerRepository getInstance(Context context){
        if (instance == null){
            instance = new BannerRepository(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public List<ContentBanner> getBanners(AppDatabase database){
        // ASC puts the least-played banners first; for example, play counts 3, 0, 1 come back as
        // 0, 1, 3.
        String sortQuery = "SELECT * FROM " + appContext.getString(ContentBannerResources.table_content_banner) + " ORDER BY playCount ASC";
        androidx.sqlite.db.SimpleSQLiteQuery bannerSortQuery = new androidx.sqlite.db.SimpleSQLiteQuery(sortQuery, new Object[0]);
        return database.getBannerDao().getBannersByQuery(bannerSortQuery);
    }
}
