/*
 * Covers three screens outside the boards. Each DemoActivity button must start PulseActivity with
 * a question type, schedule id 1 and the no-history flag, and the started intent is then opened to
 * confirm its layout shows the matching control. TestActivity is checked for its five slider tick
 * labels. GenericPulseActivity is opened with a question type and a JSON answer mapping, options
 * are clicked, and the answer the stub server stores through saveResponses is checked for schedule
 * id, chosen mapping ids, category and comment.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.DemoActivity;
import com.solmera.ngage.ui.activity.GenericPulseActivity;
import com.solmera.ngage.ui.activity.PulseActivity;
import com.solmera.ngage.ui.activity.TestActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 18: DemoActivity, TestActivity and GenericPulseActivity. */
public class OtherScreensTest extends AppTestBase {

    @Test
    public void demoButtonsOpenPulseInItsThreeLayouts() {
        Activity demo = host.open(new Intent(host.app, DemoActivity.class));
        // The three arrays run in parallel: index i pairs a button with the questionType it must
        // send and a view that only that layout has.
        int[] buttons = {R.id.btn_one, R.id.btn_two, R.id.btn_three};
        String[] types = {"Emotions", "Yes-No", "Agreement-Scale"};
        int[] marks = {R.id.happy_Btn, R.id.yes_Btn, R.id.ds_slider};
        for (int i = 0; i < 3; i++) {
            demo.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass reads the one
            // its own click started.
            Intent started = shadowOf(host.app).getNextStartedActivity();
            assertEquals(PulseActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("questionType"));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
            assertEquals(1, started.getIntExtra("scheduleId", -1));
            assertNotNull(host.open(started).findViewById(marks[i]));
        }
    }

    @Test
    public void testScreenLabelsTheFiveSliderTicks() {
        Activity a = host.open(new Intent(host.app, TestActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup labels = a.findViewById(R.id.tick_mark_labels_rl);
        String[] texts = new String[labels.getChildCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = ((TextView) labels.getChildAt(i)).getText().toString();
        // Only the first, middle and last ticks carry text; the second and fourth are empty
        // strings.
        assertArrayEquals(new String[] {"Strongly Disagree", "", "Neutral", "", "Strongly Agree"}, texts);
    }

    /**
     * The same type string fills both questionType and generic_question_type; mapping is a JSON
     * array of id and value pairs.
     */
    private Activity openGeneric(int scheduleId, int questionId, String type, String category, String mapping) {
        registerDemoUser();
        return host.open(new Intent(host.app, GenericPulseActivity.class)
                .putExtra("scheduleId", scheduleId).putExtra("questionId", questionId)
                .putExtra("questionType", type).putExtra("generic_question_type", type)
                .putExtra("surveyQuestionCategoryName", category)
                .putExtra("questionText", "Which?")
                .putExtra("generic_answer_mapping", mapping));
    }

    private static TextView option(Activity a, String text) {
        ViewGroup g = a.findViewById(R.id.generic_radio_group);
        // Radio questions show the radio group; when that is hidden, the checkbox layout is
        // searched instead.
        if (!g.isShown()) g = a.findViewById(R.id.ll_checkbox);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (((TextView) g.getChildAt(i)).getText().toString().equals(text)) return (TextView) g.getChildAt(i);
        }
        // Failing here names the missing option rather than letting a null surface later.
        throw new AssertionError("no option " + text);
    }

    /** Submits, lets the five-second comment countdown run out and returns what the server stored. */
    private StubServer.Answer submit(Activity a, int scheduleId) {
        a.findViewById(R.id.submit_generic_reponse).performClick();
        // Six seconds of idle time outlasts the five-second countdown, so the send happens without
        // a comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        host.settle();
        List<StubServer.Answer> l = server.answers().stream()
                .filter(x -> "saveResponses".equals(x.via)).collect(Collectors.toList());
        // Exactly one saveResponses answer must exist, with the expected schedule id, generic flag
        // and host name.
        assertEquals(1, l.size());
        assertEquals(Integer.valueOf(scheduleId), l.get(0).scheduleId);
        assertTrue(l.get(0).isGenericResponse);
        assertEquals("EMP001", l.get(0).hostName);
        return l.get(0);
    }

    @Test
    public void radioAnswerIsSavedThroughSaveResponses() {
        Activity a = openGeneric(1004, 104, "radio_button_generic", "Engagement",
                "[{\"id\":201,\"value\":\"Clearer priorities\"},{\"id\":202,\"value\":\"Fewer meetings\"},{\"id\":203,\"value\":\"More feedback\"}]");
        option(a, "Clearer priorities").performClick();
        // Clicking a second radio option replaces the first, so only 202 is expected in the saved
        // mapping ids.
        option(a, "Fewer meetings").performClick();
        StubServer.Answer saved = submit(a, 1004);
        assertEquals(Arrays.asList(202), saved.answerMappingId);
        assertEquals("Engagement", saved.categoryName);
        // The server must also mark schedule 1004 answered.
        assertTrue(server.org("DemoCorp").schedules.stream().anyMatch(s -> s.scheduleId == 1004 && s.answered));
    }

    @Test
    public void checkedBoxesAreSavedThroughSaveResponses() {
        Activity a = openGeneric(1005, 105, "checkbox_generic", "Wellbeing",
                "[{\"id\":211,\"value\":\"Gym membership\"},{\"id\":212,\"value\":\"Flexible hours\"},{\"id\":213,\"value\":\"Remote work\"}]");
        option(a, "Gym membership").performClick();
        option(a, "Remote work").performClick();
        // Submitting opens the comment step with the countdown running; the comment is typed and
        // sent before it ends.
        a.findViewById(R.id.submit_generic_reponse).performClick();
        ((EditText) a.findViewById(R.id.addText_EditText)).setText("More choice");
        a.findViewById(R.id.submit_pulse_BTN).performClick(); // sends before the countdown ends
        host.settle();
        // The most recent stored answer is the one just sent.
        StubServer.Answer saved = server.answers().get(server.answers().size() - 1);
        // Expects schedule 1005 with mapping ids 211 and 213, in that order.
        assertEquals(Arrays.asList(1005, 211, 213), Arrays.asList(saved.scheduleId,
                saved.answerMappingId.get(0), saved.answerMappingId.get(1)));
        assertEquals("More choice", saved.feedback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // no second send
        host.settle();
        // Still exactly one saveResponses answer once the countdown has passed.
        assertEquals(1, server.answers().stream().filter(x -> "saveResponses".equals(x.via)).count());
    }
}
