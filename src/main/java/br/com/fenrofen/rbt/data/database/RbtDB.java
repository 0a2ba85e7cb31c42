package br.com.fenrofen.rbt.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrofen.rbt.data.database.daos.DaoDownload;
import br.com.fenrofen.rbt.data.database.daos.DaoRingtoneBox;
import br.com.fenrofen.rbt.data.database.daos.DaoRingtoneBoxTone;
import br.com.fenrofen.rbt.data.database.daos.DaoTone;
import br.com.fenrofen.rbt.data.database.daos.DaoToneBox;
import br.com.fenrofen.rbt.data.database.daos.DaoToneBoxTone;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.service.download.RbtDownloadData;

import java.util.ArrayList;

/**
 * Local store of tone boxes, ringtone boxes and downloads (rbt.db) over MySQLiteHelper and the
 * DAOs. Every instance of one application shares one helper, so one connection serves the app.
 */
public class RbtDB {

    private static MySQLiteHelper helper;
    private static Context helperContext;

    private final SQLiteDatabase db;

    public RbtDB(Context context) {
        synchronized (RbtDB.class) {
            Context appContext = context.getApplicationContext();
            if (helper == null || helperContext != appContext) {
                helper = new MySQLiteHelper(appContext);
                helperContext = appContext;
            }
            db = helper.getWritableDatabase();
        }
    }

    public ArrayList<ToneBox> selectToneBoxes() {
        return new DaoToneBox().selectToneBoxes(db);
    }

    public ArrayList<RingtoneBox> selectRingtoneBoxes() {
        return new DaoRingtoneBox().selectRingtoneBoxes(db);
    }

    /**
     * Empties the tone boxes and their links before the server's list replaces them. Ringtone
     * boxes live only on the device, so they, and the tones and callers they point at, stay.
     */
    public void truncate() {
        new DaoToneBoxTone().truncate(db);
        new DaoToneBox().truncate(db);
    }

    public void insertToneBox(ToneBox toneBox) {
        new DaoToneBox().insertOrUpdate(db, toneBox);
    }

    public void insertToneIntoToneBox(String toneBoxId, Tone tone) {
        new DaoTone().insertOrUpdate(db, tone);
        new DaoToneBoxTone().insertOrUpdate(db, toneBoxId, tone.getId());
    }

    /**
     * A null box holds nothing to remove.
     */
    public void removeToneFromToneBox(Tone tone, ToneBox toneBox) {
        if (toneBox == null) {
            return;
        }
        DaoToneBoxTone daoToneBoxTone = new DaoToneBoxTone();
        daoToneBoxTone.removeToneBoxTone(db, tone.getId(), toneBox.getId());
        // A box whose last tone goes is removed with it, and with it its caller.
        if (!daoToneBoxTone.hasToneBox(db, toneBox)) {
            new DaoToneBox().remove(db, toneBox.getId());
        }
    }

    public void insertRingtoneBox(RingtoneBox ringtoneBox) {
        new DaoRingtoneBox().insertOrUpdate(db, ringtoneBox);
    }

    public void insertRingtoneIntoRingtoneBox(String ringtoneBoxId, Tone tone) {
        new DaoTone().insertOrUpdate(db, tone);
        new DaoRingtoneBoxTone().insertOrUpdate(db, ringtoneBoxId, tone.getId());
    }

    public void removeRingtoneFromRingtoneBox(Tone tone, RingtoneBox ringtoneBox) {
        if (ringtoneBox == null) {
            return;
        }
        DaoRingtoneBoxTone daoRingtoneBoxTone = new DaoRingtoneBoxTone();
        daoRingtoneBoxTone.removeRingtoneBoxTone(db, tone.getId(), ringtoneBox.getId());
        if (!daoRingtoneBoxTone.hasRingtoneBox(db, ringtoneBox)) {
            new DaoRingtoneBox().remove(db, ringtoneBox.getId());
        }
    }

    public ArrayList<RbtDownloadData> selectDownloads() {
        return new DaoDownload().selectDownloads(db);
    }

    public void insertOrUpdateDownload(RbtDownloadData downloadData) {
        new DaoDownload().insertOrUpdate(db, downloadData);
    }

    public void removeDownload(RbtDownloadData downloadData) {
        new DaoDownload().remove(db, downloadData.getDownloadId());
    }
}
