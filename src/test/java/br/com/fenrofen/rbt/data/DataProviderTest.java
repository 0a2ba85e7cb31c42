package br.com.fenrofen.rbt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local store job: DataProvider over RbtDB (rbt.db) keeps tone and ringtone boxes across a
 * reload, and removes a caller's tone from its box.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private static Tone tone(String id) {
        Tone t = new Tone();
        t.setId(id);
        t.setName("Tono " + id);
        t.setArtistName("Artista " + id);
        return t;
    }

    private static ArrayList<String> ids(ArrayList<Tone> tones) {
        ArrayList<String> ids = new ArrayList<>();
        for (Tone t : tones) {
            ids.add(t.getId());
        }
        return ids;
    }

    /** Ana, with her own tone box (t1, t2) and ringtone box (r1), added as the app adds them. */
    private static Caller addCallerWithBoxes(Context context, DataProvider provider) {
        Caller caller = new Caller();
        caller.setName("Ana");
        caller.setMsisdn("5512345678");

        ToneBox personal = new ToneBox();
        personal.setId("box-1");
        personal.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        personal.setCaller(caller);
        personal.setTones(new ArrayList<>(Arrays.asList(tone("t1"), tone("t2"))));
        provider.addToneToToneBox(context, personal);

        RingtoneBox ringtones = new RingtoneBox();
        ringtones.setName("fenrofen");
        ringtones.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.PERSONAL);
        ringtones.setCaller(caller);
        ringtones.setTones(new ArrayList<>(Arrays.asList(tone("r1"))));
        provider.addRingtoneToRingtoneBox(context, ringtones);
        return caller;
    }

    @Test
    public void keepsBoxesAcrossReloadAndRemovesACallersTone() {
        Context context = RuntimeEnvironment.getApplication();
        // RbtApplication.onCreate already opened the store
        DataProvider provider = DataProvider.getInstance();

        Caller caller = addCallerWithBoxes(context, provider);

        ToneBox all = new ToneBox();
        all.setId("box-2");
        all.setAllCallers();
        all.setTones(new ArrayList<>(Arrays.asList(tone("t3"))));
        provider.addToneToToneBox(context, all);

        provider = DataProvider.create(context);

        assertEquals(Arrays.asList("t1", "t2"), ids(provider.getTonesFromCaller(caller)));
        assertTrue(provider.isAllCallersW(tone("t3")));
        assertFalse(provider.isAllCallers(tone("t1")));
        assertEquals(Arrays.asList("r1"), ids(provider.getRingtonesFromCaller(caller)));
        assertTrue(provider.isCallerInRingtone(tone("r1"), caller));
        assertEquals("Artista t1", provider.getTonesFromCaller(caller).get(0).getArtistName());

        provider.removeToneFromCaller(context, tone("t1"), caller);
        assertEquals(Arrays.asList("t2"), ids(provider.getTonesFromCaller(caller)));

        provider = DataProvider.create(context);
        assertEquals(Arrays.asList("t2"), ids(provider.getTonesFromCaller(caller)));
        assertFalse(provider.isActivated(tone("t1")));
        assertTrue(provider.isActivated(tone("t3")));
        assertTrue(provider.isRingtoneActivated(tone("r1")));

        // The server's list (login, user refresh) replaces the tone boxes; ringtones live only here
        ToneBox fromServer = new ToneBox();
        fromServer.setId("box-9");
        fromServer.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        fromServer.setCaller(caller);
        fromServer.setTones(new ArrayList<>(Arrays.asList(tone("t4"))));
        provider.setToneBoxes(context, new ArrayList<>(Arrays.asList(fromServer)));

        provider = DataProvider.create(context);
        assertEquals(Arrays.asList("t4"), ids(provider.getTonesFromCaller(caller)));
        assertFalse(provider.isActivated(tone("t3")));
        assertTrue(provider.isRingtoneActivated(tone("r1")));
    }

    @Test
    public void aCallerWhoseLastToneGoesIsNoLongerListed() {
        Context context = RuntimeEnvironment.getApplication();
        DataProvider provider = DataProvider.getInstance();
        Caller caller = addCallerWithBoxes(context, provider);

        provider.removeToneFromCaller(context, tone("t1"), caller);
        provider.removeToneFromCaller(context, tone("t2"), caller);
        provider.removeRingtoneFromCaller(context, tone("r1"), caller);

        provider = DataProvider.create(context);
        assertTrue(provider.getCallers().isEmpty());
        assertTrue(provider.getCallersRingtone().isEmpty());
    }
}
