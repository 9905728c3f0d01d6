/*
 * Fetches per-client feature flags and display settings and copies them into preferences. start
 * posts an empty JSON body to "fetchClientConfig" with clientName and hostName read from
 * preferences, and onResponse parses the body and copies the fields one by one. A non-success
 * response is closed without changes, onFailure does nothing, and no event is posted on any path.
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

import org.json.JSONException;
import org.json.JSONObject;

public class FetchClientConfigAction implements Callback, Constants {

    protected MainService mainService;
    private String TAG = FetchClientConfigAction.class.getSimpleName();

    public FetchClientConfigAction(MainService mainService) {
        this.mainService = mainService;
    }

    public void start(Intent intent) {
        Log.i(this.getClass().getName(), "FetchClientConfigAction.start");
        SharedPreferences _pref = Helper.pref(mainService.getBaseContext());
        Map<String, String> keyValues = new HashMap<>();
        JSONObject data = new JSONObject();
        MediaType MEDIA_TYPE =
                MediaType.parse("application/json; charset=utf-8");

        keyValues.put("clientName", _pref.getString("clientName", ""));
        keyValues.put("hostName", _pref.getString("mobile",""));

        // Send request to update client config
        Helper.httpPost("fetchClientConfig", keyValues, MEDIA_TYPE, data.toString(), this);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Response was not successfull. Abort update
            response.close();
            Log.w(this.getClass().getName(), "Error in fetching client config. Aborting");
            return;
        }

        SharedPreferences.Editor pref = Helper.edit(mainService.getBaseContext());

        try {
            // The body can be read only once, so it is kept in a string for logging and parsing.
            String body = response.body().string();

            Log.i(TAG, "onResponse: "+body);

            JSONObject jsonBody = new JSONObject(body);

            // Store the client config in the preferences
            pref.putBoolean("isnQuireEnabled", jsonBody.getBoolean("isnQuireEnabled"));
            // getBoolean throws for a missing key, and the catch still applies the edits made so
            // far. For example, a body holding isnQuireEnabled but no isGroupsEnabled saves only
            // the first flag.
            pref.putBoolean("isGroupsEnabled", jsonBody.getBoolean("isGroupsEnabled"));
            // A config without its own broadcast flag follows the groups flag.
            pref.putBoolean("isBroadcastEnabled", jsonBody.optBoolean("isBroadcastEnabled", jsonBody.getBoolean("isGroupsEnabled")));
            pref.putString("calculationType", jsonBody.getString("calculationType"));
            pref.putString("maxEmotionValue", jsonBody.getString("maxEmotionValue"));
            pref.putString("maxEmotionValue", jsonBody.getString("maxEmotionValue"));
            // Read from the key "isTeamDashboadValueEnabled" but stored as a string under
            // "isTeamDashboardVisible".
            pref.putString("isTeamDashboardVisible", jsonBody.getString("isTeamDashboadValueEnabled"));
            // getString throws for a missing key, so the logo is stored only when the key is
            // present; without it the catch applies the earlier edits.
            if (jsonBody.getString("mobileCustomerLogo") != null) {
                pref.putString("mobileCustomerLogo", jsonBody.getString("mobileCustomerLogo"));
            }

            pref.apply();

        } catch (JSONException e) {
            e.printStackTrace();
            // Applying here keeps the fields that were written before the parse failed.
            pref.apply();
        }

    }

    /**
     * On a network failure the stored config keeps its previous values.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }
}
