/*
 * Fetches one leaderboard chosen by the boardIdx intent extra and caches the raw body and a
 * timestamp under that same index in BOARD_DATA and BOARD_TIME. start saves the index in a field
 * that onResponse reads back, so a second start before the first response overwrites it, and the
 * first body would then be stored under the second index.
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

public class FetchLeaderboardAction implements Callback, Constants {

    protected MainService service;
    /**
     * Set by start only after the index check passes; onResponse reads it to choose the storage
     * slot.
     */
    protected int boardIdx;

    public FetchLeaderboardAction(MainService service) {
        this.service = service;
    }

    public void start(Intent intent) {
        Map<String, String> keyValues = new HashMap<>();
        JSONObject data = new JSONObject();
        MediaType MEDIA_TYPE =
                MediaType.parse("application/json; charset=utf-8");

        // Parse intent extra
        keyValues.put("clientName", Helper.pref(service.getBaseContext()).getString("clientName", ""));
        keyValues.put("hostName", Helper.pref(service.getBaseContext()).getString("mobile",""));
        // topN defaults to 10 and is sent as the "n" parameter.
        keyValues.put("n", String.valueOf(intent.getIntExtra("topN", 10)));

        // Build board type config
        int boardIdx = intent.getIntExtra("boardIdx", -1);
        // A missing extra (-1) or index 0 sends nothing. A valid index must also be less than the
        // BOARD_PATH length, or the lookup below throws.
        if(boardIdx <= 0) {
            return;
        }
        this.boardIdx = boardIdx;

        // At this point we know this method will send
        // message to server
        Helper.httpPost(BOARD_PATH[boardIdx], keyValues, MEDIA_TYPE, data.toString(), this);
    }

    /**
     * The event is posted before the warning is logged; cached boards are untouched.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Handle error here
        EventBus.getDefault().post("test");
        Log.w(this.getClass().getName(), e.getMessage(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            String jsonDataString = response.body().string();
            Log.i(this.getClass().getName(), String.format("GOT LEADERBOARD - %s", jsonDataString));


            // Store in shared preference
            SharedPreferences.Editor editor = Helper.edit(service.getBaseContext());

            editor.putString(BOARD_DATA[boardIdx], jsonDataString);
            editor.putLong(BOARD_TIME[boardIdx], System.currentTimeMillis());
            editor.commit();
            // Posted after storing, so subscribers read the new board.
            EventBus.getDefault().post("test");
        } else {
            // An HTTP error closes the response and posts no event.
            response.close();
        }
    }
}
