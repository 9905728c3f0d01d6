/*
 * Uploads a generic response. It parses the JSON in the generic_reponse extra into
 * NPulseDataResponses with Gson, then enqueues saveGenericReponse with the stored client name and
 * mobile. The outcome is only logged, and nothing is retried.
 */
package com.solmera.ngage.controllers.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.model.inboxModel.NPulseDataResponses;
import com.solmera.ngage.util.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveResponseService extends IntentService {


    private final String TAG = SaveResponseService.class.getCanonicalName();
    public SaveResponseService() {
        super("SaveResponseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing intent or extra yields null data
        // rather than a parse exception.
        String genericResponse = intent != null ? intent.getStringExtra("generic_reponse") : null;
        NPulseDataResponses nPulseDataResponses = gson.fromJson(genericResponse, NPulseDataResponses.class);
        ApiInterface apiService = NgageClient.getNgageClient().create(ApiInterface.class);
        apiService.saveGenericReponse(Helper.pref(this).getString("clientName", ""), Helper.pref(this).getString("mobile", ""), nPulseDataResponses).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for every HTTP response, error statuses included. Only
                // transport or conversion failures reach onFailure.
                Log.d(TAG, "onResponse: Response saved successfully.");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                Log.d(TAG, "onFailure: " + throwable.getMessage());
            }
        });
    }
}
