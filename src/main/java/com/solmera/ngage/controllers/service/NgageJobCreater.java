package com.solmera.ngage.controllers.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class NgageJobCreater implements JobCreator {

    @Override
    public Job create(String tag) {
        // Returning null tells the job library this creator does not handle the tag.
        switch (tag) {
            case "jobNotification":
                return new NgageJob();
            default:
                return null;
        }
    }

    public static void checkSchedule() {
        // Runs every 30 minutes, with a 5-minute flex window at the end of each period.
        // setUpdateCurrent replaces an existing request with the same tag instead of adding
        // another. The tag is the one create() answers.
        new JobRequest.Builder("jobNotification")
                .setPeriodic(TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(5))
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
