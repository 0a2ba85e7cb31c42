/*
 * Account authenticator for the app's account types. Adding an account is not done here: it is
 * handed to AuthenticatorActivity through an intent that AccountManager launches. Token requests
 * are answered at once from AccountGeneral, with no network call. Credential confirmation,
 * credential updates and token labels return null, property editing throws, and every feature
 * query answers false.
 */
package br.com.fenrofen.rbt.service.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {

        // Returning KEY_INTENT instead of an account makes AccountManager start this activity; the
        // response is passed along so the activity can report the added account back to the
        // caller.
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The type asked for: this authenticator serves both account types.
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        Bundle createResult = new Bundle();
        createResult.putParcelable(AccountManager.KEY_INTENT, intent);
        return createResult;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle loginOptions) throws NetworkErrorException {

        // Answers synchronously with the account's own name and the token from AccountGeneral, so
        // the token type and login options make no difference to the result.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountGeneral.getAccountToken());
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        final Bundle result = new Bundle();
        // Reports that none of the requested features is supported, whatever the array holds,
        // since it is never read.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
