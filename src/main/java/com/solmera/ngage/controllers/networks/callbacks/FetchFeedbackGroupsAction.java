/*
 * Fetches feedback groups from BOARD_PATH[3], wraps the array body as {"groups": ...}, and stores
 * it under BOARD_DATA[4] with a timestamp in BOARD_TIME[4]. start posts an empty JSON body with
 * clientName and hostName read from preferences. The "test" event is posted after a network
 * failure, an HTTP error or a stored response.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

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

public class FetchFeedbackGroupsAction implements Callback, Constants {

    protected MainService service;

    public FetchFeedbackGroupsAction(MainService service) {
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
        int boardIdx = 3;

        // At this point we know this method will send
        // message to server
        Helper.httpPost(BOARD_PATH[boardIdx], keyValues, MEDIA_TYPE, data.toString(), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Handle error here
        Log.w(this.getClass().getName(), e.getMessage(), e);
        EventBus.getDefault().post("test");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The request URL and the HTTP status message are logged before the status is checked,
        // whatever the outcome.
        Log.v("Fetch GroupUrl:",""+response.request().url());
        Log.v("group_response",response.message());
        if(response.isSuccessful()) {
            // Response will be in the form {'groups': ....}
            String jsonDataString = "{\"groups\":" + response.body().string() + "}";
            Log.i(this.getClass().getName(), String.format("GOT GROUPS - %s", jsonDataString));

            // Store in shared preference
            SharedPreferences.Editor editor = Helper.edit(service.getBaseContext());
            // The body is stored without being parsed; for example, a body of [] is stored as
            // {"groups":[]}.
            editor.putString(BOARD_DATA[4], jsonDataString);
            editor.putLong(BOARD_TIME[4], System.currentTimeMillis());
            editor.commit();
        } else {
            // On an HTTP error the cached groups stay unchanged, but the event below is still
            // posted.
            response.close();
        }
        // Posted after storing, so subscribers read the new groups.
        EventBus.getDefault().post("test");
    }
}
