/*
 * Follows a device token from refresh to server. onTokenRefresh stores the current Firebase token
 * under saveDeviceToken with isTokenSaved set to "false". The first BoardActivity sends the token
 * and flips isTokenSaved to "true". A second board sends nothing more, so the server records
 * exactly one token, with the user's host name and Android as its OS.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 16: a refreshed token is kept unsent, then the next board sends it once. */
public class DeviceTokenTest extends AppTestBase {

    @Test
    public void refreshedTokenIsSentOnceByTheNextBoard() {
        registerDemoUser();
        // The service is built through Robolectric, so onTokenRefresh runs with a created service.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences p = Helper.pref(host.app);
        assertEquals(token, p.getString("saveDeviceToken", null));
        assertEquals("false", p.getString("isTokenSaved", null));

        host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        assertEquals("true", p.getString("isTokenSaved", null));
        host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        List<StubServer.DeviceToken> sent = server.deviceTokens();
        assertEquals(1, sent.size());
        assertEquals("EMP001", sent.get(0).hostName);
        assertEquals("Android", sent.get(0).deviceOS);
        assertEquals(token, sent.get(0).deviceToken);
    }
}
