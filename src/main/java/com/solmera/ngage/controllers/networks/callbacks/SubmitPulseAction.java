/*
 * Collects one answer from the intent extras into fields, cancels the question's notification
 * alarm, arms the backup alarm and posts the answer as XML. The fields are shared between start,
 * setupBackupTimer, createXmlPayload and the two callbacks, so each instance carries the state of
 * a single submission. On a successful reply, the backup alarm is cancelled and, for scheduled
 * questions, the answered entry is removed from the inbox JSON cached in preferences. A network
 * failure also removes that entry but leaves the backup alarm running.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.solmera.ngage.controllers.receivers.ScheduleNotificationReceiver;
import com.solmera.ngage.controllers.receivers.SubmitPulseReceiver;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.xmlpull.v1.XmlSerializer;

/**
 * Submits one answer as XML to "save". A 15-minute repeating backup alarm, keyed by scheduleId,
 * keeps re-sending through SubmitPulseReceiver until a successful response cancels
 * it.
 */
public class SubmitPulseAction implements Callback, Constants {
    protected MainService mainService;

    protected String questionText;
    protected String emotion;
    protected String categoryName;
    /**
     * -1 marks "no schedule"; it also serves as the alarm request code for both
     * ScheduleNotificationReceiver and SubmitPulseReceiver.
     */
    protected int scheduleId = -1;
    protected int questionId;
    protected long dateTime;
    protected String feedback;
    /**
     * Chooses which fields go into the XML and whether the inbox cleanup runs after success.
     */
    protected boolean onDemandFeedback;

    public SubmitPulseAction(MainService mainService) {
        this.mainService = mainService;
    }

