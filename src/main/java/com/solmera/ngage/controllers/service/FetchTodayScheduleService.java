/*
 * Downloads today's question schedule for the stored client, mobile and language. It sets one
 * notification alarm per entry through MainService.scheduleQuestion. The call runs synchronously
 * on the IntentService worker thread. Any exception, including a missing body or nested field, is
 * logged and stops scheduling the remaining entries.
 */
package com.solmera.ngage.controllers.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.model.modelHelper.ScheduleItem;
import com.solmera.ngage.model.scheduleModel.ScheduleData;
import com.solmera.ngage.model.scheduleModel.ScheduleDataList;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class FetchTodayScheduleService extends IntentService implements Constants{

    private ApiInterface mApiInterface;
    private List<ScheduleDataList> mScheduleList = new ArrayList<>();

    public FetchTodayScheduleService(String name) {
        super(name);
    }

    public FetchTodayScheduleService(){
        super("getch");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String clientName = Helper.pref(this).getString("clientName", "");
        String mobile = Helper.pref(this).getString("mobile", "");
        // Defaults to an empty string when unset, unlike the inbox fetch, which uses "1".
        String languageId = Helper.pref(this).getString("languageId", "");

        mApiInterface = NgageClient.getNgageClient().create(ApiInterface.class);
        try {
            // execute() blocks, which is fine on this worker thread.
            ScheduleData scheduleData = mApiInterface.getScheduleForMobile(clientName, mobile, languageId, Helper.todaysDate()).execute().body();
            // Replaces any list from an earlier intent rather than appending to it.
            mScheduleList = scheduleData.getScheduleDataList();
            // One notification alarm per entry, as FetchScheduleAction sets for the XML schedule.
            for (ScheduleDataList schedule : mScheduleList) {
                ScheduleItem item = new ScheduleItem();
                item.scheduleId = schedule.getScheduleId();
                // The resulting Date becomes the alarm time. It must not be null, because
                // scheduleQuestion calls getTime on it.
                item.scheduleTime = Helper.todaysTime(schedule.getScheduleTime());
                item.questionId = schedule.getSurveyQuestion().getId();
                item.questionCategoryId = schedule.getSurveyQuestion().getSurveyQuestionCategory().getId();
                item.questionCategoryName = schedule.getSurveyQuestion().getSurveyQuestionCategory().getName();
                item.questionType = schedule.getSurveyQuestion().getQuestionType().getName();
                item.questionText = schedule.getSurveyQuestion().getValue();
                // May be blank; scheduleQuestion then leaves out the regional text.
                item.questionTextReg = schedule.getValueRegional();
                MainService.scheduleQuestion(this, item);
            }
        } catch (Exception e) {
            // Alarms already set for earlier entries stay in place after a failure.
            Log.w(getClass().getName(), e.getMessage(), e);
        }
    }
}
