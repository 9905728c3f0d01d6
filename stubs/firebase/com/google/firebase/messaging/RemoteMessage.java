/*
 * Stand-in for Firebase Cloud Messaging: Google's service can't be reached here, so the host
 * builds the push itself (sender and data map) and hands it to
 * FirebaseMessagingService.onMessageReceived. Only the members the app calls are given.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
