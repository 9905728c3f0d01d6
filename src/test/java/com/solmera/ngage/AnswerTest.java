/*
 * Robolectric tests that open the inbox from BoardActivity and tap a row to capture the Intent it
 * starts. Each test then opens MasterPulseActivity with that Intent, answers through its views and
 * checks the answers the stub server recorded. The main looper only advances when a test idles, so
 * a comment countdown sends only once a test idles past it, as the 5100 ms idles do. saved keeps
 * one schedule's saveResponses answers and flattens each to emotion|feedback|follow-up
 * flag|mapping ids, so a whole run can be compared as a list.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.MasterPulseActivity;
import com.solmera.ngage.util.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: answering an inbox question in MasterPulseActivity. */
@Config(qualifiers = "h1000dp")
public class AnswerTest extends AppTestBase {

    /**
     * This is null until a test's first tap. JUnit makes a fresh instance for each test, so each
     * test calls registerDemoUser and opens the board once, and later taps reuse the same list.
     */
    private RecyclerView inbox;

    /**
     * Clicks the inbox button, lets the host settle and idles 100 ms so the list can fill before
     * the RecyclerView is returned.
     */
    private RecyclerView openInbox(BoardActivity board) {
        board.findViewById(Constants.BOARD_IDS[3]).performClick();
        host.settle();
        idle(100);
        return board.findViewById(R.id.rv_InboxMessage);
    }

    /** The intent a tap on inbox row i starts (rows: 1001 mood, 1002 yes/no, 1003 scale, 1004 radio, 1005 checkbox). */
    private Intent tap(int row) {
        if (inbox == null) {
            registerDemoUser();
            inbox = openInbox((BoardActivity) host.open(new Intent(host.app, BoardActivity.class)));
        }
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // tapped row must be on screen.
        inbox.findViewHolderForAdapterPosition(row).itemView.performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap's intent
        // is read once.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private void idle(long ms) {
        // idleFor runs the main-looper tasks that fall due within ms of simulated time, which is
        // how delayed timers get to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(MasterPulseActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private void click(MasterPulseActivity m, int id) {
        m.findViewById(id).performClick();
        // Idles 10 ms after each click so that short posted steps run before the next assertion.
        idle(10);
    }

    private List<String> saved(int scheduleId) {
        List<String> out = new ArrayList<>();
        for (StubServer.Answer a : server.answers()) {
            // Comparing the Integer with an int unboxes it, so the null check keeps answers
            // without a schedule from throwing.
            if (a.scheduleId != null && a.scheduleId == scheduleId && "saveResponses".equals(a.via)) {
                // For example, a yes with a comment flattens to "Happy|Took a walk|false|[]"; "[]"
                // shows that no mapping ids were chosen.
                out.add(a.emotionName + "|" + a.feedback + "|" + a.isFollowUpQuestion + "|" + a.answerMappingId);
            }
        }
        return out;
    }

