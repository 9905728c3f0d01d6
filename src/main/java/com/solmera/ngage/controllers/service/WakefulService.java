package com.solmera.ngage.controllers.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base IntentService that holds a wake lock while handling each intent, so the work
 * still runs when the device would otherwise go to sleep.
 */
public abstract class WakefulService extends IntentService {
    static protected final String WAKE_LOCK_TIMEOUT = "WAKE_LOCK_TIMEOUT";

    public WakefulService(String name) {
        super(name);
    }

    static protected void startWakeful(Context context, Intent intent) {
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The default timeout is 10 * 60 * 1000 + 1000 = 601,000 ms, just over ten minutes. This
        // lock is taken before the receiver's lock is released below, so the CPU is never left
        // without a held lock.
        PowerManager.WakeLock wakeLock = acquireWakeLock(intent.getAction(), intent.getLongExtra(WAKE_LOCK_TIMEOUT, 10 *60* 1000 + 1000));
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

        try {
            onHandleIntentLow(intent);
        } finally {
            // Released in finally, so an exception from the subclass still frees the lock.
            wakeLock.release();
        }
    }

    protected abstract void onHandleIntentLow(Intent intent);

    /**
     * Uses a PowerManager's wake lock to ensure an intent is executed, without being pre-empted
     * by inactivity. Releases automatically after the given timeout.
     */
    protected PowerManager.WakeLock acquireWakeLock(String id, long timeout) {
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // keep the CPU running while the work is done.
        PowerManager.WakeLock wake = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + id);
        // Not reference counted, so a single release frees it even after the timeout has fired.
        wake.setReferenceCounted(false);
        wake.acquire(timeout);

        return wake;
    }
}
