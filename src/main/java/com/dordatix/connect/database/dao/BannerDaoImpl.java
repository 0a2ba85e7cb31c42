package com.dordatix.connect.database.dao;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.j;
import androidx.room.k;
import androidx.room.w;
import androidx.room.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over content_banner. Every method maps columns by the names banner_id, type,
 * bannerMarsherJson and playCount, so renaming a column means changing each of these strings.
 */
public final class BannerDaoImpl implements BannerDao {
    public final w __db;
    public final j __deletionAdapterOfContentBanner;
    public final k __insertionAdapterOfContentBanner;
    public final c0 __updateAdapterContentBanner;

    public BannerDaoImpl(w __db2) {
        this.__db = __db2;
        this.__insertionAdapterOfContentBanner = new k<ContentBanner>(__db2) {
            public String e() {
                // A row that conflicts on a unique key is replaced rather than rejected, so
                // inserting an existing banner overwrites all four columns.
                return "INSERT OR REPLACE INTO `content_banner` (`banner_id`,`type`,`bannerMarsherJson`,`playCount`) VALUES (?,?,?,?)";
            }

            // Parameter indexes follow the column list above: 1 id, 2 type, 3 JSON, 4 playCount.
            // playCount is a primitive, so it has no null branch.
            public void i(androidx.sqlite.db.k statement, ContentBanner value) {
                if (value.getBannerId() == null) {
                    statement.g0(1);
                } else {
                    statement.r(1, value.getBannerId());
                }
                if (value.getType() == null) {
                    statement.g0(2);
                } else {
                    statement.r(2, value.getType());
                }
                if (value.getBannerMarsherJson() == null) {
                    statement.g0(3);
                } else {
                    statement.r(3, value.getBannerMarsherJson());
                }
                statement.J(4, (long) value.getPlayCount());
            }
        };
        this.__deletionAdapterOfContentBanner = new j<ContentBanner>(__db2) {
            public String e() {
                // When the id binds as NULL, = matches no row. The update below uses IS and does
                // match such rows.
                return "DELETE FROM `content_banner` WHERE `banner_id` = ?";
            }

            public void i(androidx.sqlite.db.k statement, ContentBanner value) {
                if (value.getBannerId() == null) {
                    statement.g0(1);
                } else {
                    statement.r(1, value.getBannerId());
                }
            }
        };
        this.__updateAdapterContentBanner = new c0(__db2) {
            public String e() {
                // IS instead of = lets a null bannerId match rows whose banner_id is NULL. Only
                // the JSON column changes; type and playCount keep their values.
                return "UPDATE content_banner SET bannerMarsherJson= ? WHERE banner_id IS ? ";
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    public void insert(ContentBanner contentBanner) {
        this.__db.d();
        this.__db.e();
        try {
            this.__insertionAdapterOfContentBanner.j(contentBanner);
            this.__db.D();
        } finally {
            this.__db.i();
        }
    }

    public void delete(ContentBanner contentBanner) {
        this.__db.d();
        this.__db.e();
        try {
            this.__deletionAdapterOfContentBanner.j(contentBanner);
            this.__db.D();
        } finally {
            this.__db.i();
        }
    }

    public List getAll() {
        // Reads the whole table; an empty table gives an empty list.
        z _statement = z.e("select * from content_banner", 0);
        this.__db.d();
        Cursor _cursor = androidx.room.util.b.b(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfBannerId = androidx.room.util.a.d(_cursor, "banner_id");
            int _cursorIndexOfType = androidx.room.util.a.d(_cursor, "type");
            int _cursorIndexOfBannerMarsherJson = androidx.room.util.a.d(_cursor, "bannerMarsherJson");
            int _cursorIndexOfPlayCount = androidx.room.util.a.d(_cursor, "playCount");
            // Sized from the row count so the list never has to grow.
            List<ContentBanner> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ContentBanner _item = new ContentBanner();
                String str = null;
                _item.setBannerId(_cursor.isNull(_cursorIndexOfBannerId) ? null : _cursor.getString(_cursorIndexOfBannerId));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                if (!_cursor.isNull(_cursorIndexOfBannerMarsherJson)) {
                    str = _cursor.getString(_cursorIndexOfBannerMarsherJson);
                }
                _item.setBannerMarsherJson(str);
                _item.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.m();
        }
    }

    public int updateBannerJson(String bannerId, String data) {
        this.__db.d();
        androidx.sqlite.db.k stmt = this.__updateAdapterContentBanner.b();
        // Placeholder 1 is the new JSON and placeholder 2 is the id, the reverse of the method's
        // argument order.
        if (data == null) {
            stmt.g0(1);
        } else {
            stmt.r(1, data);
        }
        if (bannerId == null) {
            stmt.g0(2);
        } else {
            stmt.r(2, bannerId);
        }
        this.__db.e();
        try {
            int _result = stmt.s();
            this.__db.D();
            return _result;
        } finally {
            this.__db.i();
            this.__updateAdapterContentBanner.h(stmt);
        }
    }

    /**
     * The caller's query decides which columns come back, so rows go through readRow, which skips
     * any that are absent.
     */
    public List getBannersByQuery(androidx.sqlite.db.j sql) {
        this.__db.d();
        Cursor c = androidx.room.util.b.b(this.__db, sql, false, null);
        try {
            List<ContentBanner> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                result.add(readRow(c));
            }
            return result;
        } finally {
            c.close();
        }
    }

    // Columns missing from a raw query's result are left at their defaults.
    public final ContentBanner readRow(Cursor cursor) {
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
