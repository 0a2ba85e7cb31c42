/*
 * Resolves the app's account type id and the ringtone account type id from the same string
 * resources AccountGeneral reads, so both classes return equal values.
 */
package br.com.fenrofen.rbt.service.account;

import android.content.Context;

import br.com.fenrofen.rbt.R;

public class RbtAccountManager {

    /**
     * Account type id
     */
    public static String getAccountType(Context context) {
        return context.getString(R.string.rbt_account_type);
    }

    public static String getAccountRingtoneType(Context context) {
        return context.getString(R.string.rbt_account_type_ringtone);
    }
}
