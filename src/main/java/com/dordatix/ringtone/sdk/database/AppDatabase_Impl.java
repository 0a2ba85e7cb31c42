package com.dordatix.ringtone.sdk.database;

import androidx.room.q;
import androidx.room.util.f;
import androidx.room.y;
import androidx.sqlite.db.g;
import androidx.sqlite.db.h;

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

/**
 * Creates, drops and checks contact_table and content_table, and hands out a single shared
 * ContentDaoImpl.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO that is set inside the lock is seen fully built by threads that read it
   * without the lock.
   */
  public volatile ContentDao ringtoneDao;

  @Override
  public h h(androidx.room.h configuration) {
    // The first hash passed to y must equal the identity_hash written into room_master_table. The
    // table DDL, the column checks in g and both hashes must change together.
    final y _openCallback = new y(configuration, new y.b(1) {
      @Override
      public void a(g db) {
        // Composite primary key: a contact number holds one row per rtCallType, and inserting the
        // same pair again collides.
        db.q("CREATE TABLE IF NOT EXISTS `contact_table` (`id` INTEGER NOT NULL, `rtCallType` TEXT NOT NULL, `lookUpKey` TEXT, `lookUpUri` TEXT, `contactName` TEXT, `photoThumbnail` TEXT, `ringtoneUri` TEXT, `contactNumber` TEXT NOT NULL, `ringToneSavedPath` TEXT, `contentId` TEXT, `vrbt_streaming_url` TEXT, PRIMARY KEY(`contactNumber`, `rtCallType`))");
        // AUTOINCREMENT means ids only grow and are never reused after deletes. isDownloaded,
        // startTime and endTime may not be null.
        db.q("CREATE TABLE IF NOT EXISTS `content_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` TEXT, `genreId` TEXT, `genreName` TEXT, `artworkPath` TEXT, `downloadedArtworkPath` TEXT, `downloadedContentPath` TEXT, `downloadURL` TEXT, `contentTpe` TEXT, `mediaType` TEXT, `isDownloaded` INTEGER NOT NULL, `contentName` TEXT, `artistName` TEXT, `albumName` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `downloadStatus` TEXT, `vrbt_streaming_url` TEXT, `ringtone_path` TEXT, `made_referenceId` TEXT, `made_context` TEXT)");
        db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id with INSERT OR REPLACE keeps exactly one row in room_master_table,
        // overwritten on each run.
        db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9340658e3e4551867cbdff5554c55d72')");
      }

      @Override
      public void b(g db) {
        // Drops both tables, erasing all stored contacts and content, before the h_3 entries are
        // called.
        db.q("DROP TABLE IF EXISTS `contact_table`");
        db.q("DROP TABLE IF EXISTS `content_table`");
        // When h_3 is null, nothing beyond the table drops happens.
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(g db) {
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(g db) {
        // a is assigned before w(db) and the h_3 callbacks run, and this order is kept.
        AppDatabase_Impl.this.a = db;
        w(db);
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(g db) {
      }

      @Override
      public void f(g db) {
        androidx.room.util.b.a(db);
      }

      @Override
      public y.c g(g db) {
        // Capacity 11 equals the column count of contact_table; the 21 below equals that of
        // content_table.
        final HashMap<String, f.a> _columnsContactTable = new HashMap<String, f.a>(11);
        // In each f.a, the third argument is true exactly for NOT NULL columns. The fourth is the
        // column's place in the primary key, or 0 if it is not part of the key: contactNumber 1
        // and rtCallType 2 follow PRIMARY KEY(contactNumber, rtCallType).
        _columnsContactTable.put("id", new f.a("id", "INTEGER", true, 0, null, 1));
        _columnsContactTable.put("rtCallType", new f.a("rtCallType", "TEXT", true, 2, null, 1));
        _columnsContactTable.put("lookUpKey", new f.a("lookUpKey", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("lookUpUri", new f.a("lookUpUri", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contactName", new f.a("contactName", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("photoThumbnail", new f.a("photoThumbnail", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("ringtoneUri", new f.a("ringtoneUri", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contactNumber", new f.a("contactNumber", "TEXT", true, 1, null, 1));
        _columnsContactTable.put("ringToneSavedPath", new f.a("ringToneSavedPath", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("contentId", new f.a("contentId", "TEXT", false, 0, null, 1));
        _columnsContactTable.put("vrbt_streaming_url", new f.a("vrbt_streaming_url", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysContactTable = new HashSet(0);
        final HashSet _indicesContactTable = new HashSet(0);
        // This is the expected shape of the table, compared with _existingContactTable read from
        // db.
        final f _infoContactTable = new f("contact_table", _columnsContactTable, _foreignKeysContactTable, _indicesContactTable);
        final f _existingContactTable = f.a(db, "contact_table");
        // On a mismatch, checking stops here and content_table is never checked. The message lists
        // both the expected and the found shape.
        if (! _infoContactTable.equals(_existingContactTable)) {
          return new y.c(false, "contact_table(com.dordatix.ringtone.sdk.model.RTContactDTO).\n"
                  + " Expected:\n" + _infoContactTable + "\n"
                  + " Found:\n" + _existingContactTable);
        }
        final HashMap<String, f.a> _columnsContentTable = new HashMap<String, f.a>(21);
        // id is at primary-key position 1, matching its INTEGER PRIMARY KEY AUTOINCREMENT column.
        _columnsContentTable.put("id", new f.a("id", "INTEGER", true, 1, null, 1));
        _columnsContentTable.put("contentId", new f.a("contentId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("genreId", new f.a("genreId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("genreName", new f.a("genreName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("artworkPath", new f.a("artworkPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadedArtworkPath", new f.a("downloadedArtworkPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadedContentPath", new f.a("downloadedContentPath", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("downloadURL", new f.a("downloadURL", "TEXT", false, 0, null, 1));
        // contentTpe is spelled as it is in CREATE TABLE. Renaming it in only one place makes this
        // check fail.
        _columnsContentTable.put("contentTpe", new f.a("contentTpe", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("mediaType", new f.a("mediaType", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("isDownloaded", new f.a("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("contentName", new f.a("contentName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("artistName", new f.a("artistName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("albumName", new f.a("albumName", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("startTime", new f.a("startTime", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("endTime", new f.a("endTime", "INTEGER", true, 0, null, 1));
        _columnsContentTable.put("downloadStatus", new f.a("downloadStatus", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("vrbt_streaming_url", new f.a("vrbt_streaming_url", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("ringtone_path", new f.a("ringtone_path", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("made_referenceId", new f.a("made_referenceId", "TEXT", false, 0, null, 1));
        _columnsContentTable.put("made_context", new f.a("made_context", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysContentTable = new HashSet(0);
        final HashSet _indicesContentTable = new HashSet(0);
        final f _infoContentTable = new f("content_table", _columnsContentTable, _foreignKeysContentTable, _indicesContentTable);
        final f _existingContentTable = f.a(db, "content_table");
        if (! _infoContentTable.equals(_existingContentTable)) {
          return new y.c(false, "content_table(com.dordatix.ringtone.sdk.model.RTContentDTO).\n"
                  + " Expected:\n" + _infoContentTable + "\n"
                  + " Found:\n" + _existingContentTable);
        }
        // Reached only when both tables match.
        return new y.c(true, null);
      }
    }, "9340658e3e4551867cbdff5554c55d72", "dbc2554eb4cb1f877670023674bf63c9");
    final h.b _sqliteConfig = h.b.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final h _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public q g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These table names must match the two tables created above.
    return new q(this, _shadowTablesMap, _viewTables, "contact_table","content_table");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContentDao.class, ContentDaoImpl.emptyList());
    _typeConvertersMap.put(DaoMarker.class, AbstractDao.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set p() {
    // There are no auto-migration specs, and j likewise returns no migrations.
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.migration.b> j(Map autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public ContentDao getRingtoneDao() {
    // Lock-free path once the DAO is built. The second null check inside the lock keeps two racing
    // threads from each creating a ContentDaoImpl.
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
