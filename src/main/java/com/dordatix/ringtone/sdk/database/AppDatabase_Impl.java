/*
 * Implements the Room database over two SQLite tables, contact_table and content_table.
 * createOpenHelper hands Room a delegate that creates both tables and the identity row in a new
 * file, checks the live schema column by column when Room asks for validation, and forwards
 * create, open and destructive-migration events to registered callbacks. clearAllTables empties
 * both tables in one transaction and then compacts the file. createInvalidationTracker watches the
 * same two tables, and getRingtoneDao lazily builds one ContentDaoImpl per database instance.
 */
package com.dordatix.ringtone.sdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dordatix.ringtone.sdk.database.dao.AbstractDao;
import com.dordatix.ringtone.sdk.database.dao.ContentDao;
import com.dordatix.ringtone.sdk.database.dao.ContentDaoImpl;
import com.dordatix.ringtone.sdk.database.dao.DaoMarker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, null until the first getRingtoneDao call. It is volatile so that the unlocked null
   * check sees a fully built object.
   */
  public volatile ContentDao ringtoneDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed to RoomOpenHelper must equal the identity_hash written into room_master_table. The
    // table DDL, the column checks in onValidateSchema and both hashes must change together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // The delegate is built for schema version 1; RoomOpenHelper calls its hooks as the file is
      // created, opened or migrated.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The primary key is the pair (contactNumber, rtCallType), so one number may have one row
        // per call type, and a second insert with the same pair conflicts. id is NOT NULL but is
        // neither a key nor generated, and it has no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contact_table` (`id` INTEGER NOT NULL, `rtCallType` TEXT NOT NULL, `lookUpKey` TEXT, `lookUpUri` TEXT, `contactName` TEXT, `photoThumbnail` TEXT, `ringtoneUri` TEXT, `contactNumber` TEXT NOT NULL, `ringToneSavedPath` TEXT, `contentId` TEXT, `vrbt_streaming_url` TEXT, PRIMARY KEY(`contactNumber`, `rtCallType`))");
        // Here id autoincrements, so each row gets a fresh id that is never reused after deletes.
        // isDownloaded, startTime and endTime are the only other NOT NULL columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` TEXT, `genreId` TEXT, `genreName` TEXT, `artworkPath` TEXT, `downloadedArtworkPath` TEXT, `downloadedContentPath` TEXT, `downloadURL` TEXT, `contentTpe` TEXT, `mediaType` TEXT, `isDownloaded` INTEGER NOT NULL, `contentName` TEXT, `artistName` TEXT, `albumName` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `downloadStatus` TEXT, `vrbt_streaming_url` TEXT, `ringtone_path` TEXT, `made_referenceId` TEXT, `made_context` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row, overwriting any earlier row with the same
        // id.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9340658e3e4551867cbdff5554c55d72')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops both tables, erasing all stored contacts and content, before the mCallbacks entries are
        // called.
        db.execSQL("DROP TABLE IF EXISTS `contact_table`");
        db.execSQL("DROP TABLE IF EXISTS `content_table`");
        // When mCallbacks is null, nothing beyond the table drops happens.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Only relays the first-creation event to each callback in list order; the tables themselves
      // come from createAllTables.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before internalInitInvalidationTracker(db) and the mCallbacks callbacks run, and this order is kept.
        AppDatabase_Impl.this.mDatabase = db;
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // No steps are needed before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Drops any FTS content-sync triggers left in the file once migrations finish.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected shape of contact_table, sized for its 11 columns.
        final HashMap<String, TableInfo.Column> _columnsContactTable = new HashMap<String, TableInfo.Column>(11);
        // In each TableInfo.Column, the third argument is true exactly for NOT NULL columns. The fourth is the
        // column's place in the primary key, or 0 if it is not part of the key: contactNumber 1
        // and rtCallType 2 follow PRIMARY KEY(contactNumber, rtCallType).
        _columnsContactTable.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsContactTable.put("rtCallType", new TableInfo.Column("rtCallType", "TEXT", true, 2, null, 1));
        _columnsContactTable.put("lookUpKey", new TableInfo.Column("lookUpKey", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("lookUpUri", new TableInfo.Column("lookUpUri", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contactName", new TableInfo.Column("contactName", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("photoThumbnail", new TableInfo.Column("photoThumbnail", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("ringtoneUri", new TableInfo.Column("ringtoneUri", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contactNumber", new TableInfo.Column("contactNumber", "TEXT", true, 1, null, 1));
        _columnsContactTable.put("ringToneSavedPath", new TableInfo.Column("ringToneSavedPath", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("vrbt_streaming_url", new TableInfo.Column("vrbt_streaming_url", "TEXT", false, 0, null, 1));
        // No foreign keys and no indices are expected on contact_table.
        final HashSet _foreignKeysContactTable = new HashSet(0);
        final HashSet _indicesContactTable = new HashSet(0);
        final TableInfo _infoContactTable = new TableInfo("contact_table", _columnsContactTable, _foreignKeysContactTable, _indicesContactTable);
        // Reads the table as it actually exists in the open file. A missing table reads back with
        // no columns and so fails the comparison.
        final TableInfo _existingContactTable = TableInfo.read(db, "contact_table");
        // contact_table is checked first, so when both tables differ, only its mismatch is
        // reported.
        if (! _infoContactTable.equals(_existingContactTable)) {
          // The message names the table and its entity class, then prints the expected and found
          // shapes one after the other for comparison.
          return new RoomOpenHelper.ValidationResult(false, "contact_table(com.dordatix.ringtone.sdk.model.RTContactDTO).\n"
                  + " Expected:\n" + _infoContactTable + "\n"
                  + " Found:\n" + _existingContactTable);
        }
        // Has 21 entries, one per content_table column; id alone is the key, at position 1.
        final HashMap<String, TableInfo.Column> _columnsContentTable = new HashMap<String, TableInfo.Column>(21);
        _columnsContentTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsContentTable.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("genreId", new TableInfo.Column("genreId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("genreName", new TableInfo.Column("genreName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("artworkPath", new TableInfo.Column("artworkPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadedArtworkPath", new TableInfo.Column("downloadedArtworkPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadedContentPath", new TableInfo.Column("downloadedContentPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadURL", new TableInfo.Column("downloadURL", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("contentTpe", new TableInfo.Column("contentTpe", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("mediaType", new TableInfo.Column("mediaType", "TEXT", false, 0, null, 1));
        // These NOT NULL flags must match the CREATE TABLE text exactly. Making isDownloaded
        // nullable there without changing true here would make validation fail.
        _columnsContentTable.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("contentName", new TableInfo.Column("contentName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("artistName", new TableInfo.Column("artistName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("albumName", new TableInfo.Column("albumName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("downloadStatus", new TableInfo.Column("downloadStatus", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("vrbt_streaming_url", new TableInfo.Column("vrbt_streaming_url", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("ringtone_path", new TableInfo.Column("ringtone_path", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("made_referenceId", new TableInfo.Column("made_referenceId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("made_context", new TableInfo.Column("made_context", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysContentTable = new HashSet(0);
        final HashSet _indicesContentTable = new HashSet(0);
        final TableInfo _infoContentTable = new TableInfo("content_table", _columnsContentTable, _foreignKeysContentTable, _indicesContentTable);
        final TableInfo _existingContentTable = TableInfo.read(db, "content_table");
        if (! _infoContentTable.equals(_existingContentTable)) {
          return new RoomOpenHelper.ValidationResult(false, "content_table(com.dordatix.ringtone.sdk.model.ContentItem).\n"
                  + " Expected:\n" + _infoContentTable + "\n"
                  + " Found:\n" + _existingContentTable);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9340658e3e4551867cbdff5554c55d72", "dbc2554eb4cb1f877670023674bf63c9");
    // The file name and the callback come from Room's configuration, and that configuration's
    // factory builds the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries, which
    // DatabaseManager enables.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, if a delete
      // fails, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contact_table`");
      _db.execSQL("DELETE FROM `content_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, and it rolls back unless
      // setTransactionSuccessful was reached.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM shrinks it.
      // The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only the two listed base tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact_table","content_table");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContentDao.class, ContentDaoImpl.getEmptyList());
    _typeConvertersMap.put(DaoMarker.class, AbstractDao.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // There are no auto-migration specs, and getAutoMigrations likewise returns no migrations.
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * On the fast path no lock is taken once the DAO exists. Inside the lock, the second check stops
   * two threads from each constructing one.
   */
  @Override
  public ContentDao getRingtoneDao() {
    if (ringtoneDao != null) {
      return ringtoneDao;
    } else {
      synchronized(this) {
        if(ringtoneDao == null) {
          ringtoneDao = new ContentDaoImpl(this);
        }
        return ringtoneDao;
      }
    }
  }
}
