/*
 * Stand-in for Firebase Cloud Messaging: Google's service can't be reached here, so nothing
 * delivers pushes on its own. The host delivers a push by handing a RemoteMessage to the
 * service's onMessageReceived. Only the members the app calls are given.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
