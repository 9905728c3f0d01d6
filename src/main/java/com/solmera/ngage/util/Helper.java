/*
 * Static utilities shared across the app: one OkHttp client with fixed timeouts that sends GET,
 * POST and PUT requests to the SCHEME, HOST and PORT from Constants and hands each result
 * asynchronously to the caller's Callback; date formatting and parsing through shared formatter
 * fields; alarm and notification setup; and reads and writes of the private NGAGE_PREFS
 * preferences file. The notification-id methods work together through that file:
 * updateLastScheduleDateAndEmptyNotificationIdsSet stamps today's date and clears the id set, and
 * checkAndPutNotificationIdInPref records ids only once that stamp matches today. Several date
 * methods change the time zone of the shared nPulseDateFormatWithoutTime before formatting.
 */
package com.solmera.ngage.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmera.ngage.R;
import com.solmera.ngage.model.groupsModelHelper.FeedbackPost;
import com.solmera.ngage.ui.activity.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants to inherit the SCHEME, HOST and PORT values that baseUrl and the request
 * methods build on.
 */
public class Helper implements Constants {

    //characters used by randomString
    public final static String pool = "abcdefghjklmnpqrstuvwxyz";
    /**
     * Shared formatters used by the methods below; getOnlyDate parses its input with
     * nPulseDateFormat, whose pattern has a space after each colon.
     */
    public static DateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat nPulseDateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat nPulseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH: mm: ss");
    public static DateFormat HHmmss = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat yyyyMMdd_long = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The static block below replaces this default client with one that has 10-second connect and
     * write timeouts and a 30-second read timeout; httpGet, httpPost and httpPut all send through
     * it.
     */
    public static OkHttpClient httpClient = new OkHttpClient();
    static {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds a string of length characters, each drawn uniformly from pool; a length of 0 gives an
     * empty string.
     */
    public static String randomString(int length) {
        Random rand = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            int pos = rand.nextInt(pool.length());
            sb.append(pool.charAt(pos));
        }
        return sb.toString();
    }

