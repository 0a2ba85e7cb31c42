/*
 * Keeps the many-to-many links between tone boxes and tones in the toneBoxTone table. DaoToneBox
 * uses insertOrUpdate after writing each tone, selectTonesFromToneBox when rebuilding a box, and
 * removeToneBoxTone when deleting a box's links. The tones themselves live in the tone table,
 * which the select joins against by id. Each method works on the SQLiteDatabase handed in by the
 * caller.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import java.util.ArrayList;
import java.util.Collections;

public class DaoToneBoxTone extends BaseDao {

    public static final String TABLE_NAME = "toneBoxTone";

    public static final String COLUMN_TONE_ID = "toneId";
    public static final String COLUMN_TONE_BOX_ID = "toneBoxId";

    public DaoToneBoxTone() {
        super(TABLE_NAME, new String[]{
                COLUMN_TONE_BOX_ID,
                COLUMN_TONE_ID,
        });
    }

    public ArrayList<Tone> selectTonesFromToneBox(SQLiteDatabase db, String toneBoxId) {
        // A null id can never match a row
        if (toneBoxId == null) {
            return new ArrayList<>();
        }
        // Only the box id is user data and it is bound through ?, while names are formatted in
        // from constants; columns come back in positions 0 to 7 in the order listed, with no ORDER
        // BY.
        String query = String.format("SELECT t.id, t.idPhonogram, t.name, t.previewUrl, t.artistName, t.albumImage, t.albumImageUrl, t.pathTrueTone " +
                        "FROM %s tbt, %s t " +
                        "WHERE tbt.%s=? " +
                        "AND tbt.%s=t.id",
                DaoToneBoxTone.TABLE_NAME, DaoTone.TABLE_NAME, DaoToneBoxTone.COLUMN_TONE_BOX_ID, DaoToneBoxTone.COLUMN_TONE_ID);
        Cursor cursor = db.rawQuery(query, new String[]{toneBoxId});
        Tone tone;
        ArrayList<Tone> tones = new ArrayList<>();
        // An empty result makes moveToFirst false, so the loop is skipped and an empty list
        // returned.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                tone = new Tone();
                tone.setId(cursor.getString(0));
                tone.setIdPhonogram(cursor.getString(1));
                tone.setName(cursor.getString(2));
                tone.setPreviewUrl(cursor.getString(3));
                tone.setArtistName(cursor.getString(4));
                tone.setAlbumImage(cursor.getString(5));
                tone.setAlbumImageUrl(cursor.getString(6));
                // The stored path is wrapped in a one-element list, so a tone saved with several
                // paths comes back with only its first, and a NULL path comes back as a list
                // holding null.
                tone.setPathTrueTone(new ArrayList<>(Collections.singletonList(cursor.getString(7))));
                tones.add(tone);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return tones;
    }

    public void insertOrUpdate(SQLiteDatabase db, String toneBoxId, String toneId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TONE_ID, toneId);
        values.put(COLUMN_TONE_BOX_ID, toneBoxId);
        // Both key pairs go to BaseDao.insertRelationship; the primary key on (toneBoxId, toneId)
        // allows each pairing once.
        super.insertRelationship(db, values, COLUMN_TONE_ID, toneId, COLUMN_TONE_BOX_ID, toneBoxId);
    }

    public boolean hasToneBox(SQLiteDatabase db, ToneBox toneBox) {
        // Counts rows whose box id matches; any non-zero count means the box has links, and the
        // cursor is closed before returning.
        Cursor cursor = super.select(db, COLUMN_TONE_BOX_ID, toneBox.getId(), COLUMN_TONE_BOX_ID);
        boolean hasItem = (cursor.getCount() != 0);
        cursor.close();
        return hasItem;
    }

    public boolean hasTone(SQLiteDatabase db, Tone tone) {
        Cursor cursor = super.select(db, COLUMN_TONE_ID, tone.getId(), COLUMN_TONE_ID);
        boolean hasTone = (cursor.getCount() != 0);
        cursor.close();
        return hasTone;
    }

    public void remove(SQLiteDatabase db, String toneBoxId) {
        remove(db, COLUMN_TONE_BOX_ID, toneBoxId);
    }

    public void removeToneBoxTone(SQLiteDatabase db, String toneId, String toneBoxId) {
        remove(db, new String[]{COLUMN_TONE_ID, COLUMN_TONE_BOX_ID}, new String[]{toneId, toneBoxId});
    }

    @Override
    protected String getCreateSql() {
        // The foreign keys take their table and column names from DaoTone and DaoToneBox
        // constants, so they follow any change to those names.
        return "create table toneBoxTone("
                + COLUMN_TONE_BOX_ID + " text ,"
                + COLUMN_TONE_ID + " text,"
                + " FOREIGN KEY(" + COLUMN_TONE_ID + ") REFERENCES " + DaoTone.TABLE_NAME + "(" + DaoTone.COLUMN_ID + "),"
                + " FOREIGN KEY(" + COLUMN_TONE_BOX_ID + ") REFERENCES " + DaoToneBox.TABLE_NAME + "(" + DaoToneBox.COLUMN_ID + "),"
                + " PRIMARY KEY (" + COLUMN_TONE_BOX_ID + "," + COLUMN_TONE_ID + ")"
                + ")";
    }
}
