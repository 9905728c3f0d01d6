/*
 * Relays a pulse answer from broadcast extras to MainService.invoke_submitPulse, which queues it
 * on that service's worker thread.
 */
package com.solmera.ngage.controllers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.util.Constants;

public class SubmitPulseReceiver extends BroadcastReceiver implements Constants {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing ids arrive as -1 and are passed on as they are.
        int scheduleId = intent.getIntExtra("scheduleId", -1);
        int questionId = intent.getIntExtra("questionId", -1);
        String emotionName = intent.getStringExtra("emotionName");
        // Without a dateTime extra, the submission time becomes the moment this broadcast is
        // received.
        long dateTime = intent.getLongExtra("dateTime", System.currentTimeMillis());
        String feedback = intent.getStringExtra("feedback");
        boolean isOnDemand = false;
        String questionCategory = null;
        // The category is read only for on-demand feedback. invoke_submitPulse likewise forwards
        // both keys only when isOnDemand is true.
        if(intent.hasExtra("onDemandFeedback")){
            isOnDemand = intent.getBooleanExtra("onDemandFeedback", false);
            questionCategory = intent.getStringExtra("categoryName");
        }

        MainService.invoke_submitPulse(context, scheduleId, questionId, emotionName, dateTime, feedback, isOnDemand, questionCategory);
    }
}
