package com.solmera.ngage.controllers.service;

import android.app.IntentService;
import android.content.Intent;

import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.model.scheduleModel.ScheduleDataList;
import com.solmera.ngage.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class FetchTodayScheduleService extends IntentService implements Constants{

    private ApiInterface mApiInterface;
    private List<ScheduleDataList> mScheduleList = new ArrayList<>();

    public FetchTodayScheduleService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor. "getch" names the
     * worker thread.
     */
    public FetchTodayScheduleService(){
        super("getch");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
