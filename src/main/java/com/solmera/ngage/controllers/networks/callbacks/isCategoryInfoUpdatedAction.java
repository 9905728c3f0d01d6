/*
 * Asks the "isCategoryInfoUpdated" endpoint whether the category data changed and, when the body
 * is exactly "false", calls MainService.invoke_updateCategoryInfo. Any other body does nothing,
 * and a network failure or non-success status is dropped without retry.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.content.Intent;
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

import org.json.JSONObject;

public class isCategoryInfoUpdatedAction implements Callback, Constants {
    protected MainService mainService;

    public isCategoryInfoUpdatedAction(MainService mainService) {
        this.mainService = mainService;
    }

    /**
     * Replaces the service whose context later calls to start and onResponse use.
     */
    public void setMainService(MainService mainService) {
        this.mainService = mainService;
    }

    public void start(Intent intent) {
        Log.i(getClass().getName(), "isCategoryInfoUpdatedAction.start");
        Map<String, String> params = new HashMap<String,String>();
        params.put("clientName", Helper.pref(mainService.getBaseContext()).getString("clientName", ""));
        params.put("hostName", Helper.pref(mainService.getBaseContext()).getString("mobile", ""));

        // An empty JSON object is sent as the body; the client and host travel in params.
        JSONObject jsonQuestion = new JSONObject();
        Helper.httpPost("isCategoryInfoUpdated", params, MediaType.parse("application/json; charset=utf-8"), jsonQuestion.toString(), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(!response.isSuccessful()) {
            response.close();
            Log.w(getClass().getName(), "Error in checking if category updated. Aborting");
            return;
        }

        //response.body().string() : false denotes -> update category info,
        //response.body().string() : true denotes -> no need to update category info.
        if(response.body().string().equals("false")) {
            // The match is exact and case-sensitive, so a body such as "False", "\"false\"" or
            // "false\n" does not trigger the update.
            MainService.invoke_updateCategoryInfo(mainService.getBaseContext());
        }
    }
}
