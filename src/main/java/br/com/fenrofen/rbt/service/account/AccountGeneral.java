/*
 * Static lookups for the account details: the two account type ids and the MIME type come from the
 * given context's string resources. The account name is the user's MSISDN from UserController, and
 * the token is a constant that Authenticator hands out for every token request.
 */
package br.com.fenrofen.rbt.service.account;

import android.content.Context;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.UserController;

public class AccountGeneral {

    /**
     * Account type id
     */
    public static String getAccountType(Context context) {
        return context.getResources().getString(R.string.rbt_account_type);
    }

    public static String getAccountRingtoneType(Context context) {
        return context.getResources().getString(R.string.rbt_account_type_ringtone);
    }

    public static String getAccountName() {
        return UserController.getInstance().getMsisdn();
    }

    public static String getMimeType(Context context) {
        return context.getResources().getString(R.string.rbt_account_mime_type);
    }

    /**
     * TOKEN
     */

    public static String getAccountToken() {
        return "12345";
    }
}
