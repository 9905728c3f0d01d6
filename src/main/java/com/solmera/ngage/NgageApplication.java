package com.solmera.ngage;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.solmera.ngage.controllers.service.NgageJobCreater;

/**
 * Creates the JobManager with the app's job creator and schedules the periodic NgageJob.
 */
public class NgageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new NgageJobCreater());
        NgageJobCreater.checkSchedule();
    }
}