    //Preferences methods
    public static SharedPreferences pref(Context con) {
        // pref and edit open the same private NGAGE_PREFS file, so every key used in this class,
        // CATEGORY_INFO, LastFetchedDate and NOTIFICATION_IDS, lives there.
        return con.getSharedPreferences("NGAGE_PREFS", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit(Context con) {
        return pref(con).edit();
    }

    //Http Handling
    protected static HttpUrl.Builder baseUrl(String requestPath) {
        // addPathSegment treats requestPath as one segment and percent-encodes any slash in it, so
        // a nested path such as a/b is sent as a%2Fb rather than as two segments.
        return new HttpUrl.Builder()
                .scheme(SCHEME)
                .host(HOST)
                .port(PORT)
                .addPathSegment(requestPath);
    }

    /**
     * Adds each map entry as an encoded query parameter and enqueues the call, so the method
     * returns at once and OkHttp invokes callback on its own background thread; an empty map gives
     * a URL with no query, and a null key or value throws from toString.
     */
    public static void httpGet(String requestPath, Map<String, String> params, Callback callback) {
        Log.d("HTTPGET", "httpGet:");
        HttpUrl.Builder urlBuilder = baseUrl(requestPath);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());

        }
        HttpUrl url = urlBuilder.build();
        Log.i(Helper.class.getName(), "GET - "+url.toString());

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Log.v("URL", request.method());
        Log.v("URL", request.url().toString());

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Builds the URL the same way as httpGet; params go into the query string, while json is sent
     * as the request body with the given media type.
     */
    public static void httpPost(String requestPath, Map<String, String> params, MediaType mediaType, String json, Callback callback){
        HttpUrl.Builder urlBuilder = baseUrl(requestPath);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());
        }
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(body)
                .build();
        Log.v("url", request.url().toString());
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Same as httpPost except that the body is sent with PUT, and nothing is logged.
     */
    public static void httpPut(String requestPath, Map<String, String> params, MediaType mediaType, String json, Callback callback){
        HttpUrl.Builder urlBuilder = baseUrl(requestPath);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());
        }
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .put(body)
                .build();
        httpClient.newCall(request).enqueue(callback);
    }

    //Date Time methods
    public static String dateTime(Date d) {
        // Formats with the shared yyyy-MM-dd HH:mm:ss formatter in the device's default time zone.
        return dateTime.format(d);
    }

    public static String dateTime() {
        return dateTime(new Date());
    }

    /**
     * Today's date in the default time zone as yyyy-MM-dd; the preference methods below compare
     * stored dates against this exact string.
     */
    public static String todaysDate() {
        return yyyyMMdd.format(new Date());
    }

    /**
     * Keeps today's date and replaces only the hour, minute and second with those parsed from t;
     * milliseconds stay at their value at the time of the call. For t = 08:30:00 the result is
     * today at 08:30:00, and a string that does not match HH:mm:ss makes parse throw.
     */
    public static Date todaysTime(String t) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(HHmmss.parse(t));

        calendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        return calendar.getTime();
    }

    /**
     * Returns today at the given hour and minute, with seconds and milliseconds left at their
     * current values; Calendar is lenient by default, so hours = 25 rolls over to 01:00 on the
     * next day.
     */
    public static Date hourtime(int hours, int mins) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        return calendar.getTime();
    }

    //Alarm methods
    public static void setAlarm(Context context, int id, Class c, Bundle b, long dateTime, long repeatTime, int flags) {
        // dateTime is an epoch-millisecond wall-clock time for RTC_WAKEUP. A dateTime extra
        // already in the bundle is kept; otherwise the start time is added, so the receiver can
        // read when the alarm was meant to fire. A repeatTime of 0 or less schedules a one-shot
        // alarm, and any larger value repeats at that interval in milliseconds.
        Log.i(Helper.class.getName(), String.format("SET ALARM - %d (%s) [start = %s] [interval = %d]", id, c.getName(), new Date(dateTime), repeatTime));
        Intent intent = new Intent(context, c);
        if (b == null)
            b = new Bundle();
        if (!b.containsKey("dateTime"))
            b.putLong("dateTime", dateTime);
        intent.putExtras(b);
        // getBroadcast means class c must be a BroadcastReceiver; id is the request code that
        // keeps separate alarms for the same class apart.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeatTime > 0l) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, dateTime, repeatTime, pIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, dateTime, pIntent);
        }
    }

    /**
     * Rebuilds a PendingIntent without extras; PendingIntent matching ignores extras, so the same
     * id, class and flags find the alarm that setAlarm registered.
     */
    public static void cancelAlarm(Context context, int id, Class c, int flags) {
        Log.i(Helper.class.getName(), String.format("CANCEL ALARM - %d (%s)", id, c.getName()));
        Intent intent = new Intent(context, c);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pIntent);
    }

    //Network methods
    public static boolean isNetworkAvailable(Context con) {
        // True while the active network is connected or still connecting; with no active network
        // it returns false.
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static String longDate(Date d) {
        return yyyyMMdd_long.format(d);
    }

    /**
     * With cancelInstance set, the activity's base context launches the target and the current
     * activity is finished afterwards; otherwise the activity itself launches the target and stays
     * open. CLEAR_TOP removes activities above an existing instance of the target, and NEW_TASK
     * lets a non-activity context start an activity.
     */
    public static void start(Activity instance, Class activityToStart, boolean cancelInstance, boolean fromNotification) {
        Context c;
        if (cancelInstance)
            c = instance.getBaseContext();
        else
            c = instance;
        Intent intent = new Intent(c, activityToStart);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Launches that come from a notification carry the groupsFragment extra set to true.
        if(fromNotification)
            intent.putExtra("groupsFragment", true);

        c.startActivity(intent);
        if (cancelInstance)
            instance.finish();
    }

    /**
     * Reads CATEGORY_INFO, a JSON array of objects that each hold imageUrl and name, and returns
     * Labels and ImageUrls as String arrays in the same order, so index i of both refers to one
     * category. A missing preference returns an empty map, and because both puts run after the
     * loop, a malformed entry also leaves the map empty.
     */
    public static HashMap parseCategoryInfo(Context context) {
        HashMap<String, Object> categoryData = new HashMap<>();
        String categoryInfo = Helper.pref(context).getString("CATEGORY_INFO", null);
        if(categoryInfo == null)
            return categoryData;
        List<String> categoryLabelList = new ArrayList<>();
        List<String> imgUrlList= new ArrayList<>();
        JSONArray categoryInfoArray = null;
        try {
            categoryInfoArray = new JSONArray(categoryInfo);

            for(int i = 0; i<categoryInfoArray.length(); i++)
            {
                imgUrlList.add(((JSONObject) categoryInfoArray.get(i)).get("imageUrl").toString());
                categoryLabelList.add(((JSONObject) categoryInfoArray.get(i)).get("name").toString());
            }
            categoryData.put("Labels", categoryLabelList.toArray(new String[categoryInfoArray.length()]));
            categoryData.put("ImageUrls", imgUrlList.toArray(new String[categoryInfoArray.length()]));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categoryData;
    }

    public static int getNotificationIcon() {
        // From Lollipop (API 21) upward ic_ngage_5 is used; on older versions icon is used.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_ngage_5 : R.drawable.icon;
    }

    /**
     * Only a 200 response is read; any other code returns an empty list without consuming the
     * body. A JSON null under questions_data prints as the text null, which is how the checks skip
     * it. Each element of questions_data.conversations.children is mapped to a FeedbackPost by
     * Gson, and a missing groupData, conversations or children key throws JSONException.
     */
    public static List<FeedbackPost> parseResponseToConversationsList(Response response) throws JSONException, IOException {
        List<FeedbackPost> conversationsList = new ArrayList<>();
        if (response.code() == 200) {
            JSONObject responseBody =
                    new JSONObject(response.body().string());

            JSONObject groupData = responseBody.getJSONObject("groupData");

            if (!groupData.get("questions_data").toString().contentEquals("null")) {
                JSONObject questionData = groupData.getJSONObject("questions_data");

                if (!questionData.toString().contentEquals("null")) {
                    JSONObject conversationsObj = questionData.getJSONObject("conversations");
                    JSONArray childrenArr = conversationsObj.getJSONArray("children");

                    for (int i = 0; i < childrenArr.length(); i++) {
                        JSONObject conversationObj = childrenArr.getJSONObject(i);
                        Gson gson = new GsonBuilder().create();
                        FeedbackPost feedback =
                                gson.fromJson(conversationObj.toString(), FeedbackPost.class);
                        conversationsList.add(feedback);
                    }
                }
            }

        }
        return conversationsList;
    }

    /**
     * Performs the daily reset: when the stored date differs from today, including the first run
     * when it is empty, it stamps today's date and replaces NOTIFICATION_IDS with an empty set.
     * commit writes synchronously, so the next read sees the new date.
     */
    public static void updateLastScheduleDateAndEmptyNotificationIdsSet(Context context){
        String LastFetchedDate = Helper.pref(context).getString("LastFetchedDate", "");
        if (!LastFetchedDate.contentEquals(Helper.todaysDate())) {
            SharedPreferences.Editor e = Helper.edit(context);
            e.putString("LastFetchedDate", Helper.todaysDate());
            e.putStringSet("NOTIFICATION_IDS", new HashSet<String>());
            e.commit();
            Log.i("Notifications "+Helper.todaysDate(), "Updated last fetched date and empty notification id set");
        }
    }

    /**
     * Records notificationId only when LastFetchedDate already equals today, so the reset above
     * must run first each day; otherwise the id is dropped. Ids are stored as strings, and adding
     * the same id twice leaves the set unchanged.
     */
    public static void checkAndPutNotificationIdInPref(Context context, int notificationId){
        String LastFetchedDate = Helper.pref(context).getString("LastFetchedDate", "");
        if (LastFetchedDate.contentEquals(Helper.todaysDate()))
        {
            SharedPreferences.Editor editor = Helper.edit(context);
            // copy the stored set; the instance returned by getStringSet must not be modified
            Set<String> notificationsIdSet = new HashSet<String>(Helper.pref(context).getStringSet("NOTIFICATION_IDS", new HashSet<String>()));
            notificationsIdSet.add(String.valueOf(notificationId));
            editor.putStringSet("NOTIFICATION_IDS", notificationsIdSet);
            editor.apply();
            Log.i("Notifications "+Helper.todaysDate(), "Added id "+notificationId+" notification id to set");
        }
    }

    /**
     * Opens a blocking HTTP connection, so this must run off the main thread, where Android
     * rejects network calls. The finally block closes the stream and disconnects even when
     * decoding throws; decodeStream returns null for data it cannot decode, which gives a drawable
     * with no bitmap.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        Bitmap bitmap;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();

        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * A case-insensitive substring test: Rating Scale and SCALE both return true, an empty
     * category returns false, and a null category throws.
     */
    public static boolean isScaleType(String category) {
        Matcher m = Pattern.compile("scale", Pattern.CASE_INSENSITIVE).matcher(category);
        return (m.find());
    }

    /**
     * Sets the shared formatter's zone to the calendar's zone, which is the device default, then
     * formats today as yyyy-MM-dd; getCurrentDateInNPulseFormat returns the same value.
     */
    public static String getCurrentDateOnlyInNPulseFormat(){
        Date date = new Date(); // given date
        Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
        calendar.setTime(date);   // assigns calendar to given date
        nPulseDateFormatWithoutTime.setTimeZone(calendar.getTimeZone());
        return nPulseDateFormatWithoutTime.format(date);
    }

    /**
     * Parses questionActiveDate with nPulseDateFormat's pattern and reformats only its date part
     * as yyyy-MM-dd; a parse failure or a null input is caught and returns an empty string.
     */
    public static String getOnlyDate(String questionActiveDate) {
        Date date = new Date();
        String onlyDate;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

        try {
            onlyDate = simpleDateFormat.format(nPulseDateFormat.parse(questionActiveDate));
            return onlyDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "QUESTION_CHANNEL";
            String description = "CHANNEL FOR CREATING THE NOTIFICATIONS FOR QUESTIONS";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("com.solmera.ngage.APP_CHANNEL", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Builds an auto-cancelling notification that opens intent when tapped. The current time cast
     * to int is the request code, so each call gets its own PendingIntent instead of updating an
     * earlier one. Below API 26 no channel is set; from API 26 the channel id must match the one
     * in createNotificationChannel, which has to run first or the notification is not shown.
     */
    public static void createNotification(Context context, String body, Intent intent, int day, int alarmsCount, String title) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);
        } else {
            mBuilder = new NotificationCompat.Builder(context, "com.solmera.ngage.APP_CHANNEL")
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(body)  //setting body as content text
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

        }
        // Posting again with the same id replaces the earlier notification. For day 0 and
        // alarmsCount 2 the id is 1 * 1737 + 3 = 1740; for day 1 and alarmsCount 0 it is 3474 + 1
        // = 3475.
        int notificationId = ((day + 1) * 1737) + (alarmsCount + 1);

        NotificationManagerCompat notificationManager  = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, mBuilder.build());
        mBuilder.setContentIntent(resultPendingIntent);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * WebViewActivity receives the address in the webUrl extra.
     */
    public static void showWebPage(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        context.startActivity(intent);
    }

    /**
     * Maps a mood label to a sentiment string: Happy and Fine give positive, Frustrated and Sad
     * give negative, and Bored gives the neutral label as spelled here. No Response and any
     * unlisted label give an empty string, matching is case-sensitive, and a null emotion throws
     * NullPointerException from the switch.
     */
    public static String getEmotionResponse(String emotion) {
        switch (emotion) {
            case "No Response":
                return "";
            case "Happy":
                return "positive";
            case "Fine":
                return "positive";
            case "Bored":
                return "nuetral";
            case "Frustrated":
                return "negative";
            case "Sad":
                return "negative";
        }
        return "";
    }

    /**
     * Unlike isNetworkAvailable, this is an instance method and is stricter: it requires a fully
     * connected active network, so a network that is still connecting returns false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr.getActiveNetworkInfo() != null &&
                connMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subtracts one calendar month; Calendar clamps the day, so from the 31st of a month whose
     * previous month has 30 days the result falls on the 30th. The result is formatted as
     * yyyy-MM-dd after the shared formatter's zone is set to the default.
     */
    public static String getOneMonthPrior(){
        Calendar cal = GregorianCalendar.getInstance(); // creates calendar
        cal.add(Calendar.MONTH, -1);
        nPulseDateFormatWithoutTime.setTimeZone(cal.getTimeZone());
        return nPulseDateFormatWithoutTime.format(cal.getTime());
    }

    /**
     * Despite its name, this formats only the date part, yyyy-MM-dd, through the same shared
     * formatter as the methods above.
     */
    public static String getCurrentDateInNPulseFormat(){
        Date date = new Date(); // given date
        Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
        calendar.setTime(date);   // assigns calendar to given date
        nPulseDateFormatWithoutTime.setTimeZone(calendar.getTimeZone());
        return nPulseDateFormatWithoutTime.format(date);
    }
}
