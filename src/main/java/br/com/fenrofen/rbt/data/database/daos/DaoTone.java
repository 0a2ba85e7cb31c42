/*
 * Maps Tone objects to rows of the tone table, keyed by the tone id. insertOrUpdate flattens a
 * Tone into ContentValues and hands them to BaseDao with the id as key. Tones are read back by the
 * join queries in the box-link DAOs, which select this table's columns by name.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.Tone;

public class DaoTone extends BaseDao {

    public static final String TABLE_NAME = "tone";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_PHONOGRAM = "idPhonogram";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PREVIEW_URL = "previewUrl";
    public static final String COLUMN_ARTIST_NAME = "artistName";
    public static final String COLUMN_ALBUM_IMAGE = "albumImage";
    public static final String COLUMN_ALBUM_IMAGE_URL = "albumImageUrl";
    public static final String COLUMN_PATH_TRUE_TONE = "pathTrueTone";

    public DaoTone() {
        super(TABLE_NAME, new String[]{
                COLUMN_ID,
                COLUMN_ID_PHONOGRAM,
                COLUMN_NAME,
                COLUMN_PREVIEW_URL,
                COLUMN_ARTIST_NAME,
                COLUMN_ALBUM_IMAGE,
                COLUMN_ALBUM_IMAGE_URL,
                COLUMN_PATH_TRUE_TONE
        });
    }

    public void insertOrUpdate(SQLiteDatabase db, Tone tone) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, tone.getId());
        values.put(COLUMN_ID_PHONOGRAM, tone.getIdPhonogram());
        values.put(COLUMN_NAME, tone.getName());
        values.put(COLUMN_PREVIEW_URL, tone.getPreviewUrl());
        values.put(COLUMN_ARTIST_NAME, tone.getArtistName());
        values.put(COLUMN_ALBUM_IMAGE, tone.getAlbumImage());
        values.put(COLUMN_ALBUM_IMAGE_URL, tone.getAlbumImageUrl());
        // Only the first path is stored, so a tone with paths [a, b] comes back from the join
        // queries as [a]; a null or empty list leaves the column out of the values entirely.
        if (tone.getPathTrueTone() != null && tone.getPathTrueTone().size() > 0) {
            values.put(COLUMN_PATH_TRUE_TONE, tone.getPathTrueTone().get(0));
        }
        // The id is passed again as the key column and value that BaseDao.insertOrUpdate works on.
        super.insertOrUpdate(db, values, COLUMN_ID, tone.getId());
    }

    public void remove(SQLiteDatabase db, String id) {
        super.remove(db, COLUMN_ID, id);
    }

    @Override
    protected String getCreateSql() {
        // id is the primary key, so tones sharing an id share one row.
        return "create table tone("
                + COLUMN_ID + " text primary key, "
                + COLUMN_ID_PHONOGRAM + " text, "
                + COLUMN_NAME + " text, "
                + COLUMN_PREVIEW_URL + " text, "
                + COLUMN_ARTIST_NAME + " text, "
                + COLUMN_ALBUM_IMAGE + " text, "
                + COLUMN_ALBUM_IMAGE_URL + " text, "
                + COLUMN_PATH_TRUE_TONE + " text"
                + ")";
    }
}
