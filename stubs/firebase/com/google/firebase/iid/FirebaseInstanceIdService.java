/*
 * Stand-in for Firebase Cloud Messaging: Google's service can't be reached here, so no token
 * refresh arrives on its own. The host signals one by calling onTokenRefresh(). Only the
 * members the app calls are given.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