    public void start(Intent intent) {
        scheduleId = intent.getIntExtra("scheduleId",-1);
        // A missing or negative scheduleId stops before any alarm is touched or any request is
        // sent.
        if(scheduleId < 0) return;
        // The question's pending notification alarm is keyed by the same scheduleId, so answering
        // removes it.
        Helper.cancelAlarm(mainService.getBaseContext(), scheduleId, ScheduleNotificationReceiver.class, PendingIntent.FLAG_UPDATE_CURRENT);

        final String clientName = Helper.pref(mainService.getBaseContext()).getString("clientName", "");
        final String hostName = Helper.pref(mainService.getBaseContext()).getString("mobile", "");

        emotion = intent.getStringExtra("emotionName");

        // The presence of the extra alone selects this branch and forces questionId to 0.
        // onDemandFeedback still takes the extra's value, so an extra holding false later sends
        // questionId 0 with the scheduleId.
        if(intent.hasExtra("onDemandFeedback")) {
            questionId = 0;
            categoryName = intent.getStringExtra("categoryName");
            onDemandFeedback = intent.getBooleanExtra("onDemandFeedback", false);
        }
        else {
                // Without the extra, questionId defaults to 1.
                questionId = intent.getIntExtra("questionId", 1);
        }
        // If the extra is absent, the answer is stamped with the current time.
        dateTime = intent.getLongExtra("dateTime", System.currentTimeMillis());
        feedback = intent.getStringExtra("feedback");
        try {
            // Armed before the post, so a lost request is retried. Its extras hold questionText,
            // scheduleId, questionId, dateTime, emotionName, feedback and the on-demand extras.
            setupBackupTimer();
            Map<String, String> params = new HashMap<String,String>();
            params.put("clientName", clientName);
            String xmlPayload = createXmlPayload(hostName);
            Helper.httpPost("save", params, MediaType.parse("application/xml; charset=utf-8"), xmlPayload, this);
        }
        catch (Exception e) {
            // Any exception while building or posting is only logged; once setupBackupTimer has
            // run, the alarm still resends later.
            Log.w(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * The root nPulseData element holds hostName, emotionName and dateTime, then either questionId
     * and scheduleId or categoryName and onDemandFeedback, then feedback and a fixed feedbackType
     * of "Comments".
     */
    protected String createXmlPayload(String hostName) throws Exception {
        XmlSerializer serializer;
        serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startTag("", "nPulseData");

        serializer.startTag("", "hostName");
        serializer.text(hostName);
        serializer.endTag("", "hostName");

        serializer.startTag("", "emotionName");
        serializer.text(emotion);
        serializer.endTag("", "emotionName");

        serializer.startTag("", "dateTime");
        // Stored epoch milliseconds are formatted as text by Helper.dateTime.
        serializer.text(Helper.dateTime(new Date(dateTime)));
        serializer.endTag("", "dateTime");

        if(!onDemandFeedback) {
            serializer.startTag("", "questionId");
            serializer.text(String.valueOf(questionId));
            serializer.endTag("", "questionId");

            serializer.startTag("", "scheduleId");
            serializer.text(String.valueOf(scheduleId));
            serializer.endTag("", "scheduleId");
        }
        else {
            // if onDemandFeedback is true then send 'categoryName' and 'onDemandFeedback'
            serializer.startTag("", "categoryName");
            serializer.text(categoryName);
            serializer.endTag("", "categoryName");

            serializer.startTag("", "onDemandFeedback");
            // Within this branch the value is always written as "true".
            serializer.text(""+onDemandFeedback);
            serializer.endTag("", "onDemandFeedback");
        }

        serializer.startTag("", "feedback");
        serializer.text(feedback);
        serializer.endTag("", "feedback");
        serializer.startTag("", "feedbackType");
        serializer.text("Comments");
        serializer.endTag("", "feedbackType");

        serializer.endTag("", "nPulseData");
        // Closes any open tags and flushes the output, so writer.toString() holds the complete
        // document.
        serializer.endDocument();
        String xmlPayload = writer.toString();

        return xmlPayload;
    }

    /**
     * FLAG_UPDATE_CURRENT with the scheduleId request code means a resubmission for the same
     * schedule updates the existing alarm's extras. The on-demand extras are added only when the
     * flag is true, so that start takes the on-demand branch again when the alarm fires.
     */
    protected void setupBackupTimer() {
        Bundle extras = new Bundle();
        extras.putString("questionText", questionText);
        extras.putInt("scheduleId", scheduleId);
        extras.putInt("questionId", questionId);
        extras.putLong("dateTime", dateTime);
        extras.putString("emotionName", emotion);
        extras.putString("feedback", feedback);
        if(onDemandFeedback) {
            extras.putBoolean("onDemandFeedback", true);
            extras.putString("categoryName", categoryName);
        }
        // Armed at 10:00, the alarm first fires at 10:15 and then every 15 minutes until
        // onResponse cancels it.
        long when = System.currentTimeMillis() + 900000L; //15 mins
        Helper.setAlarm(mainService.getBaseContext(), scheduleId, SubmitPulseReceiver.class, extras, when, 900000L, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Gson gson = new Gson();
        // The cached inbox is Gson JSON under inbox_schedule_data; an absent or empty list ends
        // the method with nothing to change.
        InboxData readInboxData = gson.fromJson(Helper.pref(mainService).getString("inbox_schedule_data", ""), InboxData.class);
        if (readInboxData == null || readInboxData.getScheduleDataList() == null || readInboxData.getScheduleDataList().isEmpty()) {
            return;
        }
        // Removes this scheduleId's entry from the cached inbox. If the id occurs more than once,
        // the last match is chosen; without a match the inbox stays as it is.
        int removeIndex = -1;
        for (int i = 0; i < readInboxData.getScheduleDataList().size(); i++) {
            if (readInboxData.getScheduleDataList().get(i).getScheduleId() == scheduleId) {
                removeIndex = i;
            }
        }
        if (removeIndex < 0) return;
        readInboxData.getScheduleDataList().remove(readInboxData.getScheduleDataList().get(removeIndex));
        String toJson = gson.toJson(readInboxData);
        // apply() stores the updated JSON asynchronously.
        Helper.pref(mainService).edit().putString("inbox_schedule_data", toJson).apply();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The status message is logged before the response is closed.
        Log.v("response_submit", response.message());
        // The body is not read, so it is closed at once to release the connection.
        response.close();
        Gson gson = new Gson();
        // A non-success status keeps the backup alarm, so the answer is sent again later.
        if(!response.isSuccessful()) return;
        // Only a successful reply cancels the resend alarm that setupBackupTimer armed.
        Helper.cancelAlarm(mainService.getBaseContext(), scheduleId, SubmitPulseReceiver.class, PendingIntent.FLAG_UPDATE_CURRENT);
        // On-demand submissions skip the inbox cleanup.
        if(!onDemandFeedback) {
            InboxData readInboxData = gson.fromJson(Helper.pref(mainService).getString("inbox_schedule_data", ""), InboxData.class);
            // Gson returns null for an empty string: with no cached inbox there is nothing to clean.
            if (readInboxData == null || readInboxData.getScheduleDataList() == null) return;
            int removeIndex = -1;
            // As in onFailure, the last entry whose scheduleId matches is chosen.
            for (int i = 0; i < readInboxData.getScheduleDataList().size(); i++) {
                if (readInboxData.getScheduleDataList().get(i).getScheduleId() == scheduleId) {
                    removeIndex = i;
                }
            }
            try {
                // Only this scheduleId's entry is removed; a list without it stays as it is.
                if (readInboxData.getScheduleDataList().size() == 1 && removeIndex == 0) {
                    readInboxData.getScheduleDataList().clear();
                } else if (removeIndex >= 0) {
                    readInboxData.getScheduleDataList().remove(readInboxData.getScheduleDataList().get(removeIndex));
                }
            } catch (IndexOutOfBoundsException e) {
                // If the index lookup ever goes out of range, the whole cached list is emptied
                // rather than left partly edited.
                readInboxData.getScheduleDataList().clear();
                e.printStackTrace();
            }
            String toJson = gson.toJson(readInboxData);
            // The possibly unchanged inbox is written back as JSON.
            Helper.pref(mainService).edit().putString("inbox_schedule_data", toJson).apply();
        }
    }
}
