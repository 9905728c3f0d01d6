package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.controllers.receivers.ScheduleNotificationReceiver;
import com.solmera.ngage.controllers.receivers.SubmitPulseReceiver;
import com.solmera.ngage.controllers.service.MainService;
import com.google.gson.Gson;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.model.modelHelper.ScheduleItem;
import com.solmera.ngage.start.Host;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.PulseActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Job 10: the daily schedule, its notifications, the answer to save and its backup resend. */
public class ScheduledPulseTest extends AppTestBase {
    private static final String Q1001 = "How do you feel about your work today?";
    /** What the app's background threads throw: on a device, any of it ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The handler in place before the test, restored in noCrash so that later tests get the usual
     * behaviour back.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void watchThreads() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Comparing with "[]" makes a failure print every exception that was thrown.
        assertEquals("[]", crashes.toString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app's alarms aimed at the receiver, by their scheduleId extra. */
    static Map<Integer, ScheduledAlarm> alarms(Host h, Class<?> receiver) {
        AlarmManager am = (AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE);
        // A TreeMap keeps the scheduleIds ascending, so keySet order can be compared with a list.
        Map<Integer, ScheduledAlarm> m = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Alarms for other receivers are skipped. One without a scheduleId extra is keyed -1,
            // and if two alarms share an id only the later one is kept.
            if (i.getComponent().getClassName().equals(receiver.getName())) m.put(i.getIntExtra("scheduleId", -1), a);
        }
        return m;
    }

    private List<StubServer.Answer> saved(int scheduleId) {
        // Only answers sent as XML to save count; seeded answers carry via "seed" and JSON ones
        // "saveResponses".
        return server.answers().stream().filter(a -> "save".equals(a.via) && a.scheduleId == scheduleId)
                .collect(Collectors.toList());
    }

    /** A registered user whose inbox the app has cached, as opening the board does. */
    private void registerWithInbox() {
        registerDemoUser();
        MainService.invokeFetchInboxData(host.app);
        host.settle();
    }

    private void fetchSchedule() {
        MainService.invoke_fetchDailySchedule(host.app);
        host.settle();
    }

    @Test
    public void scheduledQuestionIsNotifiedAnsweredResentAndClearedNextDay() throws Exception {
        registerWithInbox();
        fetchSchedule();
        Map<Integer, ScheduledAlarm> questions = alarms(host, ScheduleNotificationReceiver.class);
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), Arrays.asList(questions.keySet().toArray()));
        // Both times are compared in whole seconds, so sub-second differences between the two
        // 09:00 values don't matter.
        assertEquals(Helper.todaysTime("09:00:00").getTime() / 1000, questions.get(1001).getTriggerAtMs() / 1000);

        // Host delivers every alarm due at or before this time and cancels the ones with no repeat
        // interval.
        host.deliverAlarmsDueAt(questions.get(1001).getTriggerAtMs());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(Q1001, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Activity pulse = host.open(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(pulse instanceof PulseActivity);
        assertEquals(Q1001, ((TextView) pulse.findViewById(R.id.question_TextView)).getText().toString());

        server.stop();
        pulse.findViewById(R.id.happy_Btn).performClick();
        ((EditText) pulse.findViewById(R.id.addText_EditText)).setText("Good start");
        pulse.findViewById(R.id.submit_pulse_BTN).performClick();
        host.settle();
        assertTrue(saved(1001).isEmpty());
        ScheduledAlarm backup = alarms(host, SubmitPulseReceiver.class).get(1001);
        // 900000 ms is 15 minutes between resends.
        assertEquals(900000L, backup.getIntervalMs());

        server = StubServer.start(Constants.PORT);
        host.deliverAlarmsDueAt(backup.getTriggerAtMs());
        host.settle();
        StubServer.Answer a = saved(1001).get(0);
        // 101 is the question of schedule 1001. Happy comes from happy_Btn and the feedback from
        // the text field.
        assertEquals(Arrays.asList(101, "Happy", "Good start"), Arrays.asList(a.questionId, a.emotionName, a.feedback));
        // A successful resend cancels its own backup alarm and the notification alarm of the same
        // schedule.
        assertTrue(alarms(host, SubmitPulseReceiver.class).isEmpty());
        assertFalse(alarms(host, ScheduleNotificationReceiver.class).containsKey(1001));

        // Setting the last fetch date to a past day makes the next fetch treat today as a new day,
        // which must clear the posted notifications.
        Helper.edit(host.app).putString("LastFetchedDate", "2000-01-01").commit();
        fetchSchedule();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // After that fetch the stored date is today again.
        assertEquals(Helper.todaysDate(), Helper.pref(host.app).getString("LastFetchedDate", ""));
    }

    @Test
    public void eachQuestionKeepsOneNotificationWhoseIdIsRecorded() {
        registerDemoUser();
        fetchSchedule();
        // 1005 is the last key of the sorted map, and delivering at its time also delivers every
        // alarm due earlier.
        long last = alarms(host, ScheduleNotificationReceiver.class).get(1005).getTriggerAtMs();
        host.deliverAlarmsDueAt(last);
        // Repeating alarms stay after delivery, so this second pass posts each question again, yet
        // only five distinct notification ids may remain.
        host.deliverAlarmsDueAt(last); // the hourly repeat
        Set<String> posted = new HashSet<>();
        for (StatusBarNotification s : notifications().getActiveNotifications()) posted.add(String.valueOf(s.getId()));
        assertEquals(5, posted.size());
        // The stored NOTIFICATION_IDS set must hold exactly the posted ids, as strings.
        assertEquals(posted, Helper.pref(host.app).getStringSet("NOTIFICATION_IDS", null));
    }

    @Test
    public void alarmLeftFromAnEarlierDayPostsNothing() {
        registerDemoUser();
        ScheduleItem item = new ScheduleItem();
        item.scheduleId = 1006;
        item.questionId = 106;
        item.questionType = "Emotions";
        item.questionText = "How was your commute this morning?";
        // 86400000 ms back puts the question on the previous day.
        item.scheduleTime = new Date(System.currentTimeMillis() - 86400000L);
        MainService.scheduleQuestion(host.app, item);
        // The past-dated alarm is due at once, so exactly one alarm is delivered, but its receiver
        // must post nothing.
        assertEquals(1, host.deliverAlarmsDueAt(System.currentTimeMillis()));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    private List<Integer> cachedInbox() {
        // Reads the scheduleIds of the inbox that the app cached in preferences as JSON.
        return new Gson().fromJson(Helper.pref(host.app).getString("inbox_schedule_data", ""), InboxData.class)
                .getScheduleDataList().stream().map(ScheduleDataList::getScheduleId).collect(Collectors.toList());
    }

    @Test
    public void savedOrLostAnswerTakesOnlyItsOwnEntryFromTheCachedInbox() {
        registerDemoUser();
        // This submit happens before any inbox is cached, so handling it must not throw on a
        // background thread; noCrash would report that.
        MainService.invoke_submitPulse(host.app, 1001, 101, "Happy", System.currentTimeMillis(), "", false, null);
        host.settle(); // no inbox cached yet
        MainService.invokeFetchInboxData(host.app);
        host.settle();
        List<Integer> inbox = cachedInbox();
        // 1106 and 1107 are not in the cached inbox. A saved answer (server up) and a lost one
        // (server stopped) must each leave the cached list unchanged.
        MainService.invoke_submitPulse(host.app, 1106, 106, "Fine", System.currentTimeMillis(), "", false, null);
        host.settle();
        assertEquals(inbox, cachedInbox());
        server.stop();
        MainService.invoke_submitPulse(host.app, 1107, 107, "Fine", System.currentTimeMillis(), "", false, null);
        host.settle();
        assertEquals(inbox, cachedInbox());
    }

    @Test
    public void answerIsSentOnceBySubmitOrByTheLastSliderPosition() {
        registerWithInbox();
        // Both pulses below share surveyQuestionCategory 2; each copy of this intent adds its own
        // question type and ids.
        Intent pulse = new Intent(host.app, PulseActivity.class).putExtra("surveyQuestionCategory", 2);
        Activity yesNo = host.open(new Intent(pulse).putExtra("questionType", "Yes-No")
                .putExtra("scheduleId", 1002).putExtra("questionId", 102));
        yesNo.findViewById(R.id.yes_Btn).performClick();
        yesNo.findViewById(R.id.submit_pulse_BTN).performClick();
        Activity scale = host.open(new Intent(pulse).putExtra("questionType", "Agreement-Scale")
                .putExtra("scheduleId", 1003).putExtra("questionId", 103));
        // The slider goes to 0 and, 2 seconds later, to 4; after 5.1 more seconds only the last
        // position is saved. The single saved emotion, Frustrated, is the one for position 4.
        move(scale.findViewById(R.id.ds_slider), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        move(scale.findViewById(R.id.ds_slider), 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        host.settle();
        // Pressing submit saves exactly one answer for 1002.
        assertEquals(1, saved(1002).size());
        assertEquals(Arrays.asList("Frustrated"), saved(1003).stream().map(a -> a.emotionName).collect(Collectors.toList()));
    }

    @Test
    public void backupAlarmResendsUntilSavedWithTheAnswersTime() throws Exception {
        registerWithInbox();
        server.stop();
        // The answer time is one hour back, so a resend that used its own send time would give a
        // different dateTime.
        long answeredAt = System.currentTimeMillis() - 3600000L;
        MainService.invoke_submitPulse(host.app, 1002, 102, "Fine", answeredAt, "", false, null);
        host.settle();
        // The first backup delivery happens while the server is still down, so the repeating alarm
        // must still be there afterwards.
        host.deliverAlarmsDueAt(alarms(host, SubmitPulseReceiver.class).get(1002).getTriggerAtMs());
        host.settle();
        ScheduledAlarm backup = alarms(host, SubmitPulseReceiver.class).get(1002);
        assertNotNull(backup);

        server = StubServer.start(Constants.PORT);
        host.deliverAlarmsDueAt(backup.getTriggerAtMs());
        host.settle();
        assertEquals(1, saved(1002).size());
        // The resend carries the original answer time formatted by Helper.dateTime, not the time
        // of the resend.
        assertEquals(Helper.dateTime(new Date(answeredAt)), saved(1002).get(0).dateTime);
        assertTrue(alarms(host, SubmitPulseReceiver.class).isEmpty());
    }
}
