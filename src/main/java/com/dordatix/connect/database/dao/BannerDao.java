/*
 * Declares content_banner storage operations: insert, delete, list all, rewrite one banner's JSON,
 * and run caller-built queries.
 */
package com.dordatix.connect.database.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

public interface BannerDao {
    void insert(ContentBanner contentBanner);

    int updateBannerJson(String bannerId, String data);

    void delete(ContentBanner contentBanner);

    List getAll();

    List getBannersByQuery(SupportSQLiteQuery query);
}
