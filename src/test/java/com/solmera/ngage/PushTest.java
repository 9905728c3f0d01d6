/*
 * Feeds pushes of three types (pulse, broadcast and group) to MyFcmListenerService, checks the
 * single notification it posts, then opens that notification's content intent as an activity. The
 * pulse test checks the question, category and agreement slider in PulseActivity. The broadcast
 * test checks the text with its HTML tags removed, and that OK records a Read status on the server
 * and finishes the screen. The group test finds the highlighted post in the conversation and
 * checks that back leads to the groups list on the board.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.solmera.ngage.start.Host;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.BroadcastActivity;
import com.solmera.ngage.ui.activity.ConversationsActivity;
import com.solmera.ngage.ui.activity.PulseActivity;
import com.solmera.ngage.ui.fragments.GroupsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Job 15: a push of each kind posts the notification that opens its screen. */
public class PushTest extends AppTestBase {

    /** Hands the push to the service as the Firebase host does and returns the notification posted. */
    private Notification push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key then value, so they must come in pairs; each pair becomes one
        // data entry.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service is built for each push and onMessageReceived is called on it directly.
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage("ngage", data));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted per push.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private Activity open(Notification n) {
        // Opens the intent saved in the notification's PendingIntent, as a tap on it would.
        return host.open(shadowOf(n.contentIntent).getSavedIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pulsePushOpensPulseActivityWithTheQuestion() {
        registerDemoUser();
        String question = "My team supports me when I need help.";
        // The message value is JSON holding the schedule id, question, category, answer mapping
        // and the Agreement-Scale type, which selects the slider layout.
        Notification n = push("type", "pulse", "message", "{\"scheduleId\":1003,\"surveyQuestion\":{\"id\":103,"
                + "\"value\":\"" + question + "\",\"surveyQuestionCategory\":{\"id\":3,\"name\":\"Teamwork\"},"
                + "\"answerMapping\":{\"Happy\":\"Strongly agree\",\"Fine\":\"Agree\",\"Neutral\":\"Neutral\","
                + "\"Sad\":\"Disagree\",\"Frustrated\":\"Strongly disagree\"},\"questionType\":{\"name\":\"Agreement-Scale\"}}}");
        assertEquals(question, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Activity pulse = open(n);
        assertTrue(pulse instanceof PulseActivity);
        assertEquals(question, text(pulse, R.id.question_TextView));
        assertEquals("Teamwork", text(pulse, R.id.category_TextView_GENERIC));
        assertNotNull(pulse.findViewById(R.id.ds_slider));
        assertEquals(1003, pulse.getIntent().getIntExtra("scheduleId", 0));
    }

    @Test
    public void broadcastPushOpensTheMessageWhoseOkMarksItRead() {
        registerDemoUser();
        Notification n = push("type", "broadcast", "broadcastId", "9011", "message", "{\"senderName\":\"HR Team\","
                + "\"messageText\":\"<b>Town hall</b> on Friday at 4 pm in the main hall.\",\"messageDate\":\"2026-01-05 16:00:00\"}");
        assertEquals("HR Team", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity b = open(n);
        assertTrue(b instanceof BroadcastActivity);
        // The bold tags must be gone from the shown text.
        assertTrue(Host.texts(b).contains("Town hall on Friday at 4 pm in the main hall."));
        assertTrue(Host.texts(b).contains("HR Team"));

        b.findViewById(R.id.ok_Btn).performClick();
        host.settle();
        // The stub records recipient 9011 and its view status under the org's second broadcast.
        StubServer.Recipient r = server.org("DemoCorp").broadcasts.get(1).recipients.get(0);
        assertEquals(9011, r.id);
        assertEquals("Read", r.viewStatus);
        assertTrue(b.isFinishing());
    }

    @Test
    public void groupPushOpensTheConversationWithThePostSelectedAndBackShowsGroups() {
        registerDemoUser();
        Notification n = push("type", "group", "message", "Ben replied to your post", "groupId", "1", "postId", "304", "isReply", "true");
        // isReply set to true gives the reply title.
        assertEquals("n!Gage You got a reply", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity conv = open(n);
        host.settle();
        assertTrue(conv instanceof ConversationsActivity);
        // The selected post is found by its highlight background rather than by its position.
        View selected = highlighted(conv.getWindow().getDecorView(), ContextCompat.getColor(conv, R.color.accent_material_dark));
        assertEquals("Shorter agenda, please.", text(selected, R.id.conversation_text_TextView));

        // Back from the conversation must land on BoardActivity showing GroupsFragment.
        conv.onBackPressed();
        Activity board = host.settle();
        assertTrue(board instanceof BoardActivity);
        assertTrue(((BoardActivity) board).getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroupsFragment);
        assertTrue(Host.texts(board).contains("Product team"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view drawn with the highlight colour. */
    private static View highlighted(View v, int color) {
        // Checks this view first, then its children depth first, and returns the first match, or
        // null if there is none.
        if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = highlighted(((ViewGroup) v).getChildAt(i), color);
                if (h != null) return h;
            }
        }
        return null;
    }
}
