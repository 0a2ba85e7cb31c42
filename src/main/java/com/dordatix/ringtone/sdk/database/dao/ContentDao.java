/*
 * Declares the data-access methods for content_table rows: insert that aborts on conflict, lookup
 * by contentId, listing all rows, delete by item, and an update of two path columns that returns
 * the changed-row count.
 */
package com.dordatix.ringtone.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dordatix.ringtone.sdk.model.ContentItem;

import java.util.List;

@Dao
public interface ContentDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ContentItem contentItem);

    @Query("SELECT * FROM  content_table WHERE  contentId IS :contentId")
    ContentItem getByContentId(String contentId);

    @Query("select * from content_table")
    List<ContentItem> getAllContent();

    @Delete
    void delete(ContentItem contentItem);


    @Query("UPDATE content_table SET downloadedContentPath = :downloadedContentPath ,ringtone_path= :ringtonePath WHERE contentId IS :contentId ")
    int updatePaths(String contentId, String downloadedContentPath, String ringtonePath);
}
