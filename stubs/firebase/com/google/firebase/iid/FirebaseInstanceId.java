/*
 * Stand-in for Firebase Cloud Messaging: Google's service can't be reached here, so the token
 * is made locally, a random UUID created once and kept for the life of the process. The host
 * signals a refresh by calling FirebaseInstanceIdService.onTokenRefresh(). Only the members the
 * app calls are given.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return TOKEN;
    }
}
