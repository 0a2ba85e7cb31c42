package br.com.fenrofen.rbt.service.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system's sync manager for the contacts authority (res/xml/syncadapter*.xml); hands
 * it the one SyncAdapter of the process.
 */
public class SyncService extends Service {

    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