    @Test
    public void yesWithCommentIsSavedAndLeavesTheInbox() {
        MasterPulseActivity m = (MasterPulseActivity) host.open(tap(1));
        assertEquals("Did you take a proper lunch break today?", text(m, R.id.question_TextView_YES_NO));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_yes_no).getVisibility());
        click(m, R.id.yes_Btn);
        EditText comment = m.findViewById(R.id.addText_EditText);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.setText("Took a walk");
        click(m, R.id.submit_pulse_BTN);
        BoardActivity back = (BoardActivity) host.settle();
        assertTrue(m.isFinishing());
        // A yes answer is saved under the emotion name Happy, along with the comment text.
        assertEquals(Arrays.asList("Happy|Took a walk|false|[]"), saved(1002));
        assertEquals("Wellbeing", server.answers().get(server.answers().size() - 1).categoryName);

        RecyclerView rv = openInbox(back);
        SwipeRefreshLayout swipe = back.findViewById(R.id.swipe_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        host.settle();
        idle(100);
        // After the refresh, no remaining row may show the lunch question that was just answered.
        assertEquals(5, rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertFalse(((TextView) rv.getChildAt(i).findViewById(R.id.tv_question_type)).getText().toString()
                    .contains("lunch"));
        }
    }

    @Test
    public void sliderPositionsGiveTheirAnswers() {
        server.org("DemoCorp").config.isnQuireEnabled = false; // no comment box: each release sends
        // The one intent is reused for all five runs, so each run opens the same scale question
        // afresh.
        Intent scale = tap(2);
        for (int i = 0; i < 5; i++) {
            MasterPulseActivity m = (MasterPulseActivity) host.open(scale);
            idle(100);
            ViewGroup labels = m.findViewById(R.id.tick_mark_labels_rl);
            assertEquals(6, labels.getChildCount()); // the layout's own child, then one label a tick
            assertEquals(new String[]{"strongly agree", "agree", "neutral", "disagree", "strongly disagree"}[i],
                    ((TextView) labels.getChildAt(i + 1)).getText().toString());
            move(m.findViewById(R.id.ds_slider), i);
            // Each release finishes the activity. The five saves map positions 0 to 4 to Happy,
            // Fine, Bored, Sad and Frustrated, the order of Constants.emotions.
            host.settle();
            assertTrue(m.isFinishing());
        }
        assertEquals(Arrays.asList("Happy||false|[]", "Fine||false|[]", "Bored||false|[]", "Sad||false|[]",
                "Frustrated||false|[]"), saved(1003));
    }

    @Test
    public void sliderMovedTwiceSendsOnlyTheLastPosition() {
        MasterPulseActivity m = (MasterPulseActivity) host.open(tap(2));
        idle(100);
        // The slider moves to tick 0 and then to tick 4, with 2 s between. Only the last position,
        // Frustrated, may be saved.
        for (int i : new int[] {0, 4}) {
            move(m.findViewById(R.id.ds_slider), i);
            idle(2000);
        }
        idle(5100); // the comment countdown of the last position runs out
        host.settle();
        assertTrue(m.isFinishing());
        assertEquals(Arrays.asList("Frustrated||false|[]"), saved(1003));
    }

    @Test
    public void genericAnswerWithFollowUpFlagIsStillSent() {
        Intent radio = tap(3);
        // The follow-up flag is switched on by editing the intent's JSON text. The answer must
        // still be saved, with isFollowUpQuestion false.
        radio.putExtra("pulse_data", radio.getStringExtra("pulse_data").replace("\"hasFollowUp\":false", "\"hasFollowUp\":true"));
        MasterPulseActivity m = (MasterPulseActivity) host.open(radio);
        ((ViewGroup) m.findViewById(R.id.generic_radio_group)).getChildAt(0).performClick();
        click(m, R.id.submit_generic_reponse);
        click(m, R.id.submit_pulse_BTN_Generic);
        host.settle();
        assertTrue(m.isFinishing());
        // Radio choice 0 is saved as mapping id 201; a generic answer has a null emotion.
        assertEquals(Arrays.asList("null||false|[201]"), saved(1004));
    }

    @Test
    public void moodPicksTheFollowUpBySentimentAndTheCommentTimerSends() {
        Intent mood = tap(0);
        // Each row holds the mood button to press, the layout that must then show, and the text
        // view that holds the follow-up question.
        int[][] cases = {
                {R.id.happy_Btn, R.id.layout_slider, R.id.question_TextView_Slider},
                {R.id.sad_Btn, R.id.layout_yes_no, R.id.question_TextView_YES_NO},
                {R.id.bored_Btn, R.id.layout_pulse_mood, R.id.question_TextView_Mood}};
        String[] followUps = {"I feel recognised for the work I do.", "Would a talk with your manager help?",
                "How do you feel about the variety of your tasks?"};
        MasterPulseActivity m = null;
        // Each run reopens the same mood intent: happy leads to a slider follow-up, sad to a
        // yes/no one and bored to another mood question.
        for (int i = 0; i < 3; i++) {
            m = (MasterPulseActivity) host.open(mood);
            click(m, cases[i][0]);
            assertEquals(View.VISIBLE, m.findViewById(cases[i][1]).getVisibility());
            assertEquals(followUps[i], text(m, cases[i][2]));
        }
        // Picking a mood only shows a follow-up; no answer has been saved yet.
        assertTrue(server.answers().stream().noneMatch(a -> "saveResponses".equals(a.via)));
        // The neutral follow-up (10013, a mood question without follow-ups) offers the comment box.
        click(m, R.id.happy_Btn);
        assertEquals(View.VISIBLE, m.findViewById(R.id.addText_EditText_Mood).getVisibility());
        // When the countdown runs out, both answers are sent: the bored mood under 1001, and the
        // happy follow-up under 10013 with its follow-up flag set.
        idle(5100);
        host.settle();
        assertTrue(m.isFinishing());
        assertEquals(Arrays.asList("Bored||false|[]"), saved(1001));
        assertEquals(Arrays.asList("Happy||true|[]"), saved(10013));
    }

    @Test
    public void genericRadioAndCheckboxSendTheChosenOptions() {
        Intent radio = tap(3);
        Intent boxes = tap(4);
        MasterPulseActivity m = (MasterPulseActivity) host.open(radio);
        ViewGroup group = m.findViewById(R.id.generic_radio_group);
        assertEquals(3, group.getChildCount());
        click(m, R.id.submit_generic_reponse);
        // Submitting with no option chosen only shows this toast.
        assertEquals("Please select at least one option!", ShadowToast.getTextOfLatestToast());
        group.getChildAt(1).performClick(); // Fewer meetings
        // With an option chosen, the first submit leads on to the comment field, whose own button
        // sends the answer.
        click(m, R.id.submit_generic_reponse);
        ((EditText) m.findViewById(R.id.addText_EditText_Generic)).setText("Less is more");
        click(m, R.id.submit_pulse_BTN_Generic);
        host.settle();
        assertEquals(Arrays.asList("null|Less is more|false|[202]"), saved(1004));

        m = (MasterPulseActivity) host.open(boxes);
        ViewGroup checks = m.findViewById(R.id.ll_checkbox);
        assertEquals("Gym membership", ((CompoundButton) checks.getChildAt(0)).getText().toString());
        // Children 1 and 3 are saved as mapping ids 212 and 214, in that order.
        checks.getChildAt(1).performClick();
        checks.getChildAt(3).performClick();
        click(m, R.id.submit_generic_reponse);
        idle(5100); // the comment timer runs out
        host.settle();
        assertEquals(Arrays.asList("null||false|[212, 214]"), saved(1005));
        StubServer.Answer last = server.answers().get(server.answers().size() - 1);
        // Checkbox answers carry the generic-response flag.
        assertTrue(last.isGenericResponse);
    }
}
