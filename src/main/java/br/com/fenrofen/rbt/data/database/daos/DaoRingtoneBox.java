/*
 * Saves and loads ringtone boxes, named sets of tones aimed at all callers, at one caller group or
 * at one caller. Saving writes the group or the caller through their DAOs, upserts the box row,
 * then upserts each tone and its link to the box. Loading reverses this: the type and link columns
 * decide which caller target to resolve, and the tones come back through the link table.
 */
package br.com.fenrofen.rbt.data.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;

public class DaoRingtoneBox extends BaseDao {

    public static final String TABLE_NAME = "RingtoneBox";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CALLER_GROUP_ID = "callerGroupId";
    public static final String COLUMN_CALLER = "caller";
    public static final String COLUMN_USER_TONE_BOX_TYPE = "ringtoneBoxType";

    public DaoRingtoneBox() {
        // Index order read by selectRingtoneBoxes: 0 id, 1 name, 2 type, 3 caller msisdn, 4 caller
        // group id.
        super(TABLE_NAME, new String[]{
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_USER_TONE_BOX_TYPE,
                COLUMN_CALLER,
                COLUMN_CALLER_GROUP_ID
        });
    }

    /**
     * Deletes the box row only; its tone links are removed by removeRingtoneBox.
     */
    public void remove(SQLiteDatabase db, String toneBoxId) {
        super.remove(db, COLUMN_ID, toneBoxId);
    }

    /**
     * Deletes the link between this box and each of its listed tones; the box row and the tone
     * rows remain.
     */
    public void removeRingtoneBox(SQLiteDatabase db, RingtoneBox ringtoneBox) {
        final ArrayList<Tone> tones = ringtoneBox.getTones();
        if (tones != null) {
            for (Tone tone : tones) {
                final DaoRingtoneBoxTone daoUserToneBoxTone = new DaoRingtoneBoxTone();
                daoUserToneBoxTone.removeRingtoneBoxTone(db, tone.getId(), ringtoneBox.getId());
            }
        }
    }

    /**
     * The target column is chosen in this order: a group with at least one caller fills
     * callerGroupId; otherwise a non-empty callerId fills caller; otherwise neither is set. The
     * group or caller row is written before the box row that refers to it.
     */
    public void insertOrUpdate(SQLiteDatabase db, RingtoneBox userToneBox) {
        final ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_ID, userToneBox.getId());
        contentValues.put(COLUMN_NAME, userToneBox.getName());
        // Stored by enum name, which selectRingtoneBoxes compares against DEFAULT when it loads
        // the box.
        contentValues.put(COLUMN_USER_TONE_BOX_TYPE, userToneBox.getRingtoneBoxType().name());

        if (userToneBox.getCallerGroup() != null && userToneBox.getCallerGroup().getCallers() != null && userToneBox.getCallerGroup().getCallers().size() > 0) {
            contentValues.put(COLUMN_CALLER_GROUP_ID, userToneBox.getCallerGroup().getId());
            final DaoCallerGroup daoCallerGroup = new DaoCallerGroup();
            daoCallerGroup.insertOrUpdate(db, userToneBox.getCallerGroup());
        } else if (userToneBox.getCallerId() != null && userToneBox.getCallerId().compareTo("") != 0) {
            contentValues.put(COLUMN_CALLER, userToneBox.getCallerId());
            final DaoCaller daoCaller = new DaoCaller();
            daoCaller.insertOrUpdate(db, userToneBox.getCaller());
        }
        super.insertOrUpdate(db, contentValues, COLUMN_ID, userToneBox.getId());

        // Each tone row is upserted and then linked to the box; a null tone list leaves the links
        // untouched.
        if (userToneBox.getTones() != null) {
            final ArrayList<Tone> tones = userToneBox.getTones();
            final DaoTone daoTone = new DaoTone();
            final DaoRingtoneBoxTone daoUserToneBoxTone = new DaoRingtoneBoxTone();
            // A new box gets its id from the autoincrement insert above
            final String idRingtoneBox = userToneBox.getId() == null ? super.getLastId(db) : userToneBox.getId();
            for (Tone tone : tones) {
                daoTone.insertOrUpdate(db, tone);
                daoUserToneBoxTone.insertOrUpdate(db, idRingtoneBox, tone.getId());
            }
        }
    }

    /**
     * Loads all boxes ordered by name. The main cursor stays open while the nested DAOs query the
     * same database for groups, callers and tones.
     */
    public ArrayList<RingtoneBox> selectRingtoneBoxes(SQLiteDatabase db) {
        final ArrayList<RingtoneBox> result = new ArrayList<>();
        final Cursor c = select(db, COLUMN_ID, null, COLUMN_NAME);
        if (c.moveToFirst() && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                final RingtoneBox ringtoneBox = new RingtoneBox();
                result.add(ringtoneBox);
                // The id column is an integer, read as int and turned into a string for the model,
                // e.g. 7 becomes "7".
                ringtoneBox.setId(String.valueOf(c.getInt(0)));
                ringtoneBox.setName(c.getString(1));
                ringtoneBox.setRingtoneBoxType(c.getString(2));
                // A DEFAULT box targets all callers and skips the caller lookups; for other types
                // a non-null group id is used before the caller msisdn.
                if (c.getString(2).compareTo(RingtoneBox.RingtoneBoxType.DEFAULT.name()) == 0) {
                    ringtoneBox.setAllCallers();
                } else {
                    if (c.getString(4) != null) {
                        final DaoCallerGroup daoCallerGroup = new DaoCallerGroup();
                        ringtoneBox.setCallerGroup(daoCallerGroup.selectCallerGroup(db, c.getString(4)));
                    } else {
                        final DaoCaller daoCaller = new DaoCaller();
                        ringtoneBox.setCaller(daoCaller.selectCaller(db, c.getString(3)));
                    }
                }
                final DaoRingtoneBoxTone daoUserToneBoxTone = new DaoRingtoneBoxTone();
                ringtoneBox.setTones(daoUserToneBoxTone.selectTonesFromRingtoneBox(db, ringtoneBox.getId()));
                c.moveToNext();
            }
        }
        c.close();
        return result;
    }

    /**
     * The id is an autoincrement integer, unlike the text keys of the caller and callerGroup
     * tables.
     */
    @Override
    protected String getCreateSql() {
        return "create table " + TABLE_NAME + "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_NAME + " text, " +
                COLUMN_CALLER_GROUP_ID + " text, " +
                COLUMN_CALLER + " text, " +
                COLUMN_USER_TONE_BOX_TYPE + " text,  " +
                "FOREIGN KEY(" + COLUMN_CALLER_GROUP_ID + ") REFERENCES " + DaoCallerGroup.TABLE_NAME + "(" + DaoCallerGroup.COLUMN_ID + ") " +
                "FOREIGN KEY(" + COLUMN_CALLER + ") REFERENCES " + DaoCaller.TABLE_NAME + "(" + DaoCaller.COLUMN_MSISDN + ")" +
                ")";
    }
}
