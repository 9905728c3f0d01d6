package com.solmera.ngage.controllers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FetchScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Target of the daily alarm set by handle_setAlarmToFetchSchedule; receiving only logs.
        Log.i(this.getClass().getName(), "FetchScheduleReceiver.onReceive");
    }
}
