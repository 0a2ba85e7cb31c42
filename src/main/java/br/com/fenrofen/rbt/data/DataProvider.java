/*
 * Caches the app's tone boxes and ringtone boxes loaded from RbtDB and answers queries over them,
 * matching tones by id and callers by msisdn. Writes go to the database first, then updateData
 * reloads both lists, and finally the caller's device contact is rebuilt or removed through
 * ContactsManager. create must run before getInstance returns anything; each create replaces the
 * instance with a fresh database read. Lookups by caller return new box objects, while
 * getRingtonesBox hands out the cached list itself.
 */
package br.com.fenrofen.rbt.data;

import android.content.Context;

import br.com.fenrofen.rbt.data.database.RbtDB;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import java.util.ArrayList;

public class DataProvider {

    private static DataProvider dataProvider;
    private RbtDB rbtDB;

    private ArrayList<ToneBox> toneBoxes;
    private ArrayList<RingtoneBox> ringtoneBoxes;

    public static DataProvider getInstance() {
        return dataProvider;
    }

    public static DataProvider create(Context c) {
        return (dataProvider = new DataProvider(c));
    }

    /**
     * Only callers with a msisdn are returned, since msisdn is the key the caller lookups below
     * match on.
     */
    public ArrayList<Caller> getCallers() {
        ArrayList<Caller> callers = new ArrayList<>();

        for (ToneBox tb : toneBoxes) {
            if (tb.getCaller() != null && tb.getCaller().getMsisdn() != null)
                callers.add(tb.getCaller());
        }

        return callers;
    }

    public ArrayList<Caller> getCallersRingtone() {
        ArrayList<Caller> callers = new ArrayList<>();

        for (RingtoneBox rb : ringtoneBoxes) {
            if (rb.getCaller() != null && rb.getCaller().getMsisdn() != null)
                callers.add(rb.getCaller());
        }

        return callers;
    }

    /**
     * A box is added once per matching tone, so a box holding the same tone id twice appears
     * twice.
     */
    public ArrayList<ToneBox> findToneBoxesByTone(Tone tone) {
        ArrayList<ToneBox> boxes = new ArrayList<>();

        for (ToneBox box : toneBoxes) {

            for (Tone t : box.getTones()) {
                if (t.getId().compareTo(tone.getId()) == 0)
                    boxes.add(box);
            }
        }

        return boxes;
    }

    private ToneBox findToneBox(String boxId) {
        for (ToneBox tb : toneBoxes) {
            if (tb.getId().compareTo(boxId) == 0) {
                return tb;
            }
        }
        return null;
    }

    /**
     * A null id on either side counts as no match rather than failing.
     */
    private RingtoneBox findRingtoneBox(String boxId) {
        for (RingtoneBox tb : ringtoneBoxes) {
            if (tb.getId() != null && boxId != null && tb.getId().equals(boxId))
                return tb;
        }
        return null;
    }

    /**
     * Returns a new ToneBox built from the match rather than the cached object.
     */
    ToneBox findToneBoxByCaller(Caller existent) {
        for (ToneBox tb : toneBoxes) {
            if (tb.getCallerId() != null && tb.getCallerId().equals(existent.getMsisdn())) {
                return new ToneBox(tb);
            }
        }
        return null;
    }

    RingtoneBox findRingtoneBoxByCaller(Caller existent) {
        if (existent != null) {
            for (RingtoneBox tb : ringtoneBoxes) {
                if (tb.getCallerId() != null &&
                        existent.getMsisdn() != null &&
                        tb.getCallerId().compareTo(existent.getMsisdn()) == 0) {
                    return new RingtoneBox(tb);
                }
            }

        }
        return null;
    }

