/*
 * Drives the broadcast features against the demo organisation on StubServer and reads read state
 * back from the server's recipient records through status. The first test opens board 5 of
 * BoardActivity and checks the unread badge and the list. It marks the newest message read, then
 * removes a message on the server and refreshes by pull. The second test opens two
 * BroadcastActivity screens and confirms that OK on the first marks only its broadcast read,
 * finishes only that screen and starts LaunchActivity with NOFETCH set.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.BroadcastActivity;
import com.solmera.ngage.ui.activity.LaunchActivity;
import com.solmera.ngage.ui.fragments.BroadcastMessagesFragment;
import com.solmera.ngage.util.Constants;

import org.junit.Test;

import java.lang.reflect.Field;

/** Job 13: broadcast list, unread badge, mark as read, and the single-message screen. */
public class BroadcastsTest extends AppTestBase {

    /**
     * Searches every broadcast for the recipient id and returns that recipient's viewStatus. It
     * returns null when no broadcast has the id, so an unknown id fails the assertion instead of
     * throwing.
     */
    private String status(int recipientId) {
        for (StubServer.Broadcast b : server.org("DemoCorp").broadcasts)
            for (StubServer.Recipient r : b.recipients) if (r.id == recipientId) return r.viewStatus;
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What a pull on the list does. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private listener SwipeRefreshLayout calls on a pull. Reading it by
        // reflection runs the same refresh without a touch gesture. getDeclaredField throws if the
        // field is missing.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void listShowsMessagesAndMarkAsReadLowersBadge() throws Exception {
        registerDemoUser();
        Activity board = host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        TextView badge = board.findViewById(R.id.unreadBroadcastCount_TV);
        assertTrue(badge.isShown());
        // Two of the three server broadcasts start unread for this user; the third row's hidden
        // mark-as-read below confirms it is read.
        assertEquals("2", badge.getText().toString());

        // Index 5 of BOARD_IDS is the broadcasts board, as the action bar title below confirms.
        board.findViewById(Constants.BOARD_IDS[5]).performClick();
        host.settle();
        assertEquals("Broadcasts", ((BoardActivity) board).getSupportActionBar().getTitle());
        ListView list = board.findViewById(R.id.broadcast_messages_LV);
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        assertEquals("Please complete the quarterly survey by the end of the week.", text(newest, R.id.broadcastMessage_TV));
        assertEquals("People Operations", text(newest, R.id.broadcastSender_TV));
        // getView builds row 2 from the adapter, so it can be checked even if the list has not
        // laid it out.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.markAsRead_TV).getVisibility());
        View mark = newest.findViewById(R.id.markAsRead_TV);
        assertTrue(mark.isShown());
        mark.performClick();
        host.settle();
        // Only the tapped broadcast's recipient record changes; the other unread one keeps its
        // status.
        assertEquals("Read", status(9021));
        assertEquals("Unread", status(9011));
        assertEquals(View.GONE, mark.getVisibility());

        // A list made for another board leaves this one on its own board.
        ((BoardActivity) board).getSupportFragmentManager().beginTransaction()
                .add(BroadcastMessagesFragment.newInstance(0, 0), "other").commitNow();
        // After the removal the server holds two broadcasts, with 9011 still unread and 9021 just
        // marked read. The refresh must therefore give 2 rows, a badge of 1 and a newest row with
        // mark-as-read hidden.
        server.org("DemoCorp").broadcasts.remove(0); // the oldest, already read
        pull(board.findViewById(R.id.swipe_to_refresh));
        host.settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", badge.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.markAsRead_TV).getVisibility());
    }

    @Test
    public void broadcastScreenShowsMessageAndOkMarksItRead() {
        registerDemoUser();
        Activity a = host.open(new Intent(host.app, BroadcastActivity.class)
                .putExtra("broadcastId", "9011")
                .putExtra("broadcastMessage", "&lt;b&gt;Town hall&lt;/b&gt; on Friday")
                .putExtra("broadcastSender", "HR Team")
                .putExtra("broadcastDate", "2026-01-05 16:00"));
        // The message extra holds escaped HTML, and the screen must unescape and render it so only
        // the plain text is left.
        assertEquals("Town hall on Friday", text(a.getWindow().getDecorView(), R.id.broadcastMessage_TV));
        assertEquals("HR Team", text(a.getWindow().getDecorView(), R.id.broadcastSender_TV));
        assertEquals("2026-01-05 16:00", text(a.getWindow().getDecorView(), R.id.broadcastDate_TV));
        // A second screen for another broadcast is opened first, so the test can show that OK
        // affects only its own screen and broadcast.
        Activity second = host.open(new Intent(host.app, BroadcastActivity.class).putExtra("broadcastId", "9021")
                .putExtra("broadcastMessage", "Survey").putExtra("broadcastSender", "HR").putExtra("broadcastDate", ""));
        a.findViewById(R.id.ok_Btn).performClick();
        host.settle();
        assertEquals("Read", status(9011));
        assertEquals("Unread", status(9021));
        assertTrue(a.isFinishing());
        assertFalse(second.isFinishing());
        // host.opened holds the activities the host started; findFirst().get() throws if OK
        // started no LaunchActivity.
        Activity next = host.opened.stream().filter(o -> o instanceof LaunchActivity).findFirst().get();
        assertTrue(next.getIntent().getBooleanExtra("NOFETCH", false));
    }
}
