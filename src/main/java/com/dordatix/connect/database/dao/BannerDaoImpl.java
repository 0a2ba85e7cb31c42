/*
 * Implements BannerDao over a RoomDatabase for the content_banner table. The constructor builds
 * the insert, delete and update statements once, and each write method reuses its statement inside
 * a transaction that commits only if setTransactionSuccessful is reached. Reads go through
 * DBUtil.query and copy each cursor row into a new ContentBanner. getAll requires all four
 * columns, while getBannersByQuery accepts caller-built queries that return only some of them.
 */
package com.dordatix.connect.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BannerDaoImpl implements BannerDao {
    public final RoomDatabase __db;
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfContentBanner;
    public final EntityInsertionAdapter __insertionAdapterOfContentBanner;
    public final SharedSQLiteStatement __updateAdapterContentBanner;

    public BannerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE means an insert whose row collides with a unique constraint overwrites the
        // existing row instead of throwing.
        this.__insertionAdapterOfContentBanner = new EntityInsertionAdapter<ContentBanner>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `content_banner` (`banner_id`,`type`,`bannerMarsherJson`,`playCount`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, ContentBanner value) {
                // Bind positions follow the column list in createQuery. Null strings bind SQL
                // NULL, while playCount is a primitive int and is always bound as a number.
                if (value.getBannerId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getBannerId());
                }
                if (value.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getType());
                }
                if (value.getBannerMarsherJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getBannerMarsherJson());
                }
                statement.bindLong(4, value.getPlayCount());
            }
        };
        this.__deletionAdapterOfContentBanner = new EntityDeletionOrUpdateAdapter<ContentBanner>(__db) {
            public String createQuery() {
                // Matching uses = ?, so with a null banner id the comparison yields NULL and no
                // row is deleted.
                return "DELETE FROM `content_banner` WHERE `banner_id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, ContentBanner value) {
                if (value.getBannerId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getBannerId());
                }
            }
        };
        this.__updateAdapterContentBanner = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // IS ? rather than = ? lets a null bannerId match rows whose banner_id is NULL,
                // unlike the delete statement.
                return "UPDATE content_banner SET bannerMarsherJson= ? WHERE banner_id IS ? ";
            }
        };
    }

    /**
     * Returns an empty list because this DAO declares no type converters.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    public void insert(ContentBanner contentBanner) {
        // Throws if called from inside a suspending Room transaction; every method in this class
        // makes this check before touching the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfContentBanner.insert(contentBanner);
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs even when the insert throws, and because setTransactionSuccessful was then
            // skipped, the change is rolled back.
            this.__db.endTransaction();
        }
    }

    public void delete(ContentBanner contentBanner) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the banner id and executes the DELETE; matching zero rows is not
            // treated as an error.
            this.__deletionAdapterOfContentBanner.handle(contentBanner);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public List getAll() {
        // Zero bind arguments because the SQL has no placeholders; the pooled statement is
        // returned in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from content_banner", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // The OrThrow lookups fail at once if a column is absent, whereas readRow skips
            // missing columns.
            int _cursorIndexOfBannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_id");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfBannerMarsherJson = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerMarsherJson");
            int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
            // The list is sized from getCount, so an empty table gives an empty list rather than
            // null.
            List<ContentBanner> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ContentBanner _item = new ContentBanner();
                String bannerMarsherJson = null;
                _item.setBannerId(_cursor.isNull(_cursorIndexOfBannerId) ? null : _cursor.getString(_cursorIndexOfBannerId));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                if (!_cursor.isNull(_cursorIndexOfBannerMarsherJson)) {
                    bannerMarsherJson = _cursor.getString(_cursorIndexOfBannerMarsherJson);
                }
                _item.setBannerMarsherJson(bannerMarsherJson);
                _item.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public int updateBannerJson(String bannerId, String data) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is shared across calls, so the release in finally is what lets a later
        // call reuse it.
        SupportSQLiteStatement stmt = this.__updateAdapterContentBanner.acquire();
        // Binding order matches the SQL: position 1 is the new JSON and position 2 is the id in
        // the WHERE clause.
        if (data == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, data);
        }
        if (bannerId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, bannerId);
        }
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed, so 0 means no row had that banner id.
            int _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__updateAdapterContentBanner.release(stmt);
        }
    }

    public List getBannersByQuery(SupportSQLiteQuery sql) {
        this.__db.assertNotSuspendingTransaction();
        // The caller keeps ownership of the query object; only the cursor is closed here.
        Cursor c = DBUtil.query(this.__db, sql, false, null);
        try {
            List<ContentBanner> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // readRow looks up the column indexes again for each row, so the cursor can be
                // mapped without knowing its projection in advance.
                result.add(readRow(c));
            }
            return result;
        } finally {
            c.close();
        }
    }

    // Columns missing from a raw query's result are left at their defaults.
    public final ContentBanner readRow(Cursor cursor) {
        // getColumnIndex returns -1 for an absent column. For example, "select banner_id from
        // content_banner" yields items whose type and JSON stay null and whose playCount stays 0.
        int _cursorIndexOfBannerId = cursor.getColumnIndex("banner_id");
        int _cursorIndexOfType = cursor.getColumnIndex("type");
        int _cursorIndexOfBannerMarsherJson = cursor.getColumnIndex("bannerMarsherJson");
        int _cursorIndexOfPlayCount = cursor.getColumnIndex("playCount");
        ContentBanner item = new ContentBanner();
        if (_cursorIndexOfBannerId != -1) {
            item.setBannerId(cursor.isNull(_cursorIndexOfBannerId) ? null : cursor.getString(_cursorIndexOfBannerId));
        }
        if (_cursorIndexOfType != -1) {
            item.setType(cursor.isNull(_cursorIndexOfType) ? null : cursor.getString(_cursorIndexOfType));
        }
        if (_cursorIndexOfBannerMarsherJson != -1) {
            item.setBannerMarsherJson(cursor.isNull(_cursorIndexOfBannerMarsherJson) ? null : cursor.getString(_cursorIndexOfBannerMarsherJson));
        }
        if (_cursorIndexOfPlayCount != -1) {
            item.setPlayCount(cursor.getInt(_cursorIndexOfPlayCount));
        }
        return item;
    }
}
