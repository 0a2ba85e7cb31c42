/*
 * Persists download records in the download table, one row per tone id. A write flattens an
 * RbtDownloadData, with its Tone, DownloadData and FullTrackInfo, into columns, and a read
 * rebuilds those objects from the row. The download state is stored as the DownloadState ordinal,
 * so both reading and writing depend on the order of the enum's constants.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.FullTrackInfo;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.service.download.RbtDownloadData;

import com.fenrofen.lib.http.download.DownloadData;

import java.util.ArrayList;

public class DaoDownload extends BaseDao {

    public static final String TABLE_NAME = "download";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PREVIEW_URL = "previewUrl";
    public static final String COLUMN_ARTIST_NAME = "artistName";
    public static final String COLUMN_FILE_PATH = "filePath";
    public static final String COLUMN_URL_DOWNLOAD = "urlDownload";
    public static final String COLUMN_DOWNLOAD_DETAIL_URL = "detailUrl";
    public static final String COLUMN_ALBUM_IMAGE_URL = "albumImageUrl";
    public static final String COLUMN_DOWNLOAD_STATE = "downloadState";

    public DaoDownload() {
        // This list, not the order in the create statement, fixes the cursor indexes 0 to 8 read
        // in selectDownloads.
        super(TABLE_NAME, new String[] {
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_ARTIST_NAME,
                COLUMN_PREVIEW_URL,
                COLUMN_ALBUM_IMAGE_URL,
                COLUMN_FILE_PATH,
                COLUMN_URL_DOWNLOAD,
                COLUMN_DOWNLOAD_DETAIL_URL,
                COLUMN_DOWNLOAD_STATE
        });
    }

    /**
     * The tone, the download data and the tone's full track info are all dereferenced, so each
     * must be non-null. The row is upserted by tone id, so saving the same tone again replaces its
     * earlier record.
     */
    public void insertOrUpdate(SQLiteDatabase db, RbtDownloadData downloadData) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, downloadData.getTone().getId());
        contentValues.put(COLUMN_NAME, downloadData.getTone().getName());
        contentValues.put(COLUMN_PREVIEW_URL, downloadData.getTone().getPreviewUrl());
        contentValues.put(COLUMN_ALBUM_IMAGE_URL, downloadData.getTone().getAlbumImageUrl());
        contentValues.put(COLUMN_ARTIST_NAME, downloadData.getTone().getArtistName());
        contentValues.put(COLUMN_FILE_PATH, downloadData.getDownloadData().getFilePath());
        contentValues.put(COLUMN_URL_DOWNLOAD, downloadData.getDownloadData().getDownloadUrl());
        contentValues.put(COLUMN_DOWNLOAD_DETAIL_URL, downloadData.getTone().getFullTrackInfo().getToneDetailUrl());
        // Stores the constant's position, e.g. DOWNLOADING as 2, not its name.
        contentValues.put(COLUMN_DOWNLOAD_STATE, downloadData.getDownloadState().ordinal());
        super.insertOrUpdate(db, contentValues, COLUMN_ID, downloadData.getTone().getId());
    }

    public void remove(SQLiteDatabase db, String id) {
        super.remove(db, COLUMN_ID, id);
    }

    /**
     * Returns every download ordered by id, or an empty list when the table has no rows.
     */
    public ArrayList<RbtDownloadData> selectDownloads(SQLiteDatabase db) {
        final ArrayList<RbtDownloadData> result = new ArrayList<>();
        final Cursor c = super.select(db, null, null, COLUMN_ID);

        if (c.moveToFirst() && c.getCount() > 0) {
            for (int index = 0; index < c.getCount(); ++index) {
                final RbtDownloadData downloadData = new RbtDownloadData();
                final DownloadData downloadFileData = new DownloadData();
                final Tone tone = new Tone();
                tone.setId(c.getString(0));
                tone.setName(c.getString(1));
                tone.setArtistName(c.getString(2));
                tone.setPreviewUrl(c.getString(3));
                tone.setAlbumImageUrl(c.getString(4));
                downloadData.setTone(tone);
                // No column holds the download id; it is rebuilt from the tone id.
                downloadFileData.setDownloadId(tone.getId());
                downloadFileData.setFilePath(c.getString(5));
                downloadFileData.setDownloadUrl(c.getString(6));
                String detailUrl = c.getString(7);
                final FullTrackInfo fullTrackInfo = new FullTrackInfo();
                // The full track download url has no column of its own and is copied from the
                // stored download url.
                fullTrackInfo.setToneDownloadUrl(downloadFileData.getDownloadUrl());
                fullTrackInfo.setToneDetailUrl(detailUrl);
                tone.setFullTrackInfo(fullTrackInfo);
                downloadData.setTone(tone);
                // Turns the stored int back into a state by position, e.g. 3 gives COMPLETED; a
                // value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
                downloadData.setDownloadState(DownloadState.values()[c.getInt(8)]);
                downloadData.setDownloadData(downloadFileData);
                result.add(downloadData);
                c.moveToNext();
            }
        }
        c.close();
        return result;
    }

    @Override
    protected String getCreateSql() {
        return "create table " + TABLE_NAME + "(" +
                COLUMN_ID + " text primary key, " +
                COLUMN_NAME + " text, " +
                COLUMN_PREVIEW_URL + " text, " +
                COLUMN_ARTIST_NAME + " text, " +
                COLUMN_ALBUM_IMAGE_URL + " text, " +
                COLUMN_URL_DOWNLOAD + " text, " +
                COLUMN_FILE_PATH + " text, " +
                COLUMN_DOWNLOAD_DETAIL_URL + " text, " +
                COLUMN_DOWNLOAD_STATE + " int " +
                ")";
    }

    /**
     * Stored by ordinal, so new constants must be appended at the end; reordering or removing one
     * changes the meaning of rows already saved.
     */
    public enum DownloadState {
        CANCELED,
        FAILED,
        DOWNLOADING,
        COMPLETED,
        ENQUEUED;
    }
}
