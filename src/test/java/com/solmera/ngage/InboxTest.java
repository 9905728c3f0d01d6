/*
 * Drives the inbox board end to end against the stub server: each test registers the demo user,
 * opens BoardActivity and taps the fourth board button, then reads the RecyclerView, the unread
 * badge and the no-data label. The helpers share the board field, so the board must be opened
 * before settle, badge or refresh are used. Server schedules are edited in place before a refresh
 * or an open to change what the inbox fetch returns. The error case points the stored client name
 * at an unknown org instead.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job 8: the inbox board (board 3). */
public class InboxTest extends AppTestBase {

    private BoardActivity board;

    /**
     * Settles after opening so the boards are on screen before the inbox button is clicked; board
     * is set here because settle and badge read it.
     */
    private RecyclerView openInbox() {
        registerDemoUser();
        board = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        board.findViewById(Constants.BOARD_IDS[3]).performClick();
        return settle();
    }

    /**
     * The list is looked up again on every call so callers get the current view after a refresh;
     * the 100 ms idle lets the RecyclerView lay out rows, so getChildAt has children to return.
     */
    private RecyclerView settle() {
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
        return board.findViewById(R.id.rv_InboxMessage);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<String> questions(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so the result covers the rows on screen rather than
        // every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.tv_question_type));
        return out;
    }

    private String badge() {
        return ((TextView) board.findViewById(R.id.tv_unread_inbox_notifcation)).getText().toString();
    }

    /**
     * Robolectric has no swipe gesture, so the listener is read from the support library's private
     * mListener field and called directly, running the same code a pull-to-refresh would.
     */
    private void refresh() {
        SwipeRefreshLayout swipe = board.findViewById(R.id.swipe_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void showsTheDaysQuestionsAndRefreshDropsAnAnsweredOne() {
        RecyclerView rv = openInbox();
        // Five questions today, one left from yesterday, newest day first.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("6", badge());
        View first = rv.getChildAt(0);
        assertEquals("How do you feel about your work today?", text(first, R.id.tv_question_type));
        assertEquals("ENGAGEMENT", text(first, R.id.tv_question_category));
        assertEquals(LocalDate.now().toString(), text(first, R.id.tv_schedule_date));
        assertEquals(View.GONE, board.findViewById(R.id.no_NoDataTv).getVisibility());

        // Marking schedule 1002 answered on the server is the change the refresh must pick up,
        // taking the count from 6 to 5.
        for (StubServer.Schedule s : server.org("DemoCorp").schedules) if (s.scheduleId == 1002) s.answered = true;
        refresh();
        rv = settle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("5", badge());
        assertFalse(questions(rv).contains("Did you take a proper lunch break today?"));
        // The spinner must be cleared once the refreshed fetch has finished.
        assertFalse(((SwipeRefreshLayout) board.findViewById(R.id.swipe_to_refresh)).isRefreshing());
    }

    @Test
    public void pagesOfTenFromPageOne() {
        // Adds 19 schedules for today to the 6 already there, so the badge counts 25 while the
        // list shows only the first page of ten.
        for (int i = 1; i <= 19; i++) {
            StubServer.Schedule s = new StubServer.Schedule();
            s.scheduleId = 2000 + i;
            s.user = "EMP001";
            s.questionId = 102;
            s.date = LocalDate.now().toString();
            s.time = String.format("14:%02d:00", i);
            server.org("DemoCorp").schedules.add(s);
        }
        RecyclerView rv = openInbox();
        assertEquals("25", badge());
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling near the end loads one more page: 10 + 10 = 20, then 20 + 5 = 25 after the
        // next scroll.
        rv.scrollToPosition(9);   // near the end: the first page asked for is 1, giving items 10-19
        rv = settle();
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);  // page 2: the last five
        rv = settle();
        assertEquals(25, rv.getAdapter().getItemCount());
        rv.scrollToPosition(24);
        rv = settle();
        // After scrolling, child indexes no longer match adapter positions, so the row is fetched
        // through findViewHolderForAdapterPosition.
        assertEquals("How was your commute this morning?",
                text(rv.findViewHolderForAdapterPosition(24).itemView, R.id.tv_question_type));
    }

    @Test
    public void inboxErrorLeavesTheBoardAndCacheAsTheyWere() {
        registerDemoUser();
        // An unknown client name makes the inbox fetch an error; the board must stay open and
        // nothing be cached under inbox_schedule_data.
        Helper.edit(host.app).putString("clientName", "NoSuchCorp").commit();
        board = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        // The fetch is started through the service directly rather than by tapping the inbox
        // board.
        MainService.invokeFetchInboxData(host.app);
        host.settle();
        assertFalse(board.isFinishing());
        assertFalse(Helper.pref(host.app).contains("inbox_schedule_data"));
    }

    @Test
    public void ownFetchWithNoQuestionsShowsNoData() {
        server.org("DemoCorp").schedules.clear();
        registerDemoUser();
        board = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        // Removing the cache makes the board run its own fetch, which, with the schedules cleared,
        // returns no questions.
        Helper.edit(host.app).remove("inbox_schedule_data").commit(); // nothing cached yet
        board.findViewById(Constants.BOARD_IDS[3]).performClick();
        RecyclerView rv = settle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("0", badge());
        assertEquals(View.VISIBLE, board.findViewById(R.id.no_NoDataTv).getVisibility());
    }
}
