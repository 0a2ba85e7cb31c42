/*
 * Persists ToneBox objects in the toneBox table together with what hangs off them: the caller or
 * caller group they target and their tones. insertOrUpdate writes the caller or group, then the
 * box row, then each tone and its link through DaoTone and DaoToneBoxTone. selectToneBoxes reads
 * every box and rebuilds its target and tones with further queries per box. removeToneBox deletes
 * only the tone links of the box it is given.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import java.util.ArrayList;

public class DaoToneBox extends BaseDao {

    public static final String TABLE_NAME = "toneBox";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_USER_TONE_BOX_TYPE = "userToneBoxType";
    public static final String COLUMN_CALLER = "caller";
    public static final String COLUMN_CALLER_GROUP_ID = "callerGroupId";

    public DaoToneBox() {
        super(TABLE_NAME, new String[]{
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_USER_TONE_BOX_TYPE,
                COLUMN_CALLER,
                COLUMN_CALLER_GROUP_ID,
        });
    }

    public void remove(SQLiteDatabase db, String id) {
        super.remove(db, COLUMN_ID, id);
    }

    public void removeToneBox(SQLiteDatabase db, ToneBox toneBox) {
        // Links are deleted for the tones held by the object, so links stored for tones absent
        // from its list remain; the toneBox row and the tone rows are left in place.
        ArrayList<Tone> tones = toneBox.getTones();
        if (tones != null) {
            for (Tone tone : tones) {
                new DaoToneBoxTone().removeToneBoxTone(db, tone.getId(), toneBox.getId());
            }

            //TODO ver se não precisa remover também os grupos / calllers
        }
    }

    public void insertOrUpdate(SQLiteDatabase db, ToneBox toneBox) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, toneBox.getId());
        values.put(COLUMN_NAME, toneBox.getName());
        // The enum name is stored as text and compared by name against DEFAULT in selectToneBoxes.
        values.put(COLUMN_USER_TONE_BOX_TYPE, toneBox.getToneBoxType().name());
        // A caller group is used only when it has at least one caller; otherwise a non-empty
        // caller id is stored, and with neither the box row gets no target column.
        if (toneBox.getCallerGroup() != null && toneBox.getCallerGroup().getCallers() != null && toneBox.getCallerGroup().getCallers().size() > 0) {
            values.put(COLUMN_CALLER_GROUP_ID, toneBox.getCallerGroup().getId());
            new DaoCallerGroup().insertOrUpdate(db, toneBox.getCallerGroup());
        } else if (toneBox.getCallerId() != null && toneBox.getCallerId().compareTo("") != 0) {
            values.put(COLUMN_CALLER, toneBox.getCallerId());
            new DaoCaller().insertOrUpdate(db, toneBox.getCaller());
        }
        super.insertOrUpdate(db, values, COLUMN_ID, toneBox.getId());

        // Each tone row is written before its link, so the link's tone id names a row in the tone
        // table.
        if (toneBox.getTones() != null) {
            ArrayList<Tone> tones = toneBox.getTones();
            DaoTone daoTone = new DaoTone();
            DaoToneBoxTone daoToneBoxTone = new DaoToneBoxTone();

            for (Tone tone : tones) {
                daoTone.insertOrUpdate(db, tone);
                daoToneBoxTone.insertOrUpdate(db, toneBox.getId(), tone.getId());
            }
        }

    }

    public ArrayList<ToneBox> selectToneBoxes(SQLiteDatabase db) {
        Cursor cursor;
        ToneBox toneBox;
        ArrayList<ToneBox> toneBoxes = new ArrayList<>();
        cursor = super.select(db, COLUMN_ID, null, COLUMN_NAME);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                toneBox = new ToneBox();
                toneBoxes.add(toneBox);
                // Positions read here match the constructor's column list: 2 is the type, 3 the
                // caller and 4 the caller group id.
                toneBox.setId(cursor.getString(0));
                toneBox.setName(cursor.getString(1));
                toneBox.setToneBoxType(cursor.getString(2));
                // A DEFAULT box targets all callers and skips both lookups; otherwise a stored
                // group id takes precedence over the caller column, in the same order
                // insertOrUpdate chose them.
                if (cursor.getString(2).compareTo(ToneBox.UserToneBoxType.DEFAULT.name()) == 0) {
                    toneBox.setAllCallers();
                } else if (cursor.getString(4) != null) {
                    toneBox.setCallerGroup(new DaoCallerGroup().selectCallerGroup(db, cursor.getString(4)));
                } else {
                    toneBox.setCaller(new DaoCaller().selectCaller(db, cursor.getString(3)));
                }
                // Each box costs one more join query for its tones, besides the lookup for its
                // caller or group.
                toneBox.setTones(new DaoToneBoxTone().selectTonesFromToneBox(db, toneBox.getId()));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return toneBoxes;
    }

    @Override
    protected String getCreateSql() {
        return "create table toneBox("
                + COLUMN_ID + " text primary key, "
                + COLUMN_NAME + " text, "
                + COLUMN_CALLER_GROUP_ID + " text, "
                + COLUMN_CALLER + " text, "
                + COLUMN_USER_TONE_BOX_TYPE + " text, "
                + " FOREIGN KEY(" + COLUMN_CALLER_GROUP_ID + ") REFERENCES callerGroup(id)"
                + " FOREIGN KEY(" + COLUMN_CALLER + ") REFERENCES caller(msisdn)"
                + ")";
    }
}
