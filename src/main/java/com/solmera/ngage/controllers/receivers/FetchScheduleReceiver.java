package com.solmera.ngage.controllers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmera.ngage.controllers.service.MainService;

public class FetchScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Target of the daily alarm set by handle_setAlarmToFetchSchedule and of the hourly retry
        // of FetchScheduleAction; both start the daily fetch.
        Log.i(this.getClass().getName(), "FetchScheduleReceiver.onReceive");
        MainService.invoke_fetchDailySchedule(context);
    }
}
