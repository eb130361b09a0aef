package com.belrofen.employee;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric 4.18's ContentResolver shadow has no sync status listeners: the real static methods ask the
 * system's content service, which Robolectric does not have, and throw. This keeps the listeners as the system
 * would, and lets a test end a sync, which tells them.
 * Named in src/test/resources/robolectric.properties, so every test gets it.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatusContentResolver extends ShadowContentResolver {

    private static final List<SyncStatusObserver> listeners = new CopyOnWriteArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        listeners.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }

    /**
     * Ends the sync requested for the account and authority (Robolectric counts a requested sync as running) and
     * tells every listener, as the system does when a sync ends.
     */
    public static void syncEnded(Account account, String authority) {
        getStatus(account, authority).syncRequests = 0;
        for (SyncStatusObserver listener : listeners) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        listeners.clear();
    }
}
