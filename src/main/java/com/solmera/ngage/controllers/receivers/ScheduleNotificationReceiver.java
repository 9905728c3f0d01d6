/*
 * Turns each fired question alarm into a notification that opens PulseActivity. onReceive first
 * drops alarms whose dateTime extra falls on another day of the year. It then prefers the regional
 * question text when present and forwards every alarm extra unchanged to the activity. Finally it
 * records the notification id in preferences through Helper.
 */
package com.solmera.ngage.controllers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solmera.ngage.R;
import com.solmera.ngage.ui.activity.PulseActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.util.Calendar;
import java.util.Date;

public class ScheduleNotificationReceiver extends BroadcastReceiver implements Constants {

    /**
     * Multiplier for the notification id. For example, category 2 and question 5 give (2 + 1) *
     * 1737 + (5 + 1) = 5217.
     */
    protected int PRIME = 1737;

    protected boolean isTodaysNotification(Intent intent) {
        // An alarm without a dateTime extra reads as -1 and is treated as today's, so it is always
        // shown.
        long scheduleTime = intent.getLongExtra("dateTime", -1);
        if (scheduleTime < 0)
            return true;

        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(scheduleTime));

        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());

        return (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms left from an earlier day's schedule show nothing.
        if (!isTodaysNotification(intent)) return;
        int surveyQuestionCategory = intent.getIntExtra("surveyQuestionCategory", 0);
        int questionId = intent.getIntExtra("questionId", 0);
        // scheduleQuestion only adds questionTextRegional when it is non-blank, so hasExtra alone
        // decides the fallback to questionText.
        String questionText = intent.hasExtra("questionTextRegional") ? intent.getStringExtra("questionTextRegional") : intent.getStringExtra("questionText");

        // PulseActivity reads the extras scheduleQuestion put on the alarm, as they are.
        Intent i = new Intent(context, PulseActivity.class);
        // NO_HISTORY keeps PulseActivity out of the back stack once the user leaves it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtras(intent);
        Helper.createNotificationChannel(context);
        Helper.createNotification(context, questionText, i, surveyQuestionCategory, questionId, "n!Gage");
        // Same id as createNotification gives it, so the next day's fetch can clear it.
        Helper.checkAndPutNotificationIdInPref(context, ((surveyQuestionCategory + 1) * PRIME) + (questionId + 1));
    }

    /**
     * Chooses the drawable by platform level. Lollipop (API 21) and later get ic_ngage_5, and
     * earlier levels get icon.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return R.drawable.ic_ngage_5;
        }
        return R.drawable.icon;
    }
}
