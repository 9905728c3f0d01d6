/*
 * Checks the score rows BoardActivity shows on board 0 for the chosen category: each row's label,
 * subtitle, CircleProgressView value and scale text. openBoard registers, opens the board and
 * advances the main looper 2600 ms so the circle value has settled before it is read. assertRow
 * reads rows with getChildAt, which only returns laid-out children, so both rows must fit on the
 * screen set by the h1000dp qualifier. The tests cover the mean calculation with the dashboard
 * link, a board with no stored category info under a German locale, and the share calculation
 * before and after a pull-to-refresh that brings a new answer.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.WebViewActivity;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.circularView.CircleProgressView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** Job 6: team and organisation score of the chosen category on board 0. */
@Config(qualifiers = "h1000dp")
public class DashboardTest extends AppTestBase {

    private BoardActivity board;

    private void openBoard() {
        registerDemoUser();
        board = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600)); // the circle animation
    }

    /** Row i: label, subtitle, circle value (0..1), "out of" text. */
    private void assertRow(int i, String label, String subtitle, float circle, String outOf) {
        // getChildAt gives null for a row that is not laid out, so a missing row fails here with a
        // NullPointerException.
        View row = ((ListView) board.findViewById(R.id.data_ListView)).getChildAt(i);
        assertEquals(label, ((TextView) row.findViewById(R.id.label_TextView)).getText().toString());
        assertEquals(subtitle, ((TextView) row.findViewById(R.id.subtitle_TV)).getText().toString());
        CircleProgressView c = row.findViewById(R.id.circleView);
        assertEquals(View.VISIBLE, c.getVisibility());
        // The tolerance of 1e-6 means the circle must hold the rounded two-place value itself, not
        // merely something close to it.
        assertEquals(circle, c.getValue(), 1e-6);
        assertEquals(outOf, ((TextView) row.findViewById(R.id.totalIndexLabel_TV)).getText().toString());
    }

    @Test
    public void showsMeanScoresOnTheCircleScaleAndOpensFullDashboard() {
        openBoard();
        // Engagement means from the stored answers: team Product 4.0, organisation 3.67; the
        // circle gets mean / (5 - 0 + 1).
        assertEquals(2, ((ListView) board.findViewById(R.id.data_ListView)).getChildCount());
        // The values are rounded to two places: 4.0 / 6 = 0.667 becomes 0.67, and 3.67 / 6 = 0.612
        // becomes 0.61.
        assertRow(0, "PRODUCT", "YOUR TEAM SCORE", 0.67f, "Out of 5");
        assertRow(1, "ORGANISATION", "YOUR ORGANISATION SCORE", 0.61f, "Out of 5");

        board.findViewById(R.id.tv_viewDashboard).performClick();
        Intent web = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The exact string pins both query parameters as the app builds and escapes them.
        assertEquals("https://dashboard.example/ngage#/dashboard?p0=RGVtb0NvcnA%3D&p1=RU1QMDAx",
                web.getStringExtra("webUrl"));
    }

    @Test
    public void defaultCategoryShowsWithoutCategoryInfoAndWithADecimalComma() {
        Locale before = Locale.getDefault();
        // GERMANY uses a decimal comma, so the score must still parse and round to 0.67 under it.
        // The finally block restores the default locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            registerDemoUser();
            // Removing CATEGORY_INFO after registration leaves the board without the fetched
            // category list, yet the Product row must still show the same score.
            Helper.edit(host.app).remove("CATEGORY_INFO").commit();
            board = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            assertRow(0, "PRODUCT", "YOUR TEAM SCORE", 0.67f, "Out of 5");
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void fractionScoresAndPullToRefreshShowsNewAnswer() {
        server.org("DemoCorp").config.calculationType = "share";
        openBoard();
        // Share of Happy/Fine answers: team 3 of 4, organisation 4 of 6; fed to the circle as is.
        assertRow(0, "PRODUCT", "YOUR TEAM SCORE", 0.75f, "Out of 100");
        assertRow(1, "ORGANISATION", "YOUR ORGANISATION SCORE", 0.67f, "Out of 100");

        StubServer.Answer a = new StubServer.Answer();
        a.hostName = "EMP001";
        a.categoryName = "Engagement";
        a.emotionName = "Frustrated";
        server.org("DemoCorp").answers.add(a);
        SwipeRefreshLayout swipe = board.findViewById(R.id.swipe_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // One more Frustrated answer from this user gives a team score of 3 of 5 = 0.6 and an
        // organisation score of 4 of 7 = 0.571, shown as 0.57.
        assertRow(0, "PRODUCT", "YOUR TEAM SCORE", 0.6f, "Out of 100");
        assertRow(1, "ORGANISATION", "YOUR ORGANISATION SCORE", 0.57f, "Out of 100");
    }
}