    /**
     * Only a default box counts; the first default box holding a tone with the saved tone's id is
     * returned as a new box.
     */
    ToneBox findDefaultToneBox(Tone saved) {
        for (ToneBox tb : toneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    if (t.getId().compareTo(saved.getId()) == 0 && tb.isDefault()) {
                        return new ToneBox(tb);
                    }
                }
        }
        return null;
    }

    RingtoneBox findDefaultRingtoneBox(Tone saved) {
        for (RingtoneBox tb : ringtoneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    if (t.getId().equals(saved.getId()) && tb.isDefault()) {
                        return new RingtoneBox(tb);
                    }
                }
        }
        return null;
    }

    /**
     * Any box, default or personal, counts.
     */
    public boolean isActivated(Tone track) {
        for (ToneBox tb : toneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    if (t.getId().equals(track.getId())) {
                        return true;
                    }
                }
        }
        return false;
    }

    public boolean isRingtoneActivated(Tone track) {
        for (RingtoneBox tb : ringtoneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    if (t.getId().equals(track.getId())) {
                        return true;
                    }
                }
        }
        return false;
    }


    /**
     * Chequea si un tono esta activado para todos.
     */
    public boolean isAllCallers(Tone saved) {
        // True unless the tone sits in some non-default box. Example: a tone only in the default
        // box gives true, a tone in a personal box gives false, and a tone in no box at all also
        // gives true.
        for (ToneBox tb : toneBoxes) {
            if (!tb.isDefault()) {

                if (tb.getTones() != null) {
                    for (Tone t : tb.getTones()) {
                        if (t.getId().compareTo(saved.getId()) == 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean isRingtoneAllCallers(Tone saved) {
        // Unlike isAllCallers, this is true only when a default ringtone box holds the tone, so a
        // ringtone in no box gives false.
        for (RingtoneBox tb : ringtoneBoxes) {
            if (tb.isDefault()) {
                if (tb.getTones() != null) {
                    for (Tone t : tb.getTones()) {
                        if (t.getId().compareTo(saved.getId()) == 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Chequea si un tono esta en un buzon por defecto.
     */
    public boolean isAllCallersW(Tone saved) {
        // Same test as isRingtoneAllCallers, applied to tone boxes.
        for (ToneBox tb : toneBoxes) {
            if (tb.isDefault()) {

                if (tb.getTones() != null) {
                    for (Tone t : tb.getTones()) {
                        if (t.getId().compareTo(saved.getId()) == 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    public boolean isCallerInTone(Context context, Tone tone, Caller caller) {
        // Only callers of personal boxes holding the tone are compared, each through
        // CallerLoader.isEquivalent.
        ArrayList<Caller> callers = findCallersFromTone(tone);

        if (callers != null) {
            for (Caller c : callers) {
                if (CallerLoader.isEquivalent(c, caller)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every caller from the given index on already has the tone, as when the last
     * callers of a list were skipped.
     */
    public boolean areCallersInTone(Context context, Tone tone, ArrayList<Caller> callers, int from) {
        // Checks indices from through the end; from equal to the size checks nothing and returns
        // true. Example: three callers with from 1 checks indices 1 and 2.
        for (int i = from; i < callers.size(); i++) {
            if (!isCallerInTone(context, tone, callers.get(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean isCallerInRingtone(Tone tone, Caller caller) {
        ArrayList<Caller> callers = findCallersFromRingtone(tone);

        if (callers != null) {
            for (Caller c : callers) {
                if (CallerLoader.isEquivalent(c, caller)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Caller> findCallersFromTone(Tone tone) {
        ArrayList<Caller> callers = new ArrayList<>();

        for (ToneBox tb : toneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    // The break adds each personal box's caller at most once, even when the box
                    // lists the tone twice.
                    if (t.getId().compareTo(tone.getId()) == 0 &&
                            tb.getToneBoxType() == ToneBox.UserToneBoxType.PERSONAL) {

                        callers.add(tb.getCaller());
                        break;
                    }
                }
        }

        return callers;
    }

    public ArrayList<Caller> findCallersFromRingtone(Tone tone) {
        ArrayList<Caller> callers = new ArrayList<>();

        for (RingtoneBox tb : ringtoneBoxes) {
            if (tb.getTones() != null)
                for (Tone t : tb.getTones()) {
                    if (t.getId().compareTo(tone.getId()) == 0 &&
                            tb.getRingtoneBoxType() == RingtoneBox.RingtoneBoxType.PERSONAL) {

                        callers.add(tb.getCaller());
                        break;
                    }
                }
        }

        return callers;
    }


    public ArrayList<Tone> getTonesFromCaller(Caller caller) {
        ArrayList<Tone> tones = new ArrayList<>();

        ToneBox box = findToneBoxByCaller(caller);

        // A caller without a box yields an empty list; otherwise each tone is copied.
        if (box == null) return tones;

        for (Tone t : box.getTones())
            tones.add(new Tone(t));

        return tones;
    }

    public ArrayList<Tone> getRingtonesFromCaller(Caller caller) {
        ArrayList<Tone> tones = new ArrayList<>();

        RingtoneBox box = findRingtoneBoxByCaller(caller);

        if (box == null) return tones;

        for (Tone t : box.getTones())
            tones.add(new Tone(t));

        return tones;
    }

    private boolean isInArray(ArrayList<Tone> tones, Tone tgt) {
        for (Tone candidate : tones) {
            if (candidate.getId().compareTo(tgt.getId()) == 0)
                return true;
        }
        return false;
    }

    public ArrayList<Tone> getTones() {
        ArrayList<Tone> tones = new ArrayList<>();

        // Keeps the first copy of each tone id in box order; isInArray makes this a linear scan
        // per tone.
        for (ToneBox tb : toneBoxes) {

            for (Tone t : tb.getTones())
                if (!isInArray(tones, t)) {
                    tones.add(new Tone(t));
                }
        }
        return tones;
    }

    public ArrayList<Tone> getRingtones() {
        ArrayList<Tone> tones = new ArrayList<>();

        for (RingtoneBox tb : ringtoneBoxes) {

            for (Tone t : tb.getTones())
                if (!isInArray(tones, t)) {
                    tones.add(new Tone(t));
                }
        }
        return tones;
    }

    public ArrayList<RingtoneBox> getRingtonesBox() {
        // The cached list itself, not a copy; after any reload this reference still points to the
        // old list.
        return ringtoneBoxes;
    }

    private DataProvider(Context c) {
        // Both lists are loaded at construction, so queries work straight after create.
        rbtDB = new RbtDB(c);

        updateData();
    }

    private void updateData() {
        toneBoxes = rbtDB.selectToneBoxes();
        ringtoneBoxes = rbtDB.selectRingtoneBoxes();
    }

    void setToneBoxes(Context context, ArrayList<ToneBox> boxes) {
        // The cache is swapped and the database truncated before the new boxes are inserted. With
        // null, the cache becomes empty, truncation still runs, and no contact sync follows;
        // otherwise all tone contacts are rebuilt on a background task.
        toneBoxes = boxes != null ? boxes : new ArrayList<ToneBox>();

        rbtDB.truncate();
        if (boxes == null) return;

        for (ToneBox tb : boxes) {
            rbtDB.insertToneBox(tb);
        }
        ContactsManager.syncAsync(context, false);
    }

    void removeToneFromToneBox(Context context, Tone tone, ToneBox box) {
        if (tone == null) return;

        // The database row is removed only when the box is cached, but the reload and contact
        // check run either way; tb is the pre-reload object and is used only for its caller.
        ToneBox tb = findToneBox(box.getId());

        if (tb != null) {
            rbtDB.removeToneFromToneBox(tone, tb);
        }
        updateData();
        if (tb != null && tb.getCaller() != null) {
            removeContact(context, tb.getCaller(), false);
        }
    }

    public void removeRingtoneFromRingtoneBox(Context context, Tone tone, RingtoneBox box) {
        if (tone == null) return;

        RingtoneBox tb = findRingtoneBox(box.getId());

        // Unlike the tone path, the passed box goes to the database even when it is not cached.
        rbtDB.removeRingtoneFromRingtoneBox(tone, box);
        updateData();

        if (tb != null && tb.getCaller() != null) {
            removeContact(context, tb.getCaller(), true);
        }
    }

    void removeToneFromCaller(Context context, Tone tone, Caller existent) {
        if (tone == null) return;

        ToneBox tb = findToneBoxByCaller(existent);

        rbtDB.removeToneFromToneBox(tone, tb);
        updateData();

        removeContact(context, existent, false);
    }

    public void removeRingtoneFromCaller(Context context, Tone tone, Caller existent) {
        if (tone == null) return;

        RingtoneBox tb = findRingtoneBoxByCaller(existent);

        // Nothing happens, not even a reload, when the caller has no ringtone box with an id.
        if (tb != null && tb.getId() != null) {
            rbtDB.removeRingtoneFromRingtoneBox(tone, tb);
            updateData();

            removeContact(context, existent, true);
        }

    }

    /**
     * Removes the contact only when, after reload, no box of the matching kind remains for the
     * caller.
     */
    private void removeContact(Context context, Caller caller, boolean ringtone) {
        // The check runs on the reloaded lists, so every caller in this class calls updateData
        // first; a caller who still has a box of that kind keeps their contact.
        if (caller != null &&
                (ringtone ? findRingtoneBoxByCaller(caller) : findToneBoxByCaller(caller)) == null)
            ContactsManager.removeContactAsync(context, caller, ringtone);
    }

    void addToneToToneBox(Context context, ToneBox box) {
        ToneBox tb = findToneBox(box.getId());

        // A new box is appended and inserted whole; for a known box only the new tones are
        // inserted under its id. The in-memory append is replaced anyway by the reload that
        // follows.
        if (tb == null) {
            toneBoxes.add(box);
            rbtDB.insertToneBox(box);
        } else {
            tb.getTones().addAll(box.getTones());

            for (Tone t : box.getTones()) {
                rbtDB.insertToneIntoToneBox(box.getId(), t);
            }
        }
        updateData();
        // Rebuilds the caller's contact with the updated tone text; a null caller is skipped in
        // addContact.
        addContact(context, box.getCaller(), false);
    }

    public void addRingtoneToRingtoneBox(Context context, RingtoneBox box) {
        RingtoneBox tb = findRingtoneBox(box.getId());

        if (tb == null) {
            ringtoneBoxes.add(box);
            rbtDB.insertRingtoneBox(box);
        } else {
            tb.getTones().addAll(box.getTones());

            for (Tone t : box.getTones()) {
                rbtDB.insertRingtoneIntoRingtoneBox(box.getId(), t);
            }
        }
        updateData();
        addContact(context, box.getCaller(), true);
    }

    String getTonesStringFromCaller(Caller eq) {
        ArrayList<Tone> tones = getTonesFromCaller(eq);

        StringBuilder stringBuilder = new StringBuilder();
        // Example: tones named A and B give "Tonos: A, B"; no tones give "Tonos: " alone.
        stringBuilder.append("Tonos: ");

        for (int i = 0; i < tones.size(); i++) {
            if (i == 0) {
                stringBuilder.append(tones.get(i).getName());
            } else {
                stringBuilder.append(", ");
                stringBuilder.append(tones.get(i).getName());
            }

        }

        return stringBuilder.toString();
    }

    String getRingtoneStringFromCaller(Caller eq) {

        ArrayList<Tone> tones = getRingtonesFromCaller(eq);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Tonos: ");

        for (int i = 0; i < tones.size(); i++) {
            if (i == 0) {
                stringBuilder.append(tones.get(i).getName());
            } else {
                stringBuilder.append(", ");
                stringBuilder.append(tones.get(i).getName());
            }

        }

        return stringBuilder.toString();
    }


    private void addContact(Context context, Caller caller, boolean isRingtone) {
        // The tone text is built on the calling thread before the task starts, so it reflects the
        // state right after the write.
        if (caller != null)
            ContactsManager.addContactEquivalentAsync(context, caller,
                    isRingtone ? getRingtoneStringFromCaller(caller) : getTonesStringFromCaller(caller), isRingtone);
    }
}
