/*
 * Receives a wakeful broadcast and only writes a debug log entry. It starts no service and keeps
 * no state.
 */
package com.solmera.ngage.controllers.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class FcmNotificationReceiver extends WakefulBroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG","I'm in!!!");
    }
}
