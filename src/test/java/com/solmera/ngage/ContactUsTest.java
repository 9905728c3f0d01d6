/*
 * Opens the contact form from the board's support menu item and submits it three times. With no
 * message, a toast refuses it before any request is sent. With only spaces, the server refuses it
 * and the form stays open. With a real message, the request must reach the server with the
 * organisation, the stored mobile value as host name, the message and the entered full name, and
 * the form must finish.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.ContactUsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 14: contact us from the board's menu. */
public class ContactUsTest extends AppTestBase {

    @Test
    public void messageAndNameReachServerEmptyMessageIsRefused() {
        registerDemoUser();
        Activity board = host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        shadowOf(board).clickMenuItem(R.id.action_support);
        // settle returns the activity the menu tap started, which must be the contact form.
        Activity a = host.settle();
        assertTrue(a instanceof ContactUsActivity);
        // The host name field shows the mobile value stored at registration.
        assertEquals("EMP001", ((TextView) a.findViewById(R.id.tv_hostName)).getText().toString());
        ((EditText) a.findViewById(R.id.edt_full_name)).setText("Asha Rao");

        a.findViewById(R.id.submit_button).performClick();
        // The toast is read before settle, because the empty message is refused at once on the
        // tap.
        assertEquals("please enter message", ShadowToast.getTextOfLatestToast());
        host.settle();
        // After settle, the server has still received no request for the empty message.
        assertTrue(server.supportRequests().isEmpty());

        ((EditText) a.findViewById(R.id.tv_message)).setText("   "); // the server refuses a blank message
        a.findViewById(R.id.submit_button).performClick();
        host.settle();
        // Spaces pass the client's empty check but not the server, so the failure toast shows and
        // the form must stay open.
        assertEquals("please try after some time", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.tv_message)).setText("My inbox shows yesterday's question");
        a.findViewById(R.id.submit_button).performClick();
        host.settle();
        List<StubServer.SupportRequest> sent = server.supportRequests();
        assertEquals(1, sent.size());
        assertEquals("DemoCorp", sent.get(0).clientName);
        assertEquals("EMP001", sent.get(0).hostName);
        assertEquals("My inbox shows yesterday's question", sent.get(0).message);
        assertEquals("Asha Rao", sent.get(0).customerName);
        assertEquals("message submitted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
