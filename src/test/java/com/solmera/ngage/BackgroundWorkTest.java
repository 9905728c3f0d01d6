/*
 * Checks three pieces of background work after registering the demo user. The inbox fetch through
 * MainService must write Gson-readable schedule data to the inbox_schedule_data preference and
 * post exactly one InboxServiceResult on the default EventBus, which this object collects through
 * its subscriber method. The day's schedule fetch must set one ScheduleNotificationReceiver alarm
 * per question, carrying the right time and extras. A periodic job tagged jobNotification must
 * already exist at start and succeed when run the way PlatformJobService runs it.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.gson.Gson;
import com.solmera.ngage.controllers.receivers.ScheduleNotificationReceiver;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.controllers.service.NgageJob;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.model.modelHelper.InboxServiceResult;
import com.solmera.ngage.util.Helper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Job 17: the inbox fetch, the day's schedule fetch and the periodic job. */
public class BackgroundWorkTest extends AppTestBase {
    /**
     * Filled by onInbox only while this object is registered on the default EventBus, which
     * happens only around the inbox fetch in the first test.
     */
    private final List<InboxServiceResult> events = new ArrayList<>();

    @Subscribe
    public void onInbox(InboxServiceResult result) {
        events.add(result);
    }

    @Test
    public void inboxFetchFillsTheCacheAndPostsItsEvent() {
        registerDemoUser();
        // Registering after registerDemoUser keeps events from that setup out of the list. The
        // finally block unregisters even if the fetch throws, so no subscriber is left on the
        // shared default bus.
        EventBus.getDefault().register(this);
        try {
            MainService.invokeFetchInboxData(host.app);
            host.settle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Gson returns null for the empty default, and the loop below would then fail. So this
        // also proves the cache was written.
        InboxData cached = new Gson().fromJson(Helper.pref(host.app).getString("inbox_schedule_data", ""), InboxData.class);
        List<Integer> ids = new ArrayList<>();
        for (ScheduleDataList s : cached.getScheduleDataList()) ids.add(s.getScheduleId());
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006), ids);
        assertEquals(1, events.size());
        // The unread count in the event matches the six schedule ids cached above.
        assertEquals(6, events.get(0).getUnReadInBoxNo());
    }

    @Test
    public void todaysScheduleSetsOneAlarmPerQuestion() throws Exception {
        registerDemoUser();
        MainService.invoke_fetchTodaySchedule(host.app);
        host.settle();
        // Turning the key set into a list makes the comparison order-sensitive, so the five keys
        // must come out in exactly this order.
        Map<Integer, ScheduledAlarm> alarms = ScheduledPulseTest.alarms(host, ScheduleNotificationReceiver.class);
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), Arrays.asList(alarms.keySet().toArray()));
        ScheduledAlarm lunch = alarms.get(1002);
        // Both sides are cut to whole seconds, so leftover milliseconds in the trigger time don't
        // fail the check.
        assertEquals(Helper.todaysTime("10:00:00").getTime() / 1000, lunch.getTriggerAtMs() / 1000);
        // The shadow gives back the Intent the PendingIntent was built from, so the question
        // extras can be read.
        Intent i = shadowOf(lunch.operation).getSavedIntent();
        assertEquals(Arrays.asList("Did you take a proper lunch break today?", "Yes-No", 102),
                Arrays.asList(i.getStringExtra("questionText"), i.getStringExtra("questionType"), i.getIntExtra("questionId", 0)));
    }

    @Test
    public void periodicJobIsScheduledAtStartAndRunsNgageJob() {
        // This test schedules nothing itself, so the single request must come from app start-up.
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("jobNotification");
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(30), request.getIntervalMs());

        // as PlatformJobService runs a job the platform starts
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        // Common drives a stored request the way the platform service does. getPendingRequest
        // fetches it, markStarting flags it started, and executeJobRequest runs it and returns the
        // job's result.
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, true);
        common.markStarting(pending);
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(pending, null));
        // The job created for the tag must be NgageJob, which ties the jobNotification tag to the
        // app's job class.
        assertTrue(JobManager.instance().getAllJobsForTag("jobNotification").iterator().next() instanceof NgageJob);
    }
}
