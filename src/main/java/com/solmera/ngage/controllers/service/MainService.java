/*
 * Serves as the queue for background work. Static invoke_ methods pack an action and extras into
 * an Intent and start it with startWakeful. onHandleIntentLow then dispatches each action to a
 * handle_ method on the worker thread while the wake lock from WakefulService is held.
 * IntentService handles the intents one at a time, in arrival order. Each handler builds a new
 * callback Action with this service as context and passes it the same intent.
 * invoke_fetchTodaySchedule and invokeFetchInboxData are the exceptions and target separate
 * services.
 */
package com.solmera.ngage.controllers.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solmera.ngage.controllers.networks.callbacks.FetchBroadcastMessagesAction;
import com.solmera.ngage.controllers.networks.callbacks.FetchClientConfigAction;
import com.solmera.ngage.controllers.networks.callbacks.FetchDashboardAction;
import com.solmera.ngage.controllers.networks.callbacks.FetchFeedbackGroupsAction;
import com.solmera.ngage.controllers.networks.callbacks.FetchLeaderboardAction;
import com.solmera.ngage.controllers.networks.callbacks.FetchScheduleAction;
import com.solmera.ngage.controllers.networks.callbacks.SubmitPulseAction;
import com.solmera.ngage.controllers.networks.callbacks.UpdateCategoryInfoAction;
import com.solmera.ngage.controllers.networks.callbacks.isCategoryInfoUpdatedAction;
import com.solmera.ngage.controllers.receivers.FetchScheduleReceiver;
import com.solmera.ngage.controllers.receivers.ScheduleNotificationReceiver;
import com.solmera.ngage.model.modelHelper.ScheduleItem;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.NgageAction;

/**
 * Runs schedule, alarm and network actions on the service's worker thread while holding a wake lock.
 */
public class MainService extends WakefulService implements Constants {

    /**
     * Set in onCreate, so it is null before the service has been created. It is public so that
     * code holding this service can reach it.
     */
    public LocalBroadcastManager unreadCountBroadcaster;

    public MainService() {
        super("MainService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        unreadCountBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    public static void invoke_fetchClientConfig(Context context) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchClientConfig);
        intent.putExtras(new Bundle());
        startWakeful(context, intent);
    }

    public static void invoke_fetchDashboardData(Context context){
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchDashboardData);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startWakeful(context, intent);
    }

