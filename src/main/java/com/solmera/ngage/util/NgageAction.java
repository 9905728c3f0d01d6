/*
 * Intent action strings that name the app's background tasks and broadcasts; senders and receivers
 * match them by exact string, so code must use these constants rather than retype the values.
 */
package com.solmera.ngage.util;

public class NgageAction
{
    public static final String ACTION_submitPulse = "com.solmera.ngage.action.ACTION_submitPulse";
    public static final String ACTION_fetchLanguageList="com.solmera.ngage.action.ACTION_fetchLanguageList";
    public static final String ACTION_fetchTodaySchedule="com.solmera.ngage.action.ACTION_fetchTodaySchedule";
    public static final String ACTION_fetchClientConfig="com.solmera.ngage.action.ACTION_fetchClientConfig";
    public static final String ACTION_updateCategoryInfo="com.solmera.ngage.action.ACTION_updateCategoryInfo";
    /**
     * Several values here do not follow the common com.solmera.ngage.action. prefix, so only the
     * constant reproduces each one exactly.
     */
    public static final String ACTION_fetchleaderboardData="com.solmera.ngage.action.action.ACTION_fetchleaderboardData";
    public static final String ACTION_fetchGroupData="com.solmera.ngage.action.ACTION_fetchGroupData";
    public static final String ACTION_fetchDashboardData="com.solmera.ngage.action.action.ACTION_fetchDashboardData";
    public static final String ACTION_fetchInBoxData="com.solmera.nagage.action.ACTION_fetchClientInboxData";
    public static final String ACTION_fetchBroadCastMessageData="com.solmera.ngage.action.ACTION_fetchBroadCastMessageData";
    public static final String ACTION_fetchDailySchedule="com.solmera.ngage.action.ACTION_fetchDailySchedule";
    public static final String ACTION_setAlarmToFetchSchedule="com.solmera.ngage.action.ACTION_setAlarmToFetchSchedule";
}
