package br.com.fenrofen.rbt.service.account;

/**
 * The same SyncAdapter for accounts of the ringtone type (res/xml/syncadapter_ringtone.xml): a
 * service component declares one sync adapter, so each account type has its own.
 */
public class SyncRingtoneService extends SyncService {
}
