/*
 * Fetches dashboard data from BOARD_PATH[0] and caches the raw body under BOARD_DATA[0] with a
 * timestamp in BOARD_TIME[0], writing only when the body differs from what is stored. start posts
 * an empty JSON body with clientName and hostName read from preferences. The "test" event is
 * posted on network failure and on a successful response.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FetchDashboardAction implements Callback, Constants {
    protected MainService service;

    public FetchDashboardAction(MainService service) {
        this.service = service;
    }

    public void start(Intent intent) {
        Map<String, String> keyValues = new HashMap<>();
        JSONObject data = new JSONObject();
        MediaType MEDIA_TYPE =
                MediaType.parse("application/json; charset=utf-8");

        keyValues.put("clientName", Helper.pref(service.getBaseContext()).getString("clientName", ""));
        keyValues.put("hostName", Helper.pref(service.getBaseContext()).getString("mobile",""));

        // Build board type config
        int boardIdx = 0;

        // At this point we know this method will send
        // message to server
        Helper.httpPost(BOARD_PATH[boardIdx], keyValues, MEDIA_TYPE, data.toString(), this);
    }

    /**
     * Subscribers get the same event as on success and read the cached data that is already
     * stored.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Handle error here
        EventBus.getDefault().post("test");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // When the body matches the stored one, neither the data nor the timestamp is rewritten.
        // Because the default is "{}", a first response of exactly "{}" is never stored.
        if(response.isSuccessful()) {
            String jsonDataString = response.body().string();
            // dashboard data changed
            if(!jsonDataString.contentEquals(Helper.pref(service.getBaseContext()).getString(BOARD_DATA[0], "{}"))) {
                // Store in shared preference
                SharedPreferences.Editor editor = Helper.edit(service.getBaseContext());

                editor.putString(BOARD_DATA[0], jsonDataString);
                editor.putLong(BOARD_TIME[0], System.currentTimeMillis());
                editor.commit();
            }
            // Posted only for successful responses, after storing. An HTTP error posts no event.
            EventBus.getDefault().post("test");
        } else {
            // An HTTP error only closes the response; the cached dashboard stays as it was.
            response.close();
        }
    }
}
