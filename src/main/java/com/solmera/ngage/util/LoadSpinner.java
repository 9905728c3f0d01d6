/*
 * Fetches an organisation's language list off the main thread and fills the activity's language
 * spinner with it. doInBackground expects the request path and the organisation code, in that
 * order, posts an empty JSON object, and turns each element of the returned JSON array into a
 * Language with Gson. Its result string picks onPostExecute's branch: an empty string means
 * success and binds a LanguageAdapter to language_spinner, while Download failed shows error text
 * instead. The selected language's id is written into the activity's own intent as languageId.
 */
package com.solmera.ngage.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solmera.ngage.R;
import com.solmera.ngage.model.modelHelper.Language;
import com.solmera.ngage.ui.adapters.LanguageAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadSpinner extends AsyncTask<String, String, String> implements Constants {

    List<Language> languageList;
    ArrayAdapter Languageadapter;
    Activity parentActivity;
    Context context;

    public LoadSpinner(Activity activity, Context context) {
        this.parentActivity = activity;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Both arguments are required; passing fewer than two throws
        // ArrayIndexOutOfBoundsException.
        String url = strings[0];
        String orgCode = strings[1];

        try {
            JSONObject json = new JSONObject();
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json.toString());

            // the organisation name is user input, so it is encoded as a query parameter
            HttpUrl requestUrl = HttpUrl.parse(SCHEME + "://" + HOST + ":" + PORT + "/" + url).newBuilder()
                    .addQueryParameter("clientName", orgCode)
                    .build();

            Request request = new Request.Builder()
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .url(requestUrl)
                    .build();
            // A new client with OkHttp's default timeouts, separate from Helper's shared client.
            OkHttpClient client = new OkHttpClient();
            // execute blocks, which is allowed here because doInBackground runs on a worker
            // thread.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                JSONArray jsonArray = new JSONArray(responseBody);
                languageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString returns each element's JSON text, which Gson then maps onto
                    // Language.
                    Language language = new Gson().fromJson(jsonArray.getString(i), Language.class);
                    languageList.add(language);
                }
                return "";
            }
            // Reached only for a non-success status; network and JSON errors skip this line and
            // fall through to the same failure result.
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "Download failed";
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("Download failed")) {
            // onPostExecute already runs on the UI thread, so this Runnable runs immediately.
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView errorMsg = (TextView) parentActivity.findViewById(R.id.errorMsg_TextView);
                    errorMsg.setVisibility(View.VISIBLE);
                    errorMsg.setText("Something is wrong... Please check your organisation name");
                    errorMsg.setTextColor(parentActivity.getResources().getColor(R.color.ngage_teal));
                }
            });
        } else {
            Spinner spinner = (Spinner) parentActivity.findViewById(R.id.language_spinner);

            Languageadapter = new LanguageAdapter(parentActivity, R.layout.custom_spinner_view, languageList);
            spinner.setAdapter(Languageadapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner positions start at 0, so a position of -1 falls back to the first
                    // language in the list filled by doInBackground.
                    Language nLanguage = (position > -1) ? languageList.get(position) : languageList.get(0);
                    parentActivity.getIntent().putExtra("languageId", nLanguage.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        super.onPostExecute(result);
    }
}
