/*
 * Drives the register sheet of MainActivity in Robolectric against the server that RbtServerRule
 * runs, then checks the user state that UserController holds after each path. Most tests call
 * openSheet first. It builds a fresh MainActivity and stores that activity and the sheet in shared
 * fields, which every view lookup reads. enterNumber and enterCode then push the number step and
 * the code step, polling with RbtServerRule.await until the UI reaches its next state. The code is
 * read back from the server, or delivered as a broadcast SMS PDU that pdu builds, and each offer
 * is found as the latest showing GenericRegisterDialog.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.main.MainBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.views.RbtSMSButton;

/**
 * Sign-up and login through the register sheet as the app opens it, against the stub server:
 * number step, SMS code step, then the plan offer (GenericRegisterDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    // The seeded subscriber 5215550000001 (Contestone 56), typed as its national number
    private static final String KNOWN = "5550000001";
    /**
     * Ten-digit national number with no seeded subscriber, so its code step leads to the sign-up
     * offer instead of a direct login.
     */
    private static final String NEW = "5512345678";

    /**
     * Runs the server for each test; its server field returns the last SMS code sent to a number,
     * and its static await polls a condition.
     */
    @Rule
    public RbtServerRule rule = new RbtServerRule();

    /**
     * Both fields are set only by openSheet, and view reads sheet, so openSheet must run before
     * any lookup.
     */
    private MainActivity activity;
    private DialogFragment sheet;

    /**
     * A null bundle opens the plain sign-up; a bundle holding a tone and the RINGTONE flag opens
     * it as a ringtone request.
     */
    private void openSheet(Bundle p) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainBottomSheetDialogFragment.startRegisterActivity(activity, p);
        // Runs the pending main-looper work so the sheet has been added before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("br.com.fenrofen.rbt.main.MainBottomSheetDialogFragment");
    }

    /**
     * Looks inside the sheet's dialog, because the sheet's views live in that dialog's window
     * rather than in the activity's.
     */
    private View view(int id) {
        return sheet.getDialog().findViewById(id);
    }

    /** Types the number, taps Next and waits for the code step. */
    private void enterNumber(String number) throws Exception {
        ((EditText) view(R.id.registerContestone_identifyNumber_etPhoneNumber)).setText(number);
        // Next is enabled only once the number fills its mask, which
        // numberShorterThanTheMaskKeepsNextDisabled checks.
        assertTrue(view(R.id.registerContestone_identifyNumber_btNext).isEnabled());
        view(R.id.registerContestone_identifyNumber_btNext).performClick();
        // Taken before the click's answer arrives; the server replies asynchronously, so the step
        // is polled until it becomes visible.
        final View codeStep = view(R.id.register_contestone_gratis_code);
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeStep.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Does not wait: each caller waits for what the code should lead to, whether the offer, the
     * sheet closing or the field clearing.
     */
    private void enterCode(String code) {
        ((EditText) view(R.id.registerContestone_gratisCode_etCode)).setText(code);
        view(R.id.registerContestone_gratisCode_btNext).performClick();
    }

    /** Waits for the plan offer with its price, and returns it. */
    private static GenericRegisterDialog awaitOffer() throws Exception {
        // A visible confirm button is taken as the sign that the offer is filled in, so the price
        // text can be read right after this returns.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recently shown dialog is checked, so an older dialog that is still
                // open cannot satisfy the wait.
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof GenericRegisterDialog && d.isShowing()
                        && d.findViewById(R.id.buttonConfirm).getVisibility() == View.VISIBLE;
            }
        });
        return (GenericRegisterDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Its result serves both as the text under test and as the assertion message, so a failure
     * shows the whole offer.
     */
    private static String message(Dialog offer) {
        return ((TextView) offer.findViewById(R.id.textViewMessage)).getText().toString();
    }

    private static void awaitClosed(final Dialog dialog) throws Exception {
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void newNumberSignsUpToContestoneAtTheListedPrice() throws Exception {
        openSheet(null);
        enterNumber(NEW);
        enterCode(rule.server.lastSmsCode(NEW));

        GenericRegisterDialog offer = awaitOffer();
        // While the offer is showing, sign-up is not complete; only confirming logs the number in.
        assertFalse(UserController.getInstance().isLoggedIn());
        assertTrue(message(offer), message(offer).endsWith("$5.99 mensual, IVA incluido."));
        offer.findViewById(R.id.buttonConfirm).performClick();
        awaitClosed(offer);

        assertTrue(UserController.getInstance().isLoggedIn());
        assertTrue(UserController.getInstance().isContestoneSubscription());
        // The new number is kept exactly as typed, while the known number is stored with its 52
        // prefix (see knownNumberLogsIn…).
        assertEquals(NEW, UserController.getInstance().getMsisdn());
        // The sheet is closed and no longer listens for SMS
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)));
    }

    @Test
    public void knownNumberLogsInWithTheCodeFilledFromTheSms() throws Exception {
        openSheet(null);
        enterNumber(KNOWN);

        // The code is needed before it is sent as an SMS, so that the field can later be compared
        // with it.
        String code = rule.server.lastSmsCode(KNOWN);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu("Tu codigo Contestone es " + code)});
        // The "3gpp" format makes the platform parse the PDU as a GSM message, which is the shape
        // pdu builds.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The broadcast reaches the sheet's receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) view(R.id.registerContestone_gratisCode_etCode)).getText().toString());
        assertTrue(view(R.id.registerContestone_gratisCode_btNext).isEnabled());

        view(R.id.registerContestone_gratisCode_btNext).performClick();
        // A seeded subscriber is logged in straight away, so the sheet itself closes and no offer
        // appears.
        awaitClosed(sheet.getDialog());
        assertTrue(UserController.getInstance().isLoggedIn());
        assertEquals("5215550000001", UserController.getInstance().getMsisdn());
        assertTrue(UserController.getInstance().isContestoneSubscription());
    }

    @Test
    public void wrongCodeIsRefusedAndTheFieldCleared() throws Exception {
        openSheet(null);
        enterNumber(KNOWN);
        String sent = rule.server.lastSmsCode(KNOWN);
        // Picks a code that surely differs from the one sent: "2222" if the server sent "1111",
        // and "1111" otherwise.
        enterCode(sent.equals("1111") ? "2222" : "1111");

        final EditText field = (EditText) view(R.id.registerContestone_gratisCode_etCode);
        // A cleared field is the sign that the refusal has been handled, so the toast and state
        // checks run only after it.
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getText().length() == 0;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rbt_toast_register_invalid_code), ShadowToast.getTextOfLatestToast());
        assertFalse(UserController.getInstance().isLoggedIn());
        assertTrue(sheet.getDialog().isShowing());
        // With the field empty, Next goes back to disabled.
        assertFalse(view(R.id.registerContestone_gratisCode_btNext).isEnabled());
    }

    @Test
    public void numberShorterThanTheMaskKeepsNextDisabled() {
        openSheet(null);
        EditText number = (EditText) view(R.id.registerContestone_identifyNumber_etPhoneNumber);
        // Nine digits show as "(55) 1234-567", one short of the ten the mask holds.
        number.setText("551234567");
        assertEquals("(55) 1234-567", number.getText().toString());
        assertFalse(view(R.id.registerContestone_identifyNumber_btNext).isEnabled());
        number.setText(NEW);
        assertTrue(view(R.id.registerContestone_identifyNumber_btNext).isEnabled());
    }

    @Test
    public void contestoneSubscriberAskingForARingtoneUpgradesToMas() throws Exception {
        Tone tone = new Tone();
        tone.setId("t1");
        tone.setName("Cielito Lindo");
        Bundle p = new Bundle();
        // These keys must match the ones the app reads; the tone and the RINGTONE flag mark the
        // request as coming from a ringtone.
        p.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
        p.putBoolean("RINGTONE", true);
        openSheet(p);
        enterNumber(KNOWN);
        enterCode(rule.server.lastSmsCode(KNOWN));

        // Logged in on the plan it has, then offered Mas
        GenericRegisterDialog offer = awaitOffer();
        // The known number is logged in on its current plan before the offer is confirmed, unlike
        // a new number.
        assertTrue(UserController.getInstance().isLoggedIn());
        assertTrue(message(offer), message(offer).endsWith("$8.99 mensual, IVA incluido."));
        offer.findViewById(R.id.buttonConfirm).performClick();
        awaitClosed(offer);

        assertTrue(UserController.getInstance().isMasSubscription());
        // The plan is replaced, not added to: only the higher plan remains.
        assertFalse(UserController.getInstance().isContestoneSubscription());
        // The tone editor opens on the tone and welcomes the subscriber
        RbtServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof WelcomeSubscriptionDialog;
            }
        });
    }

    @Test
    public void numberThatLeftTheOfferIsOfferedMasWithoutTheSheet() throws Exception {
        openSheet(null);
        enterNumber(NEW);
        enterCode(rule.server.lastSmsCode(NEW));
        GenericRegisterDialog offer = awaitOffer();
        // Closing the offer declines it, so the number stays logged out.
        offer.findViewById(R.id.imageViewClose).performClick();
        assertFalse(UserController.getInstance().isLoggedIn());

        // Asked again from a ringtone: the stored number and code skip the sheet
        Bundle p = new Bundle();
        p.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", new Tone());
        p.putBoolean("RINGTONE", true);
        // Reuses the same activity without openSheet, so the sheet field still refers to the
        // earlier sheet; the number and code stored from the first pass lead straight to the
        // offer.
        MainBottomSheetDialogFragment.startRegisterActivity(activity, p);
        offer = awaitOffer();
        // The ringtone request offers the $8.99 plan rather than the $5.99 one offered before.
        assertTrue(message(offer), message(offer).endsWith("$8.99 mensual, IVA incluido."));
        offer.findViewById(R.id.buttonConfirm).performClick();
        awaitClosed(offer);
        assertTrue(UserController.getInstance().isLoggedIn());
        assertTrue(UserController.getInstance().isMasSubscription());
    }

    /** A GSM SMS-DELIVER PDU from "1234" with the text in UCS-2. */
    private static byte[] pdu(String text) {
        // Big-endian UTF-16 gives the two-byte UCS-2 form for these characters, so a 24-character
        // text yields 48 body bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed header bytes ahead of the user-data length; only the text changes between uses.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        out.write(head, 0, head.length);
        // write(int) keeps only the low eight bits, so the length byte is exact only up to 255
        // body bytes, which is 127 characters.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void smsButtonMadeInCodeHasItsResendButton() {
        // The button is built in code rather than inflated, which is the case this test covers.
        RbtSMSButton button = new RbtSMSButton(RuntimeEnvironment.getApplication());
        // Disabling the outer button must also disable the resend button inside it.
        button.setEnabled(false);
        assertFalse(button.findViewById(R.id.rbt_smsBtnResend).isEnabled());
    }
}
