/*
 * Implements ContentDao over a RoomDatabase by binding SQLite statements and copying cursor rows
 * into ContentItem objects. The constructor prepares three reusable helpers on the shared
 * database: an insertion adapter, an id-based deletion adapter and a shared UPDATE statement.
 * Writes run inside a transaction that is marked successful only after the statement finishes, so
 * a failing statement is rolled back in endTransaction. Reads run a pooled query, copy every
 * column of each row into a new ContentItem, and close the cursor and release the query in
 * finally. Column names and bind positions must stay in step with the content_table schema.
 */
package com.dordatix.ringtone.sdk.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dordatix.ringtone.sdk.model.ContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDaoImpl implements ContentDao {
  // Database that every operation runs against; it supplies the transactions and the statements
  // used by the three helpers below.
  public final RoomDatabase __db;

  // Binds and runs the 21-column INSERT OR ABORT statement used by insert, reusing one statement
  // built from createQuery.
  public final EntityInsertionAdapter<ContentItem> __insertionAdapterOfContentItem;

  // Deletes a row by matching only the item's id; every other field of the passed item is ignored.
  public final EntityDeletionOrUpdateAdapter<ContentItem> __deletionAdapterOfContentItem;

  // Shared UPDATE used by updatePaths; it is acquired before binding and released after use so a
  // later call can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfUpdatePaths;

  // Only stores the database and creates the helper objects; no SQL is run here.
  public ContentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentItem = new EntityInsertionAdapter<ContentItem>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions in bind below, for example contentId is the
        // 2nd placeholder and isDownloaded the 11th. nullif(?, 0) turns an id of 0 into NULL so
        // SQLite assigns the key for a new row, while a nonzero id such as 7 is inserted as given;
        // OR ABORT makes a key or unique conflict fail the statement.
        return "INSERT OR ABORT INTO `content_table` (`id`,`contentId`,`genreId`,`genreName`,`artworkPath`,`downloadedArtworkPath`,`downloadedContentPath`,`downloadURL`,`contentTpe`,`mediaType`,`isDownloaded`,`contentName`,`artistName`,`albumName`,`startTime`,`endTime`,`downloadStatus`,`vrbt_streaming_url`,`ringtone_path`,`made_referenceId`,`made_context`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentItem value) {
        // Bound as a plain long; a value of 0 is then turned into NULL by nullif in the query
        // text.
        stmt.bindLong(1, value.getId());
        // Each nullable text field takes this branch form: null is stored as SQL NULL via
        // bindNull, otherwise the string is bound at that column's position.
        if (value.getContentId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContentId());
        }
        if (value.getGenreId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGenreId());
        }
        if (value.getGenreName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGenreName());
        }
        if (value.getArtworkPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getArtworkPath());
        }
        if (value.getDownloadedArtworkPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadedArtworkPath());
        }
        if (value.getDownloadedContentPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadedContentPath());
        }
        if (value.getDownloadURL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadURL());
        }
        if (value.getContentTpe() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentTpe());
        }
        if (value.getMediaType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMediaType());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the read paths below turn
        // any nonzero value back into true.
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getContentName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getContentName());
        }
        if (value.getArtistName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArtistName());
        }
        if (value.getAlbumName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAlbumName());
        }
        // Start and end times are bound as longs here, while the read paths below fetch them with
        // getInt.
        stmt.bindLong(15, value.getStartTime());
        stmt.bindLong(16, value.getEndTime());
        if (value.getDownloadStatus() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDownloadStatus());
        }
        if (value.getVrbtStreamingUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVrbtStreamingUrl());
        }
        if (value.getRingtonePath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRingtonePath());
        }
        if (value.getMadeReferenceId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMadeReferenceId());
        }
        if (value.getMadeContext() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMadeContext());
        }
      }
    };
    // Adapter used by delete; handle binds the item and runs the DELETE, matching rows by id
    // alone.
    this.__deletionAdapterOfContentItem = new EntityDeletionOrUpdateAdapter<ContentItem>(__db) {
      @Override
      public String createQuery() {
        // An item whose id is not in the table deletes nothing and raises no error.
        return "DELETE FROM `content_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // One statement shared across updatePaths calls, so the UPDATE is not rebuilt on each call.
    this.__preparedStmtOfUpdatePaths = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS rather than = lets a null contentId update rows whose contentId is NULL.
        final String _query = "UPDATE content_table SET downloadedContentPath = ? ,ringtone_path= ? WHERE contentId IS ? ";
        return _query;
      }
    };
  }

  /**
   * Returns an empty, immutable list.
   */
  public static <T> List<T> getEmptyList() {
    // Collections.emptyList is immutable, so adding to the returned list throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  @Override
  public void insert(final ContentItem contentItem) {
    // Room guard that throws IllegalStateException if this blocking call is made from a coroutine
    // context taken from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction, or joins one already open on this thread; if the
    // insertion adapter throws, for example on an OR ABORT conflict, setTransactionSuccessful is
    // skipped and endTransaction rolls the work back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentItem.insert(contentItem);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on failure, so the transaction is never left open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ContentItem contentItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows from handle is discarded, so callers cannot tell whether any row
      // matched.
      __deletionAdapterOfContentItem.handle(contentItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePaths(final String contentId, final String downloadedContentPath,
      final String ringtonePath) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement; it is handed back in the finally block only after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePaths.acquire();
    // Positions follow the placeholder order in the UPDATE text, not the Java parameter order:
    // both paths come first and contentId is bound last at position 3.
    int _argIndex = 1;
    // A null path is written as SQL NULL, which clears the stored value.
    if (downloadedContentPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, downloadedContentPath);
    }
    _argIndex = 2;
    if (ringtonePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ringtonePath);
    }
    _argIndex = 3;
    // With a null contentId, IS matches rows whose contentId is NULL instead of matching none.
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    // The update runs in a transaction so a failure rolls it back; the result is returned only
    // after the transaction is marked successful.
    __db.beginTransaction();
    try {
      // Number of changed rows: 0 when no row has that contentId, or more than 1 when several rows
      // share it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the next call can reuse the same statement; without this,
      // later calls would build a fresh statement each time.
      __preparedStmtOfUpdatePaths.release(_stmt);
    }
  }

  @Override
  public ContentItem getByContentId(final String contentId) {
    final String _sql = "SELECT * FROM  content_table WHERE  contentId IS ?";
    // Takes a pooled query object with room for one argument; it is returned to the pool in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor and null gives no cancellation signal, so the cursor
    // reads straight from the database and must be closed here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before reading; a missing column throws instead of
      // yielding -1, so a renamed column fails here rather than mid-row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfArtworkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "artworkPath");
      final int _cursorIndexOfDownloadedArtworkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedArtworkPath");
      final int _cursorIndexOfDownloadedContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedContentPath");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadURL");
      final int _cursorIndexOfContentTpe = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTpe");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentName");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artistName");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfVrbtStreamingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "vrbt_streaming_url");
      final int _cursorIndexOfRingtonePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone_path");
      final int _cursorIndexOfMadeReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "made_referenceId");
      final int _cursorIndexOfMadeContext = CursorUtil.getColumnIndexOrThrow(_cursor, "made_context");
      final ContentItem _result;
      // Only the first row is read; if several rows share the contentId, the others are ignored
      // and which one comes first depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        _result = new ContentItem();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpContentId;
        // Each text column is checked with isNull so SQL NULL becomes a Java null instead of being
        // read as a string.
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _result.setContentId(_tmpContentId);
        final String _tmpGenreId;
        if (_cursor.isNull(_cursorIndexOfGenreId)) {
          _tmpGenreId = null;
        } else {
          _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        }
        _result.setGenreId(_tmpGenreId);
        final String _tmpGenreName;
        if (_cursor.isNull(_cursorIndexOfGenreName)) {
          _tmpGenreName = null;
        } else {
          _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        }
        _result.setGenreName(_tmpGenreName);
        final String _tmpArtworkPath;
        if (_cursor.isNull(_cursorIndexOfArtworkPath)) {
          _tmpArtworkPath = null;
        } else {
          _tmpArtworkPath = _cursor.getString(_cursorIndexOfArtworkPath);
        }
        _result.setArtworkPath(_tmpArtworkPath);
        final String _tmpDownloadedArtworkPath;
        if (_cursor.isNull(_cursorIndexOfDownloadedArtworkPath)) {
          _tmpDownloadedArtworkPath = null;
        } else {
          _tmpDownloadedArtworkPath = _cursor.getString(_cursorIndexOfDownloadedArtworkPath);
        }
        _result.setDownloadedArtworkPath(_tmpDownloadedArtworkPath);
        final String _tmpDownloadedContentPath;
        if (_cursor.isNull(_cursorIndexOfDownloadedContentPath)) {
          _tmpDownloadedContentPath = null;
        } else {
          _tmpDownloadedContentPath = _cursor.getString(_cursorIndexOfDownloadedContentPath);
        }
        _result.setDownloadedContentPath(_tmpDownloadedContentPath);
        final String _tmpDownloadURL;
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _tmpDownloadURL = null;
        } else {
          _tmpDownloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _result.setDownloadURL(_tmpDownloadURL);
        final String _tmpContentTpe;
        if (_cursor.isNull(_cursorIndexOfContentTpe)) {
          _tmpContentTpe = null;
        } else {
          _tmpContentTpe = _cursor.getString(_cursorIndexOfContentTpe);
        }
        _result.setContentTpe(_tmpContentTpe);
        final String _tmpMediaType;
        if (_cursor.isNull(_cursorIndexOfMediaType)) {
          _tmpMediaType = null;
        } else {
          _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
        }
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // Any nonzero stored value counts as downloaded, e.g. 1 or 2 give true and 0 gives false.
        _tmpIsDownloaded = _tmp != 0;
        _result.setDownloaded(_tmpIsDownloaded);
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        _result.setContentName(_tmpContentName);
        final String _tmpArtistName;
        if (_cursor.isNull(_cursorIndexOfArtistName)) {
          _tmpArtistName = null;
        } else {
          _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        }
        _result.setArtistName(_tmpArtistName);
        final String _tmpAlbumName;
        if (_cursor.isNull(_cursorIndexOfAlbumName)) {
          _tmpAlbumName = null;
        } else {
          _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        }
        _result.setAlbumName(_tmpAlbumName);
        final int _tmpStartTime;
        // Numeric columns skip the isNull check, so they have no null branch.
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final int _tmpEndTime;
        _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpDownloadStatus;
        if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
          _tmpDownloadStatus = null;
        } else {
          _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        }
        _result.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpVrbtStreamingUrl;
        if (_cursor.isNull(_cursorIndexOfVrbtStreamingUrl)) {
          _tmpVrbtStreamingUrl = null;
        } else {
          _tmpVrbtStreamingUrl = _cursor.getString(_cursorIndexOfVrbtStreamingUrl);
        }
        _result.setVrbtStreamingUrl(_tmpVrbtStreamingUrl);
        final String _tmpRingtonePath;
        if (_cursor.isNull(_cursorIndexOfRingtonePath)) {
          _tmpRingtonePath = null;
        } else {
          _tmpRingtonePath = _cursor.getString(_cursorIndexOfRingtonePath);
        }
        _result.setRingtonePath(_tmpRingtonePath);
        final String _tmpMadeReferenceId;
        if (_cursor.isNull(_cursorIndexOfMadeReferenceId)) {
          _tmpMadeReferenceId = null;
        } else {
          _tmpMadeReferenceId = _cursor.getString(_cursorIndexOfMadeReferenceId);
        }
        _result.setMadeReferenceId(_tmpMadeReferenceId);
        final String _tmpMadeContext;
        if (_cursor.isNull(_cursorIndexOfMadeContext)) {
          _tmpMadeContext = null;
        } else {
          _tmpMadeContext = _cursor.getString(_cursorIndexOfMadeContext);
        }
        _result.setMadeContext(_tmpMadeContext);
      } else {
        // No matching row gives null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContentItem> getAllContent() {
    final String _sql = "select * from content_table";
    // No arguments are bound, so the pooled query is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfArtworkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "artworkPath");
      final int _cursorIndexOfDownloadedArtworkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedArtworkPath");
      final int _cursorIndexOfDownloadedContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedContentPath");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadURL");
      final int _cursorIndexOfContentTpe = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTpe");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentName");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artistName");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfVrbtStreamingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "vrbt_streaming_url");
      final int _cursorIndexOfRingtonePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone_path");
      final int _cursorIndexOfMadeReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "made_referenceId");
      final int _cursorIndexOfMadeContext = CursorUtil.getColumnIndexOrThrow(_cursor, "made_context");
      // Sized to the row count up front; an empty table yields an empty, mutable list rather than
      // null.
      final List<ContentItem> _result = new ArrayList<ContentItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, the first
      // included, in the order SQLite returns them.
      while(_cursor.moveToNext()) {
        final ContentItem _item;
        // A new ContentItem is built for every row, so no item is shared between list entries.
        _item = new ContentItem();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.setContentId(_tmpContentId);
        final String _tmpGenreId;
        if (_cursor.isNull(_cursorIndexOfGenreId)) {
          _tmpGenreId = null;
        } else {
          _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        }
        _item.setGenreId(_tmpGenreId);
        final String _tmpGenreName;
        if (_cursor.isNull(_cursorIndexOfGenreName)) {
          _tmpGenreName = null;
        } else {
          _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        }
        _item.setGenreName(_tmpGenreName);
        final String _tmpArtworkPath;
        if (_cursor.isNull(_cursorIndexOfArtworkPath)) {
          _tmpArtworkPath = null;
        } else {
          _tmpArtworkPath = _cursor.getString(_cursorIndexOfArtworkPath);
        }
        _item.setArtworkPath(_tmpArtworkPath);
        final String _tmpDownloadedArtworkPath;
        if (_cursor.isNull(_cursorIndexOfDownloadedArtworkPath)) {
          _tmpDownloadedArtworkPath = null;
        } else {
          _tmpDownloadedArtworkPath = _cursor.getString(_cursorIndexOfDownloadedArtworkPath);
        }
        _item.setDownloadedArtworkPath(_tmpDownloadedArtworkPath);
        final String _tmpDownloadedContentPath;
        if (_cursor.isNull(_cursorIndexOfDownloadedContentPath)) {
          _tmpDownloadedContentPath = null;
        } else {
          _tmpDownloadedContentPath = _cursor.getString(_cursorIndexOfDownloadedContentPath);
        }
        _item.setDownloadedContentPath(_tmpDownloadedContentPath);
        final String _tmpDownloadURL;
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _tmpDownloadURL = null;
        } else {
          _tmpDownloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _item.setDownloadURL(_tmpDownloadURL);
        final String _tmpContentTpe;
        if (_cursor.isNull(_cursorIndexOfContentTpe)) {
          _tmpContentTpe = null;
        } else {
          _tmpContentTpe = _cursor.getString(_cursorIndexOfContentTpe);
        }
        _item.setContentTpe(_tmpContentTpe);
        final String _tmpMediaType;
        if (_cursor.isNull(_cursorIndexOfMediaType)) {
          _tmpMediaType = null;
        } else {
          _tmpMediaType = _cursor.getString(_cursorIndexOfMediaType);
        }
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        _item.setDownloaded(_tmpIsDownloaded);
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        _item.setContentName(_tmpContentName);
        final String _tmpArtistName;
        if (_cursor.isNull(_cursorIndexOfArtistName)) {
          _tmpArtistName = null;
        } else {
          _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        }
        _item.setArtistName(_tmpArtistName);
        final String _tmpAlbumName;
        if (_cursor.isNull(_cursorIndexOfAlbumName)) {
          _tmpAlbumName = null;
        } else {
          _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        }
        _item.setAlbumName(_tmpAlbumName);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final int _tmpEndTime;
        _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpDownloadStatus;
        if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
          _tmpDownloadStatus = null;
        } else {
          _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        }
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpVrbtStreamingUrl;
        if (_cursor.isNull(_cursorIndexOfVrbtStreamingUrl)) {
          _tmpVrbtStreamingUrl = null;
        } else {
          _tmpVrbtStreamingUrl = _cursor.getString(_cursorIndexOfVrbtStreamingUrl);
        }
        _item.setVrbtStreamingUrl(_tmpVrbtStreamingUrl);
        final String _tmpRingtonePath;
        if (_cursor.isNull(_cursorIndexOfRingtonePath)) {
          _tmpRingtonePath = null;
        } else {
          _tmpRingtonePath = _cursor.getString(_cursorIndexOfRingtonePath);
        }
        _item.setRingtonePath(_tmpRingtonePath);
        final String _tmpMadeReferenceId;
        if (_cursor.isNull(_cursorIndexOfMadeReferenceId)) {
          _tmpMadeReferenceId = null;
        } else {
          _tmpMadeReferenceId = _cursor.getString(_cursorIndexOfMadeReferenceId);
        }
        _item.setMadeReferenceId(_tmpMadeReferenceId);
        final String _tmpMadeContext;
        if (_cursor.isNull(_cursorIndexOfMadeContext)) {
          _tmpMadeContext = null;
        } else {
          _tmpMadeContext = _cursor.getString(_cursorIndexOfMadeContext);
        }
        _item.setMadeContext(_tmpMadeContext);
        // Each mapped item is appended, so list order equals cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup as getByContentId: the cursor is closed and the query returned to the pool
      // whatever happens.
      _cursor.close();
      _statement.release();
    }
  }
}
