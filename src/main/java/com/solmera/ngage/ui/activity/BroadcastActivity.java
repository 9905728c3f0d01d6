/*
 * Shows one broadcast whose id, text, date and sender arrive as Intent string extras. The OK
 * button sends a PUT that marks the broadcast read. On success the screen returns to
 * LaunchActivity with a "NOFETCH" extra and closes itself. The nested UpdateBroadcastMessageAsRead
 * reads the client name and the "mobile" preference, takes broadcastId from the activity, and
 * receives the OkHttp callbacks. Those callbacks run off the main thread, so every UI step goes
 * through runOnUiThread.
 */
package com.solmera.ngage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

public class BroadcastActivity extends AppCompatActivity implements Constants {

  /**
   * Each screen keeps its own broadcast, whose id the read update sends.
   */
  private int broadcastId;
  private String broadcastSender;
  private String broadcastDate, broadcastMessage;

  private TextView broadcastSender_TV;
  private TextView broadcastDate_TV;
  private TextView broadcastMessage_TV;
  private Context mContext;
  private Button okBtn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The read update casts it back to BroadcastActivity.
    mContext = this;
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeAsUpIndicator(R.drawable.icon);
    }

    Intent intent = getIntent();
    // getStringExtra returns null when the extra is missing or was put as an int. Integer.parseInt
    // then throws NumberFormatException, and the screen fails in onCreate.
    broadcastId = Integer.parseInt(intent.getStringExtra("broadcastId"));
    broadcastMessage = intent.getStringExtra("broadcastMessage");
    broadcastDate = intent.getStringExtra("broadcastDate");
    broadcastSender = intent.getStringExtra("broadcastSender");
    // The layout must be set before the findViewById calls below, or they return null.
    setContentView(R.layout.activity_broadcast_message);

    broadcastSender_TV = (TextView) findViewById(R.id.broadcastSender_TV);
    broadcastDate_TV = (TextView) findViewById(R.id.broadcastDate_TV);
    broadcastMessage_TV = (TextView) findViewById(R.id.broadcastMessage_TV);
    okBtn = (Button) findViewById(R.id.ok_Btn);

    broadcastSender_TV.setText(broadcastSender);
    broadcastDate_TV.setText(broadcastDate);
    // Decoded twice. The first pass turns escaped markup into tags, and the second renders them.
    // For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then a bold "Hi".
    broadcastMessage_TV.setText(Html.fromHtml(Html.fromHtml(broadcastMessage).toString()));

    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap builds a new updater and starts another request, so repeated taps send repeated
        // PUTs.
        UpdateBroadcastMessageAsRead updateBroadcastMessageAsRead = new UpdateBroadcastMessageAsRead(mContext);
        updateBroadcastMessageAsRead.start();
      }
    });
  }

  /**
   * Static, so it keeps no hidden reference to an outer instance. It reaches the activity only
   * through the cast Context, which means passing any other Context type throws ClassCastException
   * in the constructor.
   */
  public static class UpdateBroadcastMessageAsRead implements Callback {

    protected Context mContext;
    private BroadcastActivity activity;

    protected UpdateBroadcastMessageAsRead(Context mContext) {
      this.mContext = mContext;
      activity = (BroadcastActivity) mContext;
    }

    protected void start() {
      // Both values fall back to an empty string when the preference is unset, and they are read
      // fresh on every start.
      String clientName = Helper.pref(mContext).getString("clientName", "");
      String hostName = Helper.pref(mContext).getString("mobile", "");
      Map<String, String> params = new HashMap<>();
      params.put("clientName", clientName);
      params.put("hostName", hostName);
      // The id becomes its decimal text, for example 42 becomes "42".
      params.put("userBroadcastMessageId", activity.broadcastId+"");
      try {
        // The updater passes itself as the callback, so the result arrives later in onFailure or
        // onResponse. An exception thrown here is only logged, and the user sees no message.
        Helper.httpPut("updateUserBroadcastMessageStatus", params, MediaType.parse("application/xml; charset=utf-8"), "", this);

      } catch (Exception ex) {
        Log.w(getClass().getName(), ex.getMessage(), ex);
      }
    }

    @Override
    public void onFailure(Call call, IOException e) {
      // A network error only shows a toast, so the screen stays open and the user can tap OK
      // again.
      Log.e(getClass().getName(), e.getMessage(), e);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(mContext, "Cannot connect to the server at this point. Please check that you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
        }
      });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // The body is not read, so it is closed at once to release the connection.
      response.close();
      // A non-2xx status is only logged. The user sees nothing, and the screen stays open.
      if (!response.isSuccessful()) {
        Log.e(BroadcastActivity.class.getSimpleName(), "Failed to update status");
      } else {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(mContext, LaunchActivity.class);
            intent.putExtra("NOFETCH", true);
            // With CLEAR_TOP, an existing LaunchActivity in the task has the activities above it
            // removed and receives this Intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            activity.finish();
          }
        });
      }
    }
  }
}
