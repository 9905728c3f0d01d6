/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local notification
 * that opens a pulse survey, a broadcast or a group conversation when tapped. onMessageReceived
 * reads the "type" key and hands the payload to one of three private builders; any other or
 * missing type is dropped silently. Each builder copies payload fields into Intent extras and
 * passes the Intent to Helper.createNotification with two int ids and a title. A pulse parse
 * failure is logged and a notification is still posted with the defaults filled in so far, while a
 * broadcast parse failure posts nothing.
 */
package com.solmera.ngage;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solmera.ngage.ui.activity.BroadcastActivity;
import com.solmera.ngage.ui.activity.ConversationsActivity;
import com.solmera.ngage.ui.activity.PulseActivity;
import com.solmera.ngage.util.Helper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Passed as the second notification id for every broadcast, in the slot where pulse passes the
     * question id and group passes the post id.
     */
    protected int PRIME = 1737;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        /* --------- Get received information ------------- */

        Log.d("FCM", "From: " + message.getFrom());
        Map<String, String> data = message.getData();
        // data "type" picks the notification and "message" holds its JSON (pulse, broadcast) or
        // text (group); a broadcast adds "broadcastId", a group post "groupId", "postId", "isReply".
        String type = data.get("type");
        // Comparing on the literal keeps a missing "type" key from throwing; it just matches
        // nothing.
        if ("pulse".equals(type)) {
            sendPulseNotification(data.get("message"));
        } else if ("broadcast".equals(type)) {
            sendBroadcastNotification(data.get("message"), data.get("broadcastId"));
        } else if ("group".equals(type)) {
            // Boolean.parseBoolean gives false for null or any text other than "true" in any case,
            // so a missing isReply produces the vote title.
            sendGroupNotification(data.get("message"), data.get("groupId"), data.get("postId"), Boolean.parseBoolean(data.get("isReply")));
        }
    }

    /**
     * Builds the PulseActivity intent from a JSON object holding "scheduleId" and a
     * "surveyQuestion" with its category, question type and answer mapping.
     */
    private void sendPulseNotification(String message) {
        // Stays empty if parsing fails before the question text is read, so the notification is
        // then posted with an empty body.
        String questionOnly = "";
        Intent i = new Intent(this, PulseActivity.class);
        String questionType;
        JSONObject answerMapping;
        ArrayList<String> aggrement = new ArrayList<>();
        JSONObject surveyQuestion;
        String surveyQuestionCategoryName;
        // Both ids stay 0 when parsing fails early, and those zeros become the notification ids.
        int surveyQuestionCategory=0;
        int questionId = 0;

        // parse json response and create right object related to model
        try {
            JSONObject obj = new JSONObject(message);

            // Each getJSONObject throws JSONException for a missing key, which jumps to the catch
            // and leaves the remaining extras unset.
            surveyQuestion = obj.getJSONObject("surveyQuestion");

            JSONObject category = surveyQuestion.getJSONObject("surveyQuestionCategory");
            answerMapping = surveyQuestion.getJSONObject("answerMapping");
            JSONObject questionTypeData = surveyQuestion.getJSONObject("questionType");

            questionId = surveyQuestion.getInt("id");
            surveyQuestionCategory = category.getInt("id");
            surveyQuestionCategoryName = category.getString("name");
            questionOnly = surveyQuestion.getString("value");
            questionType = questionTypeData.getString("name");

            Log.v("questionType",questionType);

            // A non-blank regional text replaces the default question text; the questionText extra
            // written here is written again below with the same value.
            if (surveyQuestion.has("valueRegional") && surveyQuestion.getString("valueRegional").trim().length() > 0) {
                questionOnly = surveyQuestion.getString("valueRegional");
                i.putExtra("questionText", surveyQuestion.getString("valueRegional"));
            }

            // Scale types get five answer labels in a fixed order: Happy, Fine, Neutral, Sad,
            // Frustrated. All five keys must exist, or getString throws and every extra from
            // scheduleId on is skipped.
            if (Helper.isScaleType(questionType.toLowerCase()))
            {
                aggrement.add(answerMapping.getString("Happy"));
                aggrement.add(answerMapping.getString("Fine"));
                aggrement.add(answerMapping.getString("Neutral"));
                aggrement.add(answerMapping.getString("Sad"));
                aggrement.add(answerMapping.getString("Frustrated"));
            }
            for(String s : aggrement){
                Log.v("scaleType",s);
            }

            Log.v("aggrementTextSize",""+aggrement.size());

            // NO_HISTORY keeps the survey screen off the back stack once the user leaves it.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("scheduleId", obj.getInt("scheduleId"));
            i.putExtra("questionId", questionId);
            i.putExtra("surveyQuestionCategory", surveyQuestionCategory);
            i.putExtra("questionText", questionOnly);
            i.putExtra("surveyQuestionCategoryName",surveyQuestionCategoryName);
            i.putExtra("questionType",questionType);
            // Other question types get an empty list, not a missing extra.
            i.putStringArrayListExtra("aggrement", aggrement);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The channel is created before each pulse notification is posted; Android 8 and later
        // drop notifications that have no channel.
        Helper.createNotificationChannel(MyFcmListenerService.this);
        // The category id and the question id serve as the notification's two ids, and the title
        // is fixed.
        Helper.createNotification(MyFcmListenerService.this, questionOnly, i, surveyQuestionCategory, questionId, "n!Gage");
    }


    /**
     * Sending a push notification of the Broadcast message
     * @param message The content
     * @param broadcastMessageId The broadcast id. This must be unique for each broadcast.
     */
    private void sendBroadcastNotification(String message, String broadcastMessageId) {
        Intent i = new Intent(this, BroadcastActivity.class);
        String messageText;
        String messageSender;
        String messageDate;

        try {
            // senderName, messageText and messageDate must all be present, or nothing is shown.
            JSONObject obj = new JSONObject(message);
            messageSender = obj.getString("senderName");
            messageText = obj.getString("messageText");
            messageDate = obj.getString("messageDate");

            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("broadcastId", broadcastMessageId);
            i.putExtra("broadcastMessage", messageText);
            i.putExtra("broadcastSender", messageSender);
            i.putExtra("broadcastDate", messageDate);

            PendingIntent intent = PendingIntent.getActivity(MyFcmListenerService.this,
                    Integer.parseInt(broadcastMessageId),
                    i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // broadcastMessageId must be a decimal integer string; parseInt otherwise throws
            // NumberFormatException, which the JSONException catch does not handle.
            Helper.createNotification(MyFcmListenerService.this, messageText, i, Integer.parseInt(broadcastMessageId), PRIME, messageSender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sending a push notification of the group message
     * @param postId The post id. This must be unique for each post.
     */
    private void sendGroupNotification(String message, String groupId, String postId, boolean is_reply) {
        Intent intent = new Intent(this, ConversationsActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task so the conversation screen opens as
        // the root of a fresh one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("groupId", groupId);
        intent.putExtra("postId", postId);
        // Both ids must be decimal integer strings; parseInt throws on anything else, including
        // null.
        int groupIdInt = Integer.parseInt(groupId);
        int postIdInt = Integer.parseInt(postId);
        // The leading space is needed because the text is appended to the app name, as in app name
        // plus " You got a reply".
        String title = (is_reply ? " You got a reply" : " You got a vote");
        Helper.createNotification(MyFcmListenerService.this, message, intent, groupIdInt, postIdInt, getString(R.string.app_name) + title);
    }

}
