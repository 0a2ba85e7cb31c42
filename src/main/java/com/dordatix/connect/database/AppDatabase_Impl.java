package com.dordatix.connect.database;

import androidx.room.q;
import androidx.room.w;
import androidx.room.y;
import androidx.room.util.f;
import androidx.sqlite.db.g;
import androidx.sqlite.db.h;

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
    public h h(final androidx.room.h configuration) {
        final y callback = new y(configuration, new y.b(1) {
            @Override
            public void a(final g database) {
                // The identity hash inserted here is the same literal passed alongside the
                // callback below, so the two must change together.
                database.q("CREATE TABLE IF NOT EXISTS `content_banner` (`banner_id` TEXT NOT NULL, `type` TEXT, `bannerMarsherJson` TEXT, `playCount` INTEGER NOT NULL, PRIMARY KEY(`banner_id`))");
                database.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                database.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf04274e9e6c31b248cbfad97e1efe12')");
            }

            @Override
            public void b(final g database) {
                // Dropping the table discards every stored banner row.
                database.q("DROP TABLE IF EXISTS `content_banner`");
                if (AppDatabase_Impl.this.h != null) {
                    for (int size = AppDatabase_Impl.this.h.size(), i = 0; i < size; ++i) {
                        ((w.b)AppDatabase_Impl.this.h.get(i)).b(database);
                    }
                }
            }

            @Override
            public void c(final g database) {
                if (AppDatabase_Impl.this.h != null) {
                    for (int size = AppDatabase_Impl.this.h.size(), i = 0; i < size; ++i) {
                        ((w.b)AppDatabase_Impl.this.h.get(i)).a(database);
                    }
                }
            }

            @Override
            public void d(final g database) {
                AppDatabase_Impl.this.a = database;
                AppDatabase_Impl.this.w(database);
                if (AppDatabase_Impl.this.h != null) {
                    for (int size = AppDatabase_Impl.this.h.size(), i = 0; i < size; ++i) {
                        ((w.b)AppDatabase_Impl.this.h.get(i)).c(database);
                    }
                }
            }

            @Override
            public void e(final g database) {
            }

            @Override
            public void f(final g database) {
                androidx.room.util.b.a(database);
            }

            @Override
            public y.c g(final g database) {
                // The expected column map must mirror the CREATE TABLE statement above: banner_id
                // as a non-null TEXT primary key, and playCount as a non-null INTEGER.
                final HashMap<String, f.a> map = new HashMap<String, f.a>(4);
                map.put("banner_id", new f.a("banner_id", "TEXT", true, 1, null, 1));
                map.put("type", new f.a("type", "TEXT", false, 0, null, 1));
                map.put("bannerMarsherJson", new f.a("bannerMarsherJson", "TEXT", false, 0, null, 1));
                map.put("playCount", new f.a("playCount", "INTEGER", true, 0, null, 1));
                final f expected = new f("content_banner", (Map)map, (Set)new HashSet(0), (Set)new HashSet(0));
                final f found = f.a(database, "content_banner");
                // Any difference in columns, types or nullability gives false. The message then
                // carries both descriptions to show what differs.
                return expected.equals(found) ? new y.c(true, null) : new y.c(false, "content_banner(com.dordatix.connect.database.dao.BannerConnectEntity).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
            }
        }, "cf04274e9e6c31b248cbfad97e1efe12", "bdc0fdedc2982052e71831aaae71c692");
        return configuration.c.a(h.b.a(configuration.a).d(configuration.b).c(callback).b());
    }

    @Override
    public q g() {
        return new q(this, (Map)new HashMap(0), (Map)new HashMap(0), "content_banner");
    }

    @Override
    public List j(final Map map) {
        // No migrations are supplied, so the list is always empty.
        return Arrays.asList(new androidx.room.migration.b[0]);
    }

    @Override
    public Map q() {
        final HashMap hashMap = new HashMap();
        hashMap.put(BannerDao.class, BannerDaoImpl.emptyList());
        return hashMap;
    }

    @Override
    public Set p() {
        return (Set)new HashSet();
    }

    @Override
    public BannerDao getBannerDao() {
        // Double-checked creation. The volatile field lets this unlocked read see a fully
        // constructed DAO, and the locked recheck ensures only one is ever built.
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
