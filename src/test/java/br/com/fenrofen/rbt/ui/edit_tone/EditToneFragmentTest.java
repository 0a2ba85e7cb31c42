/*
 * Checks the tone editor fragment, opened by goToEditToneFragment in either MainActivity or
 * SearchResultActivity, against tone boxes written straight into RbtDB. Before each test, the
 * setup gives UserController a number and a token, stores one personal tone box that links the
 * tone to one caller, and then calls DataProvider.create. Any test that stores more rows calls
 * create again. assertListsTheCaller lays out the caller list by hand so that its rows exist as
 * children, then reads the tone name and the single caller row.
 */
package br.com.fenrofen.rbt.ui.edit_tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.database.RbtDB;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.RingtoneBox;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.ui.caller_list.CallerListActivity;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.search.SearchResultActivity;

/**
 * The tone editor lists the callers a stored tone box gives the tone, in both hosts, and its add
 * button asks the host for more callers (request 199).
 */
@RunWith(RobolectricTestRunner.class)
public class EditToneFragmentTest {

    /**
     * Shared between the setup, which stores it, and args, which passes it to the editor.
     */
    private Tone tone;

    @Before
    public void storeToneForOneCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives UserController a number and a token before any screen is built.
        UserController.getInstance().setMsisdn("5512345678");
        UserController.getInstance().setUserToken("token");

        tone = new Tone();
        tone.setId("t1");
        tone.setName("Cielito Lindo");

        Caller caller = new Caller();
        caller.setName("Ana Maria");
        caller.setMsisdn("5511112222");
        caller.setPhoneNumber("5511112222");

        ToneBox box = new ToneBox();
        box.setId("b1");
        box.setToneBoxType(ToneBox.UserToneBoxType.PERSONAL);
        box.setCaller(caller);
        RbtDB db = new RbtDB(context);
        db.insertToneBox(box);
        // Links the tone to the box by the id "b1", which must match the id of the box inserted
        // above.
        db.insertToneIntoToneBox("b1", tone);
        // Called after the inserts, as the second test does again after adding its own rows, so
        // the provider starts from the stored boxes.
        DataProvider.create(context);
    }

    /**
     * The CONTESTONE flag opens the editor on caller-tune boxes; the ringtone test adds RINGTONE
     * to the same bundle.
     */
    private Bundle args() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_TONE", tone);
        bundle.putBoolean("CONTESTONE", true);
        return bundle;
    }

    private void assertListsTheCaller(Activity activity) {
        // Runs the fragment transaction that goToEditToneFragment queued, so the editor's views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cielito Lindo", ((TextView) activity.findViewById(R.id.rbt_editTone_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rbt_editTone_callers);
        // Without a measure and a layout of fixed size, the RecyclerView creates no child views
        // and getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Exactly one row: the caller stored in the setup.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ana Maria", ((TextView) list.getChildAt(0).findViewById(R.id.rbt_callerListItem_name)).getText().toString());
    }

    @Test
    public void listsTheToneCallersInMainActivityAndAsksForMore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.goToEditToneFragment(args());
        assertListsTheCaller(activity);

        activity.findViewById(R.id.rbt_editTone_btAddCallers).performClick();
        // The add button must start CallerListActivity for a result, so the started intent is
        // taken from the for-result queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CallerListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getParcelableExtra("EXTRA_TONE") != null);
    }

    @Test
    public void tapAfterDeletingARingtoneCallerOpensTheTappedCaller() {
        RbtDB db = new RbtDB(RuntimeEnvironment.getApplication());
        // Two personal ringtone boxes with ids "1" and "2" whose callers' numbers end in 0 and 1,
        // each holding the tone.
        for (int i = 0; i < 2; i++) {
            Caller caller = new Caller();
            caller.setName(i == 0 ? "Ana Maria" : "Bruno Lima");
            caller.setMsisdn("551111333" + i);
            caller.setPhoneNumber("551111333" + i);
            RingtoneBox box = new RingtoneBox();
            box.setId(String.valueOf(i + 1));
            box.setRingtoneBoxType(RingtoneBox.RingtoneBoxType.PERSONAL);
            box.setCaller(caller);
            db.insertRingtoneBox(box);
            db.insertRingtoneIntoRingtoneBox(String.valueOf(i + 1), tone);
        }
        // Recreated so the provider includes the ringtone boxes added after the setup.
        DataProvider.create(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = args();
        // With RINGTONE set, the editor lists the ringtone callers, not the caller-tune box from
        // the setup.
        bundle.putBoolean("RINGTONE", true);
        activity.goToEditToneFragment(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rbt_editTone_callers);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The second row's name is read before the deletion, to be compared with the screen the
        // tap opens.
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.rbt_callerListItem_name)).getText().toString();

        // The first row is deleted; the row below it is tapped before any rebind.
        list.getChildAt(0).findViewById(R.id.rbt_callerListItem_rightDelete).performClick();
        // Child 1 is still bound to the second caller even though the adapter has shifted, so the
        // screen must follow the tapped row's own caller.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, ((TextView) activity.findViewById(R.id.rbt_callerListActivity_title)).getText().toString());
    }

    @Test
    public void listsTheToneCallersInSearchResultActivity() {
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        activity.goToEditToneFragment(args());
        assertListsTheCaller(activity);
        // The caller's screen lives in MainActivity only: a tap here must not fail.
        ((RecyclerView) activity.findViewById(R.id.rbt_editTone_callers)).getChildAt(0).performClick();
    }
}
