/*
 * Decides which registration dialog to show for a tone or upgrade flow. startRegisterActivity
 * builds an extras carrier through createIntent, copies the tone, ringtone, contest and screen
 * values into one arguments bundle, and adds a single flag picked from the caller's extras. Users
 * without a login or validated number get the bottom sheet at once; others wait for a subscription
 * lookup, whose success callback picks a GenericRegisterDialog type from those arguments and the
 * reply. The UserController singleton supplies the number, validation code and login state at both
 * stages.
 */
package br.com.fenrofen.rbt.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.dialogs.GenericRegisterDialog;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.dialogs.RegisterBottomSheetDialogFragment;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;

public class MainBottomSheetDialogFragment {

    /**
     * Wraps the caller's bundle in an Intent used only as an extras holder, adding EXTRA_KEY_IS3G
     * as true when both a number and a validation code are stored and false otherwise. When p is
     * non-null that same bundle is written to, so the caller sees the added key.
     */
    private static Intent createIntent(Context context, Bundle p) {
        Intent mIntent;

        String msisdn = UserController.getInstance().getMsisdn();
        String pw = UserController.getInstance().getValidationCode();
        Bundle params;

        mIntent = new Intent(context, MainBottomSheetDialogFragment.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            params = p != null ? p : new Bundle();
            if (msisdn != null && pw != null)
                params.putBoolean("EXTRA_KEY_IS3G", true);
            else
                params.putBoolean("EXTRA_KEY_IS3G", false);

        mIntent.putExtras(params);

        return mIntent;
    }

    public static void startRegisterActivity(Context context, Bundle p) {
        final Intent mIntent = createIntent(context, p);
        // The context must be a FragmentActivity or this cast throws; the manager and the bottom
        // sheet are only used on the branch for users with no login or validated number.
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        RegisterBottomSheetDialogFragment dialog = new RegisterBottomSheetDialogFragment();
        Bundle b = new Bundle();
        boolean isRingtone = false;
        if (p != null) {
            // Tone-related flags are copied only when a tone is present; SCREEN is copied whenever
            // a bundle is given, as null if it is absent.
            if (p.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM") != null){
                isRingtone = p.getBoolean("RINGTONE",false);
                boolean isContest = p.getBoolean("CONTESTONE",false);
                b.putBoolean("RINGTONE", isRingtone);
                b.putBoolean("CONTESTONE",isContest);
                b.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", p.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM"));
            }
            b.putString("SCREEN", p.getString("SCREEN"));
        }
        // Final aliases let the callback read these values; args is the same object as b, so flags
        // added to b below still reach it.
        final boolean finalIsRingtone = isRingtone;
        final Bundle args = b;

        // The first true flag wins and sets one key. Example: a stored number and code make
        // EXTRA_KEY_IS3G true, so with no earlier limit or upgrade flag IS_FREE becomes false and
        // EXTRA_KEY_IS_FREEMIUM is never checked.
        if (mIntent.getExtras() != null) {
            // Se limite de tons freemium atingido, exibir mensagem indisponibilidade.
            if (mIntent.getExtras().getBoolean("FREMIUM_TONES_LIMIT_REACHED")) {
                b.putBoolean("FREMIUM_TONES_LIMIT_REACHED", true);
            } else if (mIntent.getExtras().getBoolean("EXTRA_KEY_UPGRADE_FREEMIUM")) {
                b.putBoolean("IS_FREE", false);
            } else if (mIntent.getExtras().getBoolean("EXTRA_KEY_UPGRADE_CONTESTONE")) {
                // Se vindo de contestone vai direto para contestone.
                b.putBoolean("IS_CONTESTONE", true);
            } else if (mIntent.getExtras().getBoolean("SUBSCRIPTION_UPGRADE_ACCOUNT")) {
                //Se vindo do upgrade de conta vai direto para upgrade
                b.putBoolean("SUBSCRIPTION_UPGRADE_ACCOUNT", true);
            } else if (mIntent.getExtras().getBoolean("EXTRA_KEY_IS3G")) {
                b.putBoolean("IS_FREE", false);
            } else if (mIntent.getExtras().getBoolean("EXTRA_KEY_IS_FREEMIUM")) {
                b.putBoolean("IS_FREE", true);
            } else {
                b.putBoolean("IS_FREE", false);
            }
        }

