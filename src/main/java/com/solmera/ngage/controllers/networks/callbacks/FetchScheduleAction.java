/*
 * Fetches the question schedule from the "schedule" endpoint and passes each parsed item, earliest
 * first, to MainService.scheduleQuestion. start first arms an hourly repeating alarm through
 * FetchScheduleReceiver, then posts asynchronously with this object as the OkHttp callback. The
 * response is parsed from XML by parseSchedule, and the repeat alarm stays armed after a failed
 * request, a non-success reply or a parse error. On the first successful fetch of a new day,
 * notifications whose ids were saved in preferences are cancelled, and the saved date and id set
 * are reset.
 */
package com.solmera.ngage.controllers.networks.callbacks;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solmera.ngage.controllers.receivers.FetchScheduleReceiver;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.modelHelper.ScheduleItem;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FetchScheduleAction implements Callback, Constants {
    private static int FETCH_SCHEDULE_ALARM_ID = 17737;
    /**
     * Request code for the hourly fetch alarm; set_alarmToFetchScheduleRepeat and
     * cancel_alarmToFetchScheduleRepeat pass the same id and receiver class, so the cancel matches
     * the alarm that was set.
     */
    private static int FETCH_SCHEDULE_REPEAT_ALARM_ID = 17337;

    /**
     * Supplies the context for preferences, alarms and the notification manager.
     */
    protected MainService mainService;

    public FetchScheduleAction(MainService mainService) {
        this.mainService = mainService;
    }

    public void start(Intent intent) {
        Log.i(getClass().getName(),"FetchScheduleAction.start");

        // Armed before the request is sent, so that a request which never completes still leaves a
        // fetch an hour later.
        set_alarmToFetchScheduleRepeat();

        // Client, device and language come from preferences, and a missing key is sent as an empty
        // string.
        Map<String, String> params = new HashMap<String,String>();
        params.put("clientName", Helper.pref(mainService.getBaseContext()).getString("clientName", ""));
        params.put("hostName", Helper.pref(mainService.getBaseContext()).getString("mobile", ""));
        params.put("languageId", Helper.pref(mainService.getBaseContext()).getString("languageId", ""));
        params.put("clientDate", Helper.todaysDate());

        // The body is an empty JSON object, "{}"; all the data travels in params.
        JSONObject jsonQuestion = new JSONObject();
        Helper.httpPost("schedule", params, MediaType.parse("application/json; charset=utf-8"), jsonQuestion.toString(), this);
    }

    protected void cancel_alarmToFetchScheduleRepeat() {
        Helper.cancelAlarm(mainService.getBaseContext(), FETCH_SCHEDULE_REPEAT_ALARM_ID, FetchScheduleReceiver.class, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void set_alarmToFetchScheduleRepeat() {
        long intervalMillis = 3600000L; //60 mins
        // The first run is one hour from now, then every hour after; an alarm set at 10:00 fires
        // at 11:00, 12:00 and so on.
        long when = System.currentTimeMillis() + intervalMillis;
        Helper.setAlarm(mainService.getBaseContext(), FETCH_SCHEDULE_REPEAT_ALARM_ID, FetchScheduleReceiver.class, new Bundle(), when, intervalMillis, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Parses each scheduleDataList element, logs and skips any that ScheduleItem.parse rejects,
     * and returns the rest sorted by time; with no such elements the result is an empty list.
     */
    public List<ScheduleItem> parseSchedule(String string) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so no external entities get resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch(ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes() with no argument encodes with the platform default charset.
            ByteArrayInputStream bais = new ByteArrayInputStream(string.getBytes());
            Document dom = db.parse(bais);
            NodeList list = dom.getElementsByTagName("scheduleDataList");
            List<ScheduleItem> l = new ArrayList<ScheduleItem>();
            for(int i=0; i<list.getLength(); i++) {
                Node n = list.item(i);
                if(n.getNodeType()!=Node.ELEMENT_NODE) continue;
                try {
                    ScheduleItem item = ScheduleItem.parse((Element) n);
                    l.add(item);
                }
                catch(Exception e) {
                    Log.w(getClass().getName(), e.getMessage());
                    continue;
                }
            }
            // Sorts in ascending scheduleTime order, so items at 14:00 and 09:00 come back as
            // 09:00, 14:00. A null scheduleTime throws here and is wrapped by the outer catch.
            Collections.sort(l, new Comparator<ScheduleItem>() {
                @Override
                public int compare(ScheduleItem scheduleItem, ScheduleItem scheduleItem2) {
                    return Long.compare(scheduleItem.scheduleTime.getTime(), scheduleItem2.scheduleTime.getTime());
                }
            });
            return l;
        }
        catch(Exception e) {
            // Parser and sort failures reach the caller as one IOException type.
            throw new IOException(e);
        }
    }

    /**
     * A network failure is ignored here; the hourly alarm set in start performs the retry.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-success status closes the body and returns before the repeat alarm is cancelled.
        if(!response.isSuccessful()) {
            response.close();
            Log.w(getClass().getName(), "Error in retrieving schedule. Aborting");
            return;
        }

        // Cancelled only once the schedule has parsed, so a parse error leaves the hourly retry.
        final List<ScheduleItem> items = parseSchedule(response.body().string());
        cancel_alarmToFetchScheduleRepeat();
        for(final ScheduleItem item: items) {
            MainService.scheduleQuestion(mainService.getBaseContext(), item);
        }

        Log.d(FetchScheduleAction.class.getSimpleName(),"onResponse: "+items.size());
        SharedPreferences pref = Helper.pref(mainService.getBaseContext());
        // The reset runs when today's date differs from LastFetchedDate, including when no date
        // has been saved yet.
        if(!Helper.todaysDate().contentEquals(pref.getString("LastFetchedDate",""))) {

            NotificationManager notificationManager = ((NotificationManager) mainService.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE));
            // Ids are saved as strings and parsed back to ints; a non-numeric entry would throw
            // NumberFormatException out of this callback.
            Set<String> ids = pref.getStringSet("NOTIFICATION_IDS", new HashSet<String>());
            if (!ids.isEmpty()) {
                for (String s : ids) {
                    notificationManager.cancel(Integer.parseInt(s));
                    Log.i("Notifications "+Helper.todaysDate(), "Notification Removed: "+s);
                }
            }
            // today's date and an empty set, so today's notifications are recorded from now on
            Helper.updateLastScheduleDateAndEmptyNotificationIdsSet(mainService.getBaseContext());
        }
    }
}
