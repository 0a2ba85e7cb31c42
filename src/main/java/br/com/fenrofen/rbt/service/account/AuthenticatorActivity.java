package br.com.fenrofen.rbt.service.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.fenrofen.lib.utils.MLog;

/**
 * The Authenticator activity.
 * <p>
 * Called by the Authenticator; adds the user's account explicitly and sends
 * back to the Authenticator the result.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    private AccountManager mAccountManager;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        MLog.temp("AuthenticatorActivity");
        Intent intent = new Intent();

        // The type the Authenticator was asked for: the app's account or the ringtone one.
        String accountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, AccountGeneral.getAccountName());
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, AccountGeneral.getAccountToken());

        Account newAccount = new Account(AccountGeneral.getAccountName(), accountType);

        mAccountManager = AccountManager.get(this);

        // No password and no user data. If the same name and type already exist, this returns
        // false and the flow still continues.
        mAccountManager.addAccountExplicitly(newAccount, null, null);

        ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, true);

        // Must be set before finish(), because AccountAuthenticatorActivity delivers this bundle
        // to the response when finishing.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
}
