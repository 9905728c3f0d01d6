/*
 * Writes one verbose log line and always reports SUCCESS, so each run of this job ends at once.
 */
package com.solmera.ngage.controllers.service;

import android.util.Log;

import com.evernote.android.job.Job;

public class NgageJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        try {

            Log.v("Checking schedule ","for push notification");
        }catch (Exception e){
            e.printStackTrace();
        }
        return Result.SUCCESS;
    }
}
