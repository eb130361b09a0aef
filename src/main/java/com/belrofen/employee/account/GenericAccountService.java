/*
 * Supplies the sync account and a do-nothing authenticator. GetAccount builds the fixed account
 * from ACCOUNT_NAME and ACCOUNT_TYPE. onCreate makes one Authenticator per service instance, and
 * onBind hands the account manager that authenticator's binder. The authenticator carries out none
 * of the account operations: addAccount and confirmCredentials return null, and every other
 * operation throws UnsupportedOperationException.
 */
package com.belrofen.employee.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator service of the app's one sync account. The account holds no credentials; it
 * exists only so that the SyncAdapter can run.
 */
public class GenericAccountService extends Service {

	/**
	 * Account equality compares both name and type, so any Account built from these two constants
	 * equals the one GetAccount returns.
	 */
	public static final String ACCOUNT_NAME = "BragTrack";
	public static final String ACCOUNT_TYPE = "com.belrofen.employee.bragtrack.account";
	private Authenticator mAuthenticator;

	/** The sync account; an equal Account on every call. */
	public static Account GetAccount() {
		return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
	}

	@Override
	public void onCreate() {
		// onBind dereferences this field, so it has to be set here, before the service accepts any
		// bind.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder comes from AbstractAccountAuthenticator; the account manager reaches the
		// authenticator's methods through it.
		return mAuthenticator.getIBinder();
	}

	public class Authenticator extends AbstractAccountAuthenticator {

		public Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			// Returns null instead of throwing, so this call (like confirmCredentials) ends
			// without an exception even though it does no work.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
				throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}
	}
}
