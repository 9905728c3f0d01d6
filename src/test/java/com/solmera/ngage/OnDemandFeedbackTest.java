/*
 * Tests board 6, where the user picks a category, types text and taps a mood button to send
 * feedback. Sent answers are read back from the stub server and kept only if they arrived through
 * the save endpoint, so answers sent another way do not count. One test stops the server before
 * the send, so the answer can only arrive later through the backup alarm. Another checks that
 * blank text is refused before anything is sent.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Job 11: on-demand feedback (board 6) goes to save with its category, text and mood. */
public class OnDemandFeedbackTest extends AppTestBase {

    /**
     * Settles after each step so the feedback form is on screen when the test starts.
     */
    private Activity openFeedbackBoard() {
        registerDemoUser();
        Activity board = host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        board.findViewById(Constants.BOARD_IDS[6]).performClick();
        host.settle();
        return board;
    }

    /**
     * Filters on the via field the stub records for each answer.
     */
    private List<StubServer.Answer> saved() {
        return server.answers().stream().filter(a -> "save".equals(a.via)).collect(Collectors.toList());
    }

    @Test
    public void feedbackGoesToSaveWithCategoryAndMood() {
        Activity board = openFeedbackBoard();
        Spinner category = board.findViewById(R.id.categorySpinner);
        assertEquals("Wellbeing", category.getAdapter().getItem(1));
        // Spinner position 1 is asserted to be Wellbeing just above, so selecting it fixes the
        // category sent.
        category.setSelection(1);
        EditText text = board.findViewById(R.id.feedback_EditText);
        text.setText("The new chairs help.");
        // The mood button both picks the emotion and sends, so Sad must come back as emotionName.
        board.findViewById(R.id.sad_Btn).performClick();
        host.settle();

        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The text box is emptied after a successful send.
        assertEquals("", text.getText().toString());
        List<StubServer.Answer> saved = saved();
        assertEquals(1, saved.size());
        StubServer.Answer a = saved.get(0);
        assertTrue(a.onDemandFeedback);
        assertEquals("Wellbeing", a.categoryName);
        assertEquals("The new chairs help.", a.feedback);
        assertEquals("Sad", a.emotionName);
        assertEquals("EMP001", a.hostName);

        // the backup alarm must not send it again, nor as a scheduled answer
        host.deliverAlarmsDueAt(System.currentTimeMillis() + 16 * 60 * 1000L);
        host.settle();
        // The count stays at one after alarms due up to 16 minutes ahead have fired.
        assertEquals(1, saved().size());
    }

    @Test
    public void unsentFeedbackIsResentByBackupAlarmAsOnDemand() throws Exception {
        Activity board = openFeedbackBoard();
        ((Spinner) board.findViewById(R.id.categorySpinner)).setSelection(2);
        ((EditText) board.findViewById(R.id.feedback_EditText)).setText("Standups run long.");
        // With the server stopped the send cannot arrive, leaving the feedback for the backup
        // alarm.
        server.stop();
        board.findViewById(R.id.bored_Btn).performClick();
        host.settle();
        // A new server on the same port replaces the stopped one; the field is reassigned so
        // saved() reads the new instance.
        server = StubServer.start(Constants.PORT);
        // Delivers alarms due up to 16 minutes from now, a window the backup alarm is expected to
        // fall in.
        host.deliverAlarmsDueAt(System.currentTimeMillis() + 16 * 60 * 1000L);
        host.settle();
        List<StubServer.Answer> saved = saved();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).onDemandFeedback);
        // Spinner position 2 maps to Teamwork, and the bored button to Bored.
        assertEquals("Teamwork", saved.get(0).categoryName);
        assertEquals("Bored", saved.get(0).emotionName);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        Activity board = openFeedbackBoard();
        ((EditText) board.findViewById(R.id.feedback_EditText)).setText("   ");
        board.findViewById(R.id.happy_Btn).performClick();
        host.settle();
        assertEquals("Please enter some feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().isEmpty());
    }
}
