package br.com.fenrofen.rbt.service.account;

/**
 * The same Authenticator for the ringtone account type (res/xml/authenticator_ringtone.xml): a
 * service component declares one authenticator, so each account type has its own.
 */
public class AuthenticatorRingtoneService extends AuthenticatorService {
}
