/*
 * Fetches the current client's broadcast messages, counts those whose view status is "Unread", and
 * caches the raw list and the count in preferences. start posts an empty JSON body to
 * BOARD_PATH[4] with clientName and hostName read from preferences, and OkHttp then calls
 * onResponse or onFailure. A non-empty list also sends a local broadcast with the unreadCount
 * action through the service's broadcaster. Both callbacks end by posting the string event "test"
 * on the default EventBus.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.modelHelper.BroadcastMessage;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchBroadcastMessagesAction  implements Callback, Constants {

    /**
     * Action of the local broadcast sent after the count is written; the broadcast carries no
     * extras.
     */
    public static final String UNREAD_COUNT_RESULT = "unreadCount";

    protected MainService service;

    public FetchBroadcastMessagesAction(MainService service) {
        this.service = service;
    }

    public void start(Intent intent) {
        Log.v(FetchBroadcastMessagesAction.class.getSimpleName(),"api request send");
        Map<String, String> keyValues = new HashMap<>();
        JSONObject data = new JSONObject();
        MediaType MEDIA_TYPE =
                MediaType.parse("application/json; charset=utf-8");

        // A missing preference sends an empty string, not an absent parameter.
        keyValues.put("clientName", Helper.pref(service.getBaseContext()).getString("clientName", ""));
        keyValues.put("hostName", Helper.pref(service.getBaseContext()).getString("mobile", ""));

        // Build board type config
        int boardIdx = 4;

        // At this point we know this method will send
        // message to server
        Helper.httpPost(BOARD_PATH[boardIdx], keyValues, MEDIA_TYPE, data.toString(), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Handle error here
        Log.w(this.getClass().getName(), e.getMessage(), e);
        // The same event is posted as on success, so subscribers cannot tell a failure from a
        // refresh by the event alone.
        EventBus.getDefault().post("test");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            // Response will be in the form {'broadcastMessages': ....}
            String jsonDataString = "{\"broadcastMessages\":" + response.body().string() + "}";
            Log.i(this.getClass().getName(), String.format("GOT BROADCAST MESSAGES - %s", jsonDataString));
            int unReadCount = 0;

            try {

                // Wrapping the array body in an object lets it be read by key. If the body is not
                // a JSON array this throws, the count stays 0, and the wrapped string is still
                // stored below.
                JSONObject inittJson = new JSONObject(jsonDataString);

                JSONArray messageArray = inittJson.getJSONArray("broadcastMessages");

                // An empty list skips the extra write and the broadcast here, but the commit below
                // still stores a count of 0.
                if(messageArray.length() > 0) {
                    List<BroadcastMessage> messageList = new ArrayList<>();

                    for (int i=0; i < messageArray.length(); i++) {
                        // Each element is mapped onto BroadcastMessage by Gson; a new Gson
                        // instance is built for each element.
                        BroadcastMessage msgObj = new GsonBuilder().create().fromJson(messageArray.getJSONObject(i).toString(), BroadcastMessage.class);
                        messageList.add(msgObj);
                    }

                    //find Unread count
                    for(BroadcastMessage bMessage : messageList){
                        // An exact, case-sensitive match; for example, three messages with two
                        // marked "Unread" give a count of 2.
                        if(bMessage.getViewStatus().contentEquals("Unread"))
                            unReadCount++;
                    }

                    // The intent carries no count, so the count is written to preferences first.
                    Helper.edit(service.getBaseContext()).putInt("unreadCountBroadcasts", unReadCount).commit();
                    Intent intent = new Intent(UNREAD_COUNT_RESULT);
                    service.unreadCountBroadcaster.sendBroadcast(intent);
                }
            } catch (JSONException jsonException){
                Log.v("Exception",jsonException.getMessage());
            }

            // Store in shared preference
            SharedPreferences.Editor editor = Helper.edit(service.getBaseContext());

            // Stored at index 5 of BOARD_DATA and BOARD_TIME, although the request used
            // BOARD_PATH[4].
            editor.putString(BOARD_DATA[5], jsonDataString);
            editor.putInt("unreadCountBroadcasts", unReadCount);
            editor.putLong(BOARD_TIME[5], System.currentTimeMillis());
            editor.commit();
        } else {
            // Closing the unread response releases its connection.
            response.close();
        }
        // Posted after storing, so subscribers read the new messages.
        EventBus.getDefault().post("test");

    }
}