    /**
     * boardIdx and topN travel as intent extras, which handle_fetchLeaderboardData hands unchanged
     * to FetchLeaderboardAction.
     */
    public static void invoke_fetchLeaderboardData(Context context, int boardIdx, int topN){
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchleaderboardData);
        Bundle bundle = new Bundle();
        bundle.putInt("boardIdx", boardIdx);
        bundle.putInt("topN", topN);
        intent.putExtras(bundle);
        startWakeful(context, intent);
    }

    public static void invoke_fetchGroupData(Context context){
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchGroupData);
        intent.putExtras(new Bundle());
        startWakeful(context, intent);
    }

    public static void invoke_fetchBroadcastMessageData(Context context) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchBroadCastMessageData);
        intent.putExtras(new Bundle());
        startWakeful(context, intent);
    }

    public static void invoke_submitPulse(Context context, int scheduleId, int questionId, String emotionName, long dateTime, String feedback, boolean isOnDemand,String questionCategory) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_submitPulse);
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", scheduleId);
        bundle.putInt("questionId", questionId);
        bundle.putString("emotionName", emotionName);
        bundle.putLong("dateTime", dateTime);
        bundle.putString("feedback", feedback);

        // The on-demand keys are absent for scheduled answers, which matches the hasExtra test in
        // SubmitPulseReceiver.
        if(isOnDemand){
            bundle.putBoolean("onDemandFeedback", isOnDemand);
            bundle.putString("categoryName", questionCategory);
        }
        intent.putExtras(bundle);
        startWakeful(context, intent);
    }

    /**
     * Sends no extras. Both the daily alarm and the hourly retry arrive here, and
     * onHandleIntentLow then runs the schedule fetch followed by the category update.
     */
    public static void invoke_fetchDailySchedule(Context context) {
        Log.i(MainService.class.getName(), "invoke_fetchDailySchedule.start");
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchDailySchedule);
        startWakeful(context, intent);
    }

    public static void invoke_fetchTodaySchedule(Context context) {
        Log.i(MainService.class.getName(), "ACTION_fetchTodaySchedule.start");
        // Goes to FetchTodayScheduleService, which fetches the schedule over the API and sets the
        // question alarms itself.
        Intent intent = new Intent(context, FetchTodayScheduleService.class);
        intent.setAction(NgageAction.ACTION_fetchTodaySchedule);
        startWakeful(context, intent);
    }

    public static void invoke_updateCategoryInfo(Context context) {
        Log.i(MainService.class.getName(), "invoke_updateCategoryInfo.start");
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_updateCategoryInfo);
        startWakeful(context, intent);
    }

    public static void invoke_setAlarmToFetchSchedule(Context context, Long fetchScheduleTime, Long fetchScheduleInterval) {
        Log.i(MainService.class.getName(), String.format("invoke_setAlarmToFetchSchedule - %d, %d",fetchScheduleTime, fetchScheduleInterval));
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_setAlarmToFetchSchedule);
        // The handler reads none of these extras. It uses its own fixed time with a 24-hour
        // period, and 1771 is the same alarm id it passes to setAlarm.
        intent.putExtra("ALARM_ID", 1771);
        intent.putExtra("FETCH_SCHEDULE_TIME", fetchScheduleTime);
        intent.putExtra("FETCH_SCHEDULE_INTERVAL", fetchScheduleInterval);
        startWakeful(context, intent);
    }

    public static void invoke_fetchLanguageList(Context context, String clientName) {
        Log.i(MainService.class.getName(), String.format("invoke_fetchLanguageList - %s", clientName));
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(NgageAction.ACTION_fetchLanguageList);
        intent.putExtra("clientName", clientName);
        startWakeful(context, intent);
    }

    public static void invokeFetchInboxData(Context context) {
        Log.i(MainService.class.getSimpleName(), String.format("invoke_fetchInboxLanguageData - %s", "starting to fetch inbox Data"));
        // Like invoke_fetchTodaySchedule, this targets its own service, FetchInboxDataService.
        Intent intent = new Intent(context, FetchInboxDataService.class);
        intent.setAction(NgageAction.ACTION_fetchInBoxData);
        startWakeful(context, intent);
    }

    @Override
    protected void onHandleIntentLow(Intent intent) {
        if (intent != null) {
            // Every invoker sets an action, and a null action would throw in the switch below.
            final String action = intent.getAction();
            Log.i(getClass().getName(), String.format("onHandleIntentLow - %s", action));
            // An action with no matching case is logged above and otherwise ignored.
            switch (action) {
                case NgageAction.ACTION_setAlarmToFetchSchedule: {
                    handle_setAlarmToFetchSchedule(intent);
                    break;
                }
                case NgageAction.ACTION_fetchClientConfig: {
                    handle_fetchClientConfig(intent);
                    break;
                }
                case NgageAction.ACTION_submitPulse: {
                    handle_submitPulse(intent);
                    break;
                }
                case NgageAction.ACTION_fetchDashboardData:{
                    handle_fetchDashboardData(intent);
                    break;
                }
                case NgageAction.ACTION_fetchleaderboardData: {
                    handle_fetchLeaderboardData(intent);
                    break;
                }
                case NgageAction.ACTION_fetchGroupData:{
                    handle_fetchFeedbacksGroupsData(intent);
                    break;
                }
                case NgageAction.ACTION_fetchDailySchedule: {
                    handle_fetchDailySchedule(intent);
                    // falls through: the category info is updated as well
                }
                case NgageAction.ACTION_updateCategoryInfo: {
                    handle_updateCategoryInfo(intent);
                    break;
                }
                case NgageAction.ACTION_fetchBroadCastMessageData :{
                    handle_fetchBroadcastMessagesData(intent);
                    break;
                }
            }
        }
    }

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, so the alarm repeats daily. FLAG_UPDATE_CURRENT with
     * the fixed id 1771 means calling this again updates the existing pending intent rather than
     * creating a second one with different extras.
     */
    protected void handle_setAlarmToFetchSchedule(Intent intent) {
        long fetchScheduleTime = Helper.hourtime(0, 5).getTime();
        Bundle bundle = new Bundle();
        Helper.setAlarm(getBaseContext(), 1771, FetchScheduleReceiver.class, bundle, fetchScheduleTime, 1000 * 60 * 60 * 24, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void handle_fetchClientConfig(Intent intent) {

        Log.i(getClass().getName(), "handle_fetchClientConfig.start");
        // The action receives the whole intent, so any extras an invoker adds reach it.
        new FetchClientConfigAction(this).start(intent);

    }

    /**
     * A daily fetch starts FetchScheduleAction, then isCategoryInfoUpdatedAction, and then,
     * through the fall-through, UpdateCategoryInfoAction, in that order.
     */
    protected void handle_fetchDailySchedule(Intent intent) {
        Log.i(getClass().getName(), "handle_fetchDailySchedule.start");
        new FetchScheduleAction(this).start(intent);
        new isCategoryInfoUpdatedAction(this).start(intent);
    }

    protected void handle_updateCategoryInfo(Intent intent) {

        Log.i(getClass().getName(), "handle_updateCategoryInfo.start");
        new UpdateCategoryInfoAction(this).start(intent);
    }

    protected void handle_submitPulse(Intent intent) {
        new SubmitPulseAction(this).start(intent);
    }

    protected void handle_fetchDashboardData(Intent intent){
        // A dashboard request also refreshes broadcast messages, before the dashboard itself.
        new FetchBroadcastMessagesAction(this).start(intent);
        new FetchDashboardAction(this).start(intent);
    }

    protected void handle_fetchLeaderboardData(Intent intent){
        new FetchLeaderboardAction(this).start(intent);
    }

    protected void handle_fetchFeedbacksGroupsData(Intent intent){
        new FetchFeedbackGroupsAction(this).start(intent);
    }

    // Fetch broadcast Messages from the server
    protected void handle_fetchBroadcastMessagesData(Intent intent) {
        new FetchBroadcastMessagesAction(this).start(intent);
    }

    /**
     * Schedules one repeating alarm per question. The schedule id serves as the alarm id, the way
     * 1771 does for the daily fetch, and item.scheduleTime must be non-null. Static, so
     * FetchTodayScheduleService can use it too.
     */
    public static void scheduleQuestion(Context context, ScheduleItem item) {
        Log.i(MainService.class.getName(), String.format("Scheduling [%s] at [%s]", item.scheduleId, item.scheduleTime));
        Bundle bundle = new Bundle();

        Log.v("scheduleQuestionType", item.questionType);
        bundle.putInt("scheduleId", item.scheduleId);
        bundle.putInt("questionId", item.questionId);
        bundle.putInt("surveyQuestionCategory", item.questionCategoryId);
        bundle.putString("surveyQuestionCategoryName", item.questionCategoryName);
        bundle.putString("questionText", item.questionText);
        bundle.putString("questionType", item.questionType);
        // A blank or whitespace-only regional text is left out, so the receiver shows questionText
        // instead.
        if(item.questionTextReg != null && item.questionTextReg.trim().length() > 0) {
            bundle.putString("questionTextRegional", item.questionTextReg);
        }
        // Stored as epoch milliseconds alongside the other question extras.
        bundle.putLong("scheduleTime", item.scheduleTime.getTime());

        // The alarm repeats every 1000 * 60 * 60 = 3,600,000 ms, one hour. Rescheduling the same
        // scheduleId with FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent.
        Helper.setAlarm(context, item.scheduleId, ScheduleNotificationReceiver.class, bundle, item.scheduleTime.getTime(), 1000 * 60 * 60, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
