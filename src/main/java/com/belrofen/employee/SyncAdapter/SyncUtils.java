package com.belrofen.employee.SyncAdapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.constant.Constants;

public class SyncUtils {

	/**
	 * addPeriodicSync takes seconds: 60 * 60 * 5 = 18000.
	 */
	private static final long SYNC_FREQUENCY = 60 * 60 *5; // 5 hours (in seconds)
    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    /**
     * This must match the provider authority and the string passed to applyBatch elsewhere.
     */
    private static final String CONTENT_AUTHORITY = "com.belrofen.employee.bragtrack";
    /**
     * Safe to call on every start. Account setup runs once, and an initial sync runs only for a
     * new account or cleared preferences.
     */
    public static void CreateSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        boolean newAccount = false;
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

        Account account = GenericAccountService.GetAccount();
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Returns false when the account already exists, so the syncable flag, auto-sync and the
        // periodic schedule are set only once per account.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
            // The periodic sync carries what_to_sync too, since SyncAdapter acts only on it.
            Bundle periodicExtras = new Bundle();
            periodicExtras.putInt("what_to_sync", Constants.SYNC_MATCH_LIST_DATA);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account, CONTENT_AUTHORITY, periodicExtras, SYNC_FREQUENCY);
            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so wee need to check both.)
        if (newAccount || !setupComplete) {
            TriggerRefresh(Constants.SYNC_MATCH_LIST_DATA);
            // The flag is set as soon as the sync is requested, not when it finishes. A failed
            // first sync is not retried through this path.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }
    }
    /**
     * Manual plus expedited asks the system to run the sync right away instead of waiting for the
     * periodic schedule.
     */
    public static void TriggerRefresh(int flagWhatToSync) {
        Bundle b = new Bundle();
        // SyncAdapter.onPerformSync reads this key and acts only on 1.
        b.putInt("what_to_sync", flagWhatToSync);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(),
                CONTENT_AUTHORITY,
                b);
    }

}