        // Usuario logado ou com msisdn validado: consultar assinatura antes de exibir o dialog.
        if (UserController.getInstance().isLoggedIn() || (UserController.getInstance().getMsisdn() != null && UserController.getInstance().getValidationCode() != null)) {

            // The loading dialog covers the subscription request and is dismissed on both success
            // and generic error; on error no register dialog appears.
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            HttpListener<Subscription> httpListener = new HttpListener<Subscription>() {
                @Override
                public void onGenericError(HttpResponse response, Subscription model) {
                    loadingDialog.dismiss();
                }

                @Override
                public boolean onSuccess(HttpResponse response, Subscription model) {
                    GenericRegisterDialog d;
                    // A non-200 reply marks a new user when the model is not created; a 200 reply
                    // does so when the status is NOT_CREATED.
                    boolean isNewUser = false;
                    loadingDialog.dismiss();
                    if (response.getResponseCode() != 200)
                        isNewUser = !model.isCreated();
                    if (response.getResponseCode() == 200 && model.getStatus().equals("NOT_CREATED"))
                        isNewUser = true;

                    // Branches are checked in order: limit reached, freemium tone not used as
                    // ringtone, contest tone, ringtone, freemium upgrade on a freemium
                    // subscription, then IS_CONTESTONE; anything left gets a FREEMIUM dialog with
                    // no arguments. Only the contest branches write isNewUser itself into
                    // IS_NEW_USER; the ringtone branch only ever writes true.
                    if (args.getBoolean("FREMIUM_TONES_LIMIT_REACHED", false))
                        d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.FREEMIUM_REACHED_LIMIT, args);
                    else {
                        if (ToneController.isFreemiumTone((Tone) args.getParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM")) && !finalIsRingtone)
                            d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.FREEMIUM, args);
                        else {
                            if(args.getBoolean("CONTESTONE", false)){
                                args.putBoolean("IS_NEW_USER", isNewUser);
                                d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.CONTESTONE,args);
                            }else{
                                if(args.getBoolean("RINGTONE", false)){
                                    // A plan brand of 55 also forces IS_NEW_USER to true, even for
                                    // existing users. A new user's subscription has no plan.
                                    if(isNewUser || model.getPlan().getBrand() == 55)
                                        args.putBoolean("IS_NEW_USER", true);
                                    d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.CONTESTONE_MAS, args);
                                }else{
                                    // This reads the intent extras, not args, so it sees the
                                    // caller's original EXTRA_KEY_UPGRADE_FREEMIUM value.
                                    if (mIntent.getExtras().getBoolean("EXTRA_KEY_UPGRADE_FREEMIUM") && UserController.getInstance().isFreemiumSubscription()) {
                                        args.putBoolean("IS_NEW_USER", isNewUser);
                                        d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.CONTESTONE, args);
                                    } else {
                                        if (args.getBoolean("IS_CONTESTONE", false)){
                                            args.putBoolean("IS_NEW_USER", isNewUser);
                                            d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.CONTESTONE,args);
                                        }
                                        else{ d = new GenericRegisterDialog(context, GenericRegisterDialog.DialogType.FREEMIUM, null);}
                                    }
                                }
                            }
                        }
                    }
                    d.show();
                    return false;
                }
            };
            // The lookup is keyed by the stored number; the listener above handles its reply.
            UserController.getInstance().getUserSubscriptionInfo(context, httpListener, UserController.getInstance().getMsisdn());
        } else {
            dialog.setArguments(args);
            dialog.show(fm, "br.com.fenrofen.rbt.main.MainBottomSheetDialogFragment");
        }

    }
}
