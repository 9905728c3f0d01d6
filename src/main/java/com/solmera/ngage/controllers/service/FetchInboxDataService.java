/*
 * Fetches today's inbox for the stored client, mobile and language. A non-empty result is cached
 * in preferences as JSON, along with a refresh time and an unread count. An InboxServiceResult is
 * then posted on the default EventBus for listeners. The request is enqueued, so onHandleIntent
 * returns before the Retrofit callback runs.
 */
package com.solmera.ngage.controllers.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.model.modelHelper.InboxServiceResult;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchInboxDataService extends IntentService implements Constants {

    private List<ScheduleDataList> mScheduleList = new ArrayList<>();
    private ApiInterface mApiInterface;
    private Call<InboxData> mInboxData;


    public FetchInboxDataService(String name) {
        super(name);
    }

    /**
     * No-argument constructor Android uses to create the service. "getch" only names the
     * IntentService worker thread.
     */
    public FetchInboxDataService(){
        super("getch");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Gson gson = new Gson();
        final Date date = new Date();

        String clientName = Helper.pref(this).getString("clientName", "");
        String mobile = Helper.pref(this).getString("mobile", "");
        // Language falls back to "1" when none is stored.
        String language = Helper.pref(this).getString("languageId", String.valueOf(1));


        String inboxDataTime = sdf.format(date);

        mApiInterface = NgageClient.getNgageClient().create(ApiInterface.class);
        // Captured when the request is sent. inbox_refresh_time below instead records the time the
        // response arrives.
        final String currentDateTime = Helper.dateTime();
        mApiInterface.getInboxData(clientName, mobile, inboxDataTime, language).enqueue(new Callback<InboxData>() {
            @Override
            public void onResponse(Call<InboxData> call, Response<InboxData> response) {
                InboxData result = response.body();
                // An error status gives no body, and nothing is stored then.
                if(result != null && result.getScheduleDataList() != null) {

                    String todaysInboxData = gson.toJson(result);
                    Helper.pref(FetchInboxDataService.this).edit().putString("inbox_schedule_data", todaysInboxData).apply();
                    Helper.pref(FetchInboxDataService.this).edit().putString("inbox_refresh_time", Helper.dateTime()).apply();
                    // The unread count is reset to the size of the whole list on every successful
                    // fetch, not added to the previous count.
                    Helper.pref(FetchInboxDataService.this).edit().putInt("inbox_unread_message", result.getScheduleDataList().size()).apply();

                    // Subscribers receive the entry count, the full data and the request time
                    // captured earlier.
                    EventBus.getDefault().post(new InboxServiceResult(result.getScheduleDataList().size(), result, currentDateTime));
                }


            }

            @Override
            public void onFailure(Call<InboxData> call, Throwable t) {
                // A failed call is only logged, and the previously cached inbox stays in
                // preferences.
                Log.v(FetchInboxDataService.class.getSimpleName(), t.getMessage());
            }
        });


    }
}
