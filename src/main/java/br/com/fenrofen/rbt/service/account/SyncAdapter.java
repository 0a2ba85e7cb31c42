/*
 * Sync adapter whose every run ignores the account, extras, authority and provider it gets and
 * calls ContactsManager.sync twice, first with false and then with true, on the sync thread;
 * nothing is written into the SyncResult.
 */
package br.com.fenrofen.rbt.service.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import br.com.fenrofen.rbt.data.ContactsManager;

import com.fenrofen.lib.utils.MLog;

/**
 * SyncAdapter implementation that syncs contacts through ContactsManager.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        MLog.temp("Sync adapter created");
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        ContactsManager.sync(getContext(), false);
        ContactsManager.sync(getContext(), true);
    }
}
