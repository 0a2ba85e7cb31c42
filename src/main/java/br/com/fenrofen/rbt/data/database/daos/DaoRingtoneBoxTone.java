/*
 * Stores and queries the links between ringtone boxes and tones in the ringtoneBoxTone table, one
 * row per (box id, tone id) pair. selectTonesFromRingtoneBox joins these links with the tone table
 * to rebuild Tone objects. insertOrUpdate adds a link, the has methods test whether any link names
 * a given box or tone, and the remove methods delete links by box or by exact pair. Every method
 * uses the open SQLiteDatabase passed in by the caller.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;
import java.util.Collections;

public class DaoRingtoneBoxTone extends BaseDao {

    public static final String TABLE_NAME = "ringtoneBoxTone";

    public static final String COLUMN_TONE_ID = "toneId";
    public static final String COLUMN_TONE_BOX_ID = "toneBoxId";

    public DaoRingtoneBoxTone() {
        super(TABLE_NAME, new String[]{
                COLUMN_TONE_BOX_ID,
                COLUMN_TONE_ID,
        });
    }

    public ArrayList<Tone> selectTonesFromRingtoneBox(SQLiteDatabase db, String ringtoneBoxId) {
        // A null id can never match a row
        if (ringtoneBoxId == null) {
            return new ArrayList<>();
        }
        // Table and column names come from constants through String.format, while the box id is
        // bound as the ? argument; the select list fixes positions 0 to 7 read below, and with no
        // ORDER BY the row order is left to SQLite.
        String query = String.format("SELECT t.id, t.idPhonogram, t.name, t.previewUrl, t.artistName, t.albumImage, t.albumImageUrl, t.pathTrueTone " +
                        "FROM %s tbt, %s t " +
                        "WHERE tbt.%s=? " +
                        "AND tbt.%s=t.id",
                DaoRingtoneBoxTone.TABLE_NAME, DaoTone.TABLE_NAME, DaoRingtoneBoxTone.COLUMN_TONE_BOX_ID, DaoRingtoneBoxTone.COLUMN_TONE_ID);
        Cursor cursor = db.rawQuery(query, new String[]{ringtoneBoxId});
        Tone tone;
        ArrayList<Tone> tones = new ArrayList<>();
        // moveToFirst returns false on an empty result, so a box with no links yields an empty
        // list.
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
                // The tone table holds a single path column, so the list always has one element; a
                // NULL column gives a list holding null rather than an empty list.
                tone.setPathTrueTone(new ArrayList<>(Collections.singletonList(cursor.getString(7))));
                tones.add(tone);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return tones;
    }

    public void insertOrUpdate(SQLiteDatabase db, String ringtoneBoxId, String toneId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TONE_ID, toneId);
        values.put(COLUMN_TONE_BOX_ID, ringtoneBoxId);
        // The values plus both column/value pairs go to BaseDao.insertRelationship; the composite
        // primary key in getCreateSql keeps each (box, tone) pair to one row.
        super.insertRelationship(db, values, COLUMN_TONE_ID, toneId, COLUMN_TONE_BOX_ID, ringtoneBoxId);
    }

    public boolean hasRingtoneBox(SQLiteDatabase db, RingtoneBox ringtoneBox) {
        // True when the returned cursor has at least one row for this box id; the cursor is closed
        // before returning.
        Cursor cursor = super.select(db, COLUMN_TONE_BOX_ID, ringtoneBox.getId(), COLUMN_TONE_BOX_ID);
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

    public void remove(SQLiteDatabase db, String ringtoneBoxId) {
        remove(db, COLUMN_TONE_BOX_ID, ringtoneBoxId);
    }

    public void removeRingtoneBoxTone(SQLiteDatabase db, String toneId, String ringtoneBoxId) {
        remove(db, new String[]{COLUMN_TONE_ID, COLUMN_TONE_BOX_ID}, new String[]{toneId, ringtoneBoxId});
    }

    @Override
    protected String getCreateSql() {
        return "create table ringtoneBoxTone("
                + COLUMN_TONE_BOX_ID + " text ,"
                + COLUMN_TONE_ID + " text,"
                + " FOREIGN KEY(" + COLUMN_TONE_ID + ") REFERENCES tone(id),"
                + " FOREIGN KEY(" + COLUMN_TONE_BOX_ID + ") REFERENCES RingtoneBox(id),"
                + " PRIMARY KEY (" + COLUMN_TONE_BOX_ID + "," + COLUMN_TONE_ID + ")"
                + ")";
    }
}
