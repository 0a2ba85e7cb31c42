/*
 * Concrete Room database with one content_banner table at schema version 1. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates, drops, opens and validates that table and passes
 * each lifecycle event on to any registered callbacks. The invalidation tracker watches the same
 * table, and the BannerDao is created lazily once per database. clearAllTables empties the table
 * inside a transaction, then checkpoints and compacts the file.
 */
package com.dordatix.connect.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dordatix.connect.database.dao.BannerDao;
import com.dordatix.connect.database.dao.BannerDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    public volatile BannerDao _bannerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The first hash string is the same one written into room_master_table; on open, the
        // helper compares the stored value with it to detect a schema that no longer matches
        // version 1.
        final RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase database) {
                // banner_id is the primary key, so at most one row exists per banner id.
                database.execSQL("CREATE TABLE IF NOT EXISTS `content_banner` (`banner_id` TEXT NOT NULL, `type` TEXT, `bannerMarsherJson` TEXT, `playCount` INTEGER NOT NULL, PRIMARY KEY(`banner_id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf04274e9e6c31b248cbfad97e1efe12')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `content_banner`");
                // Callbacks are optional; each registered one is told of the destructive migration
                // after the table is gone.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int size = AppDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase database) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int size = AppDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase database) {
                // The database is stored and the tracker initialised before callbacks run, so
                // callbacks that query see a ready database.
                AppDatabase_Impl.this.mDatabase = database;
                AppDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int size = AppDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase database) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase database) {
                // Drops any Room FTS content-sync triggers left in the file after a migration.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase database) {
                // The expected columns mirror the CREATE statement: banner_id is TEXT, not null
                // and the first primary-key column; playCount is INTEGER and not null; type and
                // bannerMarsherJson are nullable. The table has no foreign keys or indices.
                final HashMap<String, TableInfo.Column> map = new HashMap<String, TableInfo.Column>(4);
                map.put("banner_id", new TableInfo.Column("banner_id", "TEXT", true, 1, null, 1));
                map.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                map.put("bannerMarsherJson", new TableInfo.Column("bannerMarsherJson", "TEXT", false, 0, null, 1));
                map.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0, null, 1));
                final TableInfo expected = new TableInfo("content_banner", map, new HashSet(0), new HashSet(0));
                final TableInfo found = TableInfo.read(database, "content_banner");
                // Any mismatch fails validation with a message listing the expected and found
                // layouts, and Room then refuses to open the database.
                return expected.equals(found) ? new RoomOpenHelper.ValidationResult(true, null) : new RoomOpenHelper.ValidationResult(false, "content_banner(com.dordatix.connect.database.dao.ContentBanner).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
            }
        }, "cf04274e9e6c31b248cbfad97e1efe12", "bdc0fdedc2982052e71831aaae71c692");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only content_banner is tracked, with no shadow tables or views, so observers are
        // notified after writes to that table.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "content_banner");
    }

    @Override
    public List getAutoMigrations(final Map map) {
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }

    @Override
    protected Map getRequiredTypeConverters() {
        final HashMap hashMap = new HashMap();
        hashMap.put(BannerDao.class, BannerDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public void clearAllTables() {
        // A call from the main thread is rejected before any work starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `content_banner`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run in finally, so the file is compacted even when the
            // delete fails. VACUUM is skipped while an outer transaction is open because SQLite
            // cannot vacuum inside one.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BannerDao getBannerDao() {
        // The volatile field lets this fast path skip locking once the DAO exists, and the lock
        // below ensures only one BannerDaoImpl is built.
        if (this._bannerDao != null) {
            return this._bannerDao;
        }
        synchronized (this) {
            if (this._bannerDao == null) {
                this._bannerDao = new BannerDaoImpl(this);
            }
            return this._bannerDao;
        }
    }
}
