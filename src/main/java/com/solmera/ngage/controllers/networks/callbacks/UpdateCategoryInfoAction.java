/*
 * Posts the client and device names to "surveyQuestionCategoryInfo" and saves the reply in
 * preferences under CATEGORY_INFO. The reply is saved only when it parses as a JSON array;
 * otherwise the earlier stored value stays. A network failure or non-success status stores
 * nothing, and no retry is scheduled here.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCategoryInfoAction implements Callback, Constants {
    protected MainService mainService;

    public UpdateCategoryInfoAction(MainService mainService) {
        this.mainService = mainService;
    }

    public void start(Intent intent) {
        Log.i(getClass().getName(), "updateCategoryInfoAction.start");
        Map<String, String> params = new HashMap<String,String>();
        params.put("clientName", Helper.pref(mainService.getBaseContext()).getString("clientName", ""));
        params.put("hostName", Helper.pref(mainService.getBaseContext()).getString("mobile", ""));

        // The body is an empty JSON object; only params carry data.
        JSONObject jsonQuestion = new JSONObject();
        Helper.httpPost("surveyQuestionCategoryInfo", params, MediaType.parse("application/json; charset=utf-8"), jsonQuestion.toString(), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is closed unread so that the connection is released.
        if(!response.isSuccessful()) {
            response.close();
            Log.w(getClass().getName(), "Error in fetching survey category data. Aborting");
            return;
        }

        try {
            // string() reads the whole body and closes it.
            String responseBody = response.body().string();
            // only store the response if it is a valid JSON array
            new JSONArray(responseBody);
            SharedPreferences.Editor pref = Helper.edit(mainService.getBaseContext());
            pref.putString("CATEGORY_INFO",responseBody);
            // commit() writes synchronously before the callback returns.
            pref.commit();
        } catch (JSONException e) {
            // Text that is not a JSON array is only printed, leaving CATEGORY_INFO unchanged.
            e.printStackTrace();
        }
    }
}
