/*
 * Stores each refreshed Firebase instance-ID token in preferences under saveDeviceToken and sets
 * isTokenSaved to the string "false", marking the new token as not yet uploaded.
 */
package com.solmera.ngage;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solmera.ngage.util.Helper;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Refreshed token", "Refreshed token received");
        Helper.pref(this).edit().putString("saveDeviceToken",refreshedToken).apply();
        // The flag is stored as a string, so readers must compare it with "false" rather than read
        // a boolean.
        Helper.pref(this).edit().putString("isTokenSaved","false").apply();
    }
}
