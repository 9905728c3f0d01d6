/*
 * Runs the main board screen: a bottom bar of seven board buttons and a drawer of metric labels
 * together choose, through boardIdx and metricIdx, which fragment fills the container. On create
 * it sends a stored device token to the server when the saved flag is "false". On resume it
 * refreshes client config and downloads inbox schedules, storing the unread count and schedule
 * JSON in shared preferences and posting a notification for each schedule dated today.
 * PlaceholderFragment draws boards 0 to 2 from JSON cached in preferences and asks MainService for
 * fresh data. PreferenceChangeListener redraws it when the cached keys change, and
 * ListItemModelAdapter turns each MetricData into a score circle or a value with a face icon.
 */
package com.solmera.ngage.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.controllers.networks.callbacks.FetchBroadcastMessagesAction;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.ui.fragments.BroadcastMessagesFragment;
import com.solmera.ngage.ui.fragments.GroupsFragment;
import com.solmera.ngage.ui.fragments.InboxFragment;
import com.solmera.ngage.ui.fragments.NavigationDrawerFragment;
import com.solmera.ngage.ui.fragments.OnDemandFeedbackFragment;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.circularView.CircleProgressView;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragments report back through onSectionAttached, and the drawer reports through
 * onNavigationDrawerItemSelected, so both paths end up setting the same boardIdx and metricIdx
 * pair.
 */
public class BoardActivity extends AppCompatActivity implements Constants,
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Static, yet rebuilt by every onCreate; it is registered in onResume for
     * FetchBroadcastMessagesAction.UNREAD_COUNT_RESULT and unregistered in onStop.
     */
    private static BroadcastReceiver mUnreadBroadcastCountReceiver;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    protected CharSequence mTitle;
    protected CharSequence mSubtitle;

    /**
     * Starts as the built-in labels and is replaced by the "Labels" entry of the parsed category
     * info when that map is not empty; the drawer and the subtitle both index into it with
     * metricIdx.
     */
    protected String[] METRIC_LABELS = Constants.METRIC_LABELS;
    private TextView unReadInboxMessage;
    private TextView unreadBroadcastCount_TV;
    /**
     * Index into Constants.BOARD_IDS, BOARD_ICONS, BOARD_ICONS_SEL and BOARD_TITLES; public
     * because fragments read both indices in onAttach.
     */
    public int boardIdx = 0;
    /**
     * Drawer position, used as an index into METRIC_LABELS and kept unchanged when the user
     * switches boards.
     */
    public int metricIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_dashboard);
        // The flag is read as a string; only a stored "false" triggers sending, so a missing flag
        // (default "") does not, and a missing token skips sending too.
        String token = Helper.pref(this).getString("saveDeviceToken", "");
        String isTokenSaved = Helper.pref(this).getString("isTokenSaved", "");
        if (!token.equalsIgnoreCase("") && isTokenSaved.equalsIgnoreCase("false")) {
            sendMessageToServer(token);
        }
        unReadInboxMessage = findViewById(R.id.tv_unread_inbox_notifcation);
        unReadInboxMessage.setVisibility(View.VISIBLE);
        // Shows the count saved by the last successful inbox download until getDataFromServer,
        // started in onResume, writes a new one.
        unReadInboxMessage.setText(Helper.pref(this).getInt("inbox_unread_message", 0) + "");
        mUnreadBroadcastCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver carries no data of its own; it only re-reads the stored broadcast
                // count.
                setUnreadCountView();
            }
        };

        HashMap<String, String[]> labelMap = Helper.parseCategoryInfo(getBaseContext());
        // An empty map keeps the built-in labels, so the drawer always gets some list.
        if (!labelMap.isEmpty()) METRIC_LABELS = labelMap.get("Labels");

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Called after the label override above so the drawer lists the organisation's own labels
        // when they exist.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                mDrawerLayout, METRIC_LABELS);

        // Board 0 is the default board, so its button alone is shown selected after resetting all
        // seven.
        unselectAll();
        ((ImageButton) findViewById(Constants.BOARD_IDS[0]))
                .setImageResource(Constants.BOARD_ICONS_SEL[0]);

        // Button i sets boardIdx to i, so BOARD_IDS must hold at least seven ids in the same order
        // as the board numbers handled in onNavigationDrawerItemSelected.
        for (int i = 0; i < 7; i++) {
            addBottomBarButtonListener(Constants.BOARD_IDS[i], i);
        }
        unreadBroadcastCount_TV = findViewById(R.id.unreadBroadcastCount_TV);
        // Only the presence of the extra matters, not its value. It selects index 4 and shows
        // GroupsFragment directly.
        if (getIntent().hasExtra("groupsFragment")) {
            boardIdx = 4;
            unselectAll();
            ((ImageButton) findViewById(Constants.BOARD_IDS[boardIdx]))
                    .setImageResource(Constants.BOARD_ICONS_SEL[boardIdx]);
            // metricIdx is still 0 here, because no drawer selection has happened yet on this
            // path.
            GroupsFragment newFragment = GroupsFragment.newInstance(boardIdx, metricIdx);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, newFragment)
                    .commit();
        }
    }

    protected void setUnreadInboxMessage() {
        Log.v("test", "test");
    }

    /**
     * Puts every one of the seven buttons back to its plain icon; callers then set exactly one
     * selected icon.
     */
    protected void unselectAll() {
        for (int i = 0; i < 7; i++) {
            ((ImageButton) findViewById(Constants.BOARD_IDS[i]))
                    .setImageResource(Constants.BOARD_ICONS[i]);
        }
    }

    /**
     * A missing view is skipped silently. A click stores idx as the board and reloads it with the
     * current metricIdx, so the chosen metric carries over between boards.
     */
    protected void addBottomBarButtonListener(int resId, int idx) {
        ImageButton btn = (ImageButton)
                findViewById(resId);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boardIdx = idx;
                    // the groups button is only highlighted when groups are enabled
                    if (Helper.pref(getBaseContext()).getBoolean("isGroupsEnabled", false) || idx != 4) {
                        unselectAll();
                        ((ImageButton) findViewById(Constants.BOARD_IDS[idx]))
                                .setImageResource(Constants.BOARD_ICONS_SEL[idx]);
                    }
                    // Reuses the drawer handler so bottom-bar clicks and drawer picks share one
                    // path that builds the fragment.
                    onNavigationDrawerItemSelected(metricIdx);
                }
            });
        }
    }

    /**
     * Maps boardIdx to a fragment: 3 is the inbox, 4 groups (only when isGroupsEnabled), 5
     * broadcasts, 6 on-demand feedback, and every other value a PlaceholderFragment. For example,
     * board 2 with pos 1 gives a PlaceholderFragment with the leaderboard layout for the second
     * metric label. Each call replaces the container contents.
     */
    @Override
    public void onNavigationDrawerItemSelected(int pos) {
        Fragment fragment = null;

        Log.w(getClass().getName(),
                String.format("bottom_navigation: %d/%d", boardIdx, pos));
        // Stored before the board checks, so even the disabled-groups return below keeps the new
        // metric.
        metricIdx = pos;
        if (boardIdx == 3) {
            fragment = InboxFragment.getInstance(boardIdx, pos);

        } else if (boardIdx == 4) {
            //feature toggle
            if (!Helper.pref(getBaseContext()).getBoolean("isGroupsEnabled", false)) {
                Toast.makeText(getBaseContext(), "Groups feature has not been enabled for your organisation", Toast.LENGTH_SHORT).show();
                // Returning leaves whatever fragment is already in the container on screen.
                return;
            }
            fragment = GroupsFragment.newInstance(boardIdx, metricIdx);
        } else if (boardIdx == 5) {
            fragment = BroadcastMessagesFragment.newInstance(boardIdx, metricIdx);
        } else if (boardIdx == 6) {
            fragment = OnDemandFeedbackFragment.newInstance(boardIdx, metricIdx);
        } else {
            fragment = PlaceholderFragment.newInstance(boardIdx, metricIdx);
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Called from PlaceholderFragment.onAttach with the activity's own indices. The title comes
     * from BOARD_TITLES and the subtitle from METRIC_LABELS. When metricIdx is past the end of the
     * current labels, the labels are reloaded from the category info before indexing, so metricIdx
     * must be a valid index into the reloaded list.
     */
    public void onSectionAttached(int boardIdx, int metricIdx) {
        this.boardIdx = boardIdx;
        this.metricIdx = metricIdx;

        mTitle = Constants.BOARD_TITLES[boardIdx];
        if (METRIC_LABELS.length > metricIdx) {
            mSubtitle = METRIC_LABELS[metricIdx];
        } else {
            HashMap<String, String[]> labelMap = Helper.parseCategoryInfo(getBaseContext());
            if (!labelMap.isEmpty()) METRIC_LABELS = labelMap.get("Labels");
            mSubtitle = METRIC_LABELS[metricIdx];
        }
        restoreActionBar();
    }

    /**
     * Sets a fixed Inbox title with no subtitle and no up or home button, whatever board is
     * current.
     */
    public void setActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Inbox");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setSubtitle("");
    }
    /**
     * Boards 0 to 2 show the metric subtitle and unlock the drawer. Boards 3 to 6 go through
     * disableMenu, which locks the drawer closed; board 4 does so only when groups are enabled.
     * Board 3 is retitled Inbox and board 5 Broadcasts, while boards 4 and 6 keep the BOARD_TITLES
     * title set above.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // A recreated board's restored fragments attach before onCreate has found the drawer;
        // onCreateOptionsMenu sets the bar up once it has.
        if (actionBar == null || mDrawerLayout == null) return;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mTitle);
        if (boardIdx < 3) {
            actionBar.setSubtitle(mSubtitle);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else{
            switch (boardIdx) {
                case 3: {
                    disableMenu(actionBar, true);
                    actionBar.setTitle("Inbox");
                    break;
                }
                case 4: {
                    // With groups disabled, disableMenu does nothing, so the drawer lock and up
                    // button stay as the last board left them.
                    disableMenu(actionBar, Helper.pref(getBaseContext()).getBoolean("isGroupsEnabled", false));
                    break;
                }
                case 5:
                    actionBar.setTitle("Broadcasts");
                    boolean hasEnabled = Helper.pref(getBaseContext()).getBoolean("isBroadcastEnabled", false);
                    disableMenu(actionBar, true);
                    break;
                case 6: {
                    disableMenu(actionBar, true);
                }
            }
        }
    }
    /**
     * A false argument is a no-op. A true one clears the subtitle, hides the up and home
     * affordances and locks the drawer closed so metric choices are unreachable on boards that do
     * not use them.
     */
    private void disableMenu(ActionBar actionBar,boolean enabled) {
        if (enabled) {
            actionBar.setSubtitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
    /**
     * Inflates the menu and, only when a customer logo path is stored, turns it into an absolute
     * URL on the dashboard host and PORT. It then swaps the first item's view for the logo, loaded
     * at 210 by 90, and the second item's view for the support icon. Each swap checks the item id
     * first, so items in another order are left as they are.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String nGageLogo = Helper.pref(getBaseContext()).getString("mobileCustomerLogo", "");
        getMenuInflater().inflate(R.menu.nav_dashboard, menu);
        if (nGageLogo.length() > 0) {
            // The stored value is a path that is appended right after the port.
            nGageLogo = "https://dashboard.example:" + PORT + nGageLogo;
            MenuItem nGage = menu.getItem(0);
            MenuItem customerSupportTabItem = menu.getItem(1);
            if (nGage.getItemId() == R.id.action_nGage) {
                ImageView imageView = new ImageView(getBaseContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.get().load(nGageLogo).resize(210,90).into(imageView);
                nGage.setActionView(imageView);
            }
            if (customerSupportTabItem.getItemId() == R.id.action_support) {
                ImageView imageView = new ImageView(getBaseContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.get().load(R.drawable.ic_customer_support).into(imageView);
                customerSupportTabItem.setActionView(imageView);
            }
        }
        // Repeats the action bar setup here because calls made while fragments attached earlier
        // may have returned before the drawer existed.
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the support item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.action_support) {
            startActivity(new Intent(this, ContactUsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Client config and the inbox are refreshed each time the board comes to the front. The
     * notification channel is created before any inbox notification can be posted from the
     * response.
     */
    @Override
    protected void onResume() {
        MainService.invoke_fetchClientConfig(this);
        Helper.createNotificationChannel(this);
        getDataFromServer();
        super.onResume();
        // Registered after super.onResume and undone in onStop, so broadcast count updates reach
        // the badge while the board is started.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mUnreadBroadcastCountReceiver,
                        new IntentFilter(FetchBroadcastMessagesAction.UNREAD_COUNT_RESULT));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRegistrationBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadBroadcastCountReceiver);
    }

    /**
     * Shows the stored broadcast count when it is above zero. Otherwise the badge becomes
     * INVISIBLE, which keeps its layout space, rather than GONE.
     */
    public void setUnreadCountView() {
        int unreadCount = Helper.pref(getBaseContext()).getInt("unreadCountBroadcasts", 0);
        if (unreadCount > 0) {
            unreadBroadcastCount_TV.setVisibility(View.VISIBLE);
            unreadBroadcastCount_TV.setText(String.valueOf(unreadCount));
        } else {
            unreadBroadcastCount_TV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so ViewPump interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * True only during the 2000 ms window after a first back press.
     */
    private boolean doubleBackExitFromApplication = false;

    /*
      a second back press within 2000ms exits
     */
    @Override
    public void onBackPressed() {
        if (doubleBackExitFromApplication) {
            // A second press inside the window gets the default back handling, which leaves the
            // board.
            super.onBackPressed();
            return;
        }
        this.doubleBackExitFromApplication = true;
        Toast.makeText(this, "please click back again to exit", Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, so the reset runs there and cannot race the
        // flag read in onBackPressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackExitFromApplication = false;
            }
        }, 2000);

    }

    /**
     * Requests the inbox for the stored client name, mobile, language (default "1") and today's
     * date as yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the device locale is. A
     * successful body posts notifications for today's schedules, then shows and stores the list
     * size as the unread count and stores the list as JSON. Network failures are only printed.
     */
    private void getDataFromServer() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = new Date();
            String clientName = Helper.pref(this).getString("clientName", "");
            String mobile = Helper.pref(this).getString("mobile", "");
            String languageId = Helper.pref(this).getString("languageId", String.valueOf(1));
            String currentDate = sdf.format(date);
            ApiInterface apiInterface = NgageClient.getNgageClient().create(ApiInterface.class);
            Call<InboxData> call = apiInterface.getInboxData(clientName, mobile, currentDate, languageId);
            call.enqueue(new Callback<InboxData>() {
                @Override
                public void onResponse(Call<InboxData> call, Response<InboxData> response) {
                    InboxData inboxData = new InboxData();
                    // The surrounding try only covers building and enqueueing the call. Exceptions
                    // thrown inside these callbacks are not caught by it. A null body (an error
                    // status) leaves the list null, so nothing is updated.
                    inboxData.setScheduleDataList(response.body() != null ? response.body().getScheduleDataList() : null);
                    if (inboxData.getScheduleDataList() != null) {
                        Gson gson = new Gson();
                        String data = gson.toJson(inboxData);
                        getTodaySchedules(inboxData);
                        // The count is the size of the whole returned list, not only today's items
                        // and not filtered by read state.
                        unReadInboxMessage.setText(inboxData.getScheduleDataList()
                                .size() + "");
                        Helper.pref(BoardActivity.this).edit()
                                .putInt("inbox_unread_message", inboxData.getScheduleDataList()
                                        .size())
                                .apply();
                        // The JSON holds only the schedule list, wrapped in a fresh InboxData, not
                        // any other fields of the response body.
                        Helper.pref(BoardActivity.this)
                                .edit().putString("inbox_schedule_data", data)
                                .apply();
                    }
                }

                @Override
                public void onFailure(Call<InboxData> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends client name, mobile, the fixed platform string "Android" and the token as stored in
     * preferences. Only a successful response sets isTokenSaved to "true". A failure leaves the
     * flag alone, so the token is sent again on each later onCreate while the flag stays "false".
     */
    private void sendMessageToServer(String token) {
        ApiInterface apiInterface = NgageClient.getNgageClient().create(ApiInterface.class);
        Call<Void> call = apiInterface.saveToken(Helper.pref(this).getString("clientName", ""),
                Helper.pref(this).getString("mobile", ""), "Android", Helper.pref(this)
                        .getString("saveDeviceToken", ""));
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for every HTTP response, including error statuses, which
                // are handled as failures so the token is sent again later.
                if (!response.isSuccessful()) {
                    // The null throwable is harmless here because onFailure only shows a toast and
                    // never reads it.
                    onFailure(call, null);
                    return;
                }
                Helper.pref(BoardActivity.this)
                        .edit().putString("isTokenSaved", "true")
                        .apply();
                Toast.makeText(BoardActivity.this,
                        "token saved successfully", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(BoardActivity.this, "please try after some time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares each schedule's date string, ignoring case, with today's date formatted by Helper,
     * so the server must send the same format; each item needs a non-null date. A notification is
     * posted for each match.
     */
    private List<ScheduleDataList> getTodaySchedules(InboxData inboxData) {
        String currentDate = Helper.getCurrentDateOnlyInNPulseFormat();
        ArrayList<ScheduleDataList> listOfUnreadScheduleData = new ArrayList<>();
        for (ScheduleDataList scheduleDataList :
                inboxData.getScheduleDataList()) {
            if (scheduleDataList.getScheduleDate().equalsIgnoreCase(currentDate)) {
                sendPulseNotification(scheduleDataList);
            }
        }
        return listOfUnreadScheduleData;
    }

    /**
     * Builds a PulseActivity intent from the schedule's question, category, type and answer labels
     * and posts it as a notification. A regional question text replaces the default text. If any
     * lookup throws, the extras stop at that point, but the notification is still posted with the
     * values gathered so far, for example an empty text and id 0.
     */
    private void sendPulseNotification(ScheduleDataList scheduleDataList) {
        int questionId = 0;
        int surveyQuestionCategory =0;
        String questionText="";
        Intent intent = new Intent(this, PulseActivity.class);
        try {
            questionId = scheduleDataList.getSurveyQuestion().getId();
            surveyQuestionCategory = scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getId();
            String surveyQuestionCategoryName = scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getName();
             questionText = scheduleDataList.getSurveyQuestion().getValue();
            String questionType = scheduleDataList.getSurveyQuestion().getQuestionType().getName();
            if (scheduleDataList.getValueRegional() != null && !scheduleDataList.getValueRegional().equalsIgnoreCase("")) {
                questionText = scheduleDataList.getValueRegional();
                intent.putExtra("questionText", scheduleDataList.getValueRegional());
            }
            // The labels go in the order happy, fine, neutral, sad, frustrated; with no answer
            // mapping the list stays empty.
            ArrayList<String> agreementText = new ArrayList<>();
            if (scheduleDataList.getAnswerMapping() != null) {
                agreementText.add(scheduleDataList.getAnswerMapping().getHappy());
                agreementText.add(scheduleDataList.getAnswerMapping().getFine());
                agreementText.add(scheduleDataList.getAnswerMapping().getNeutral());
                agreementText.add(scheduleDataList.getAnswerMapping().getSad());
                agreementText.add(scheduleDataList.getAnswerMapping().getFrustrated());
            }
            Log.v("aggrementTextSize", "" + agreementText.size());
            // NO_HISTORY keeps PulseActivity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("scheduleId", scheduleDataList.getScheduleId());
            intent.putExtra("questionId", questionId);
            intent.putExtra("surveyQuestionCategory", surveyQuestionCategory);
            intent.putExtra("questionText", questionText);
            intent.putExtra("surveyQuestionCategoryName", surveyQuestionCategoryName);
            intent.putExtra("questionType", questionType);
            intent.putStringArrayListExtra("aggrement", agreementText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so a notification is posted even when building the extras failed.
        Helper.createNotification(BoardActivity.this, questionText,intent,surveyQuestionCategory,questionId,"n!Gage");
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String BOARD_IDX = "board_idx";
        private static final String METRIC_IDX = "metric_idx";
        /**
         * Set in onCreateView and stopped by onMessageEvent when an EventBus String arrives.
         */
        private SwipeRefreshLayout mSwipeRefreshLayout;
        private TextView viewDashBoard;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int boardIdx, int metricIdx) {
            // onCreate reads back only the two indices from these arguments.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(BOARD_IDX, boardIdx);
            args.putInt(METRIC_IDX, metricIdx);
            args.putStringArray("METRIC_LABELS", Constants.METRIC_LABELS);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * 0 is the dashboard and 1 and 2 are leaderboards, per fetchLatestData and fetchData; 0 is
         * used when there are no arguments.
         */
        protected int boardIdx;

        protected int metricIdx;

        /**
         * Kept in a field because SharedPreferences holds its listeners only weakly; a listener
         * kept only in a local variable could be collected and stop firing. onDestroyView
         * unregisters it.
         */
        protected SharedPreferences.OnSharedPreferenceChangeListener changeListener;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                boardIdx = getArguments().getInt(BOARD_IDX, 0);
                metricIdx = getArguments().getInt(METRIC_IDX, 0);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on each resume so the board 0 header is shown and wired again after the
            // fragment comes back.
            hideView();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (changeListener != null) {
                Helper.pref(getActivity().getBaseContext())
                        .unregisterOnSharedPreferenceChangeListener(changeListener);
            }
        }

        /**
         * Board 2 uses the leaderboard layout and every other board the dashboard layout. The view
         * is drawn from cache and a listener is registered for this board's BOARD_DATA and
         * BOARD_TIME keys. A missing cache triggers a fetch, and the redraw right after a fetch
         * still shows the old cache; the listener redraws once MainService writes the new keys.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            int layoutId = (boardIdx == 2) ? R.layout.fragment_nav_leaderboard : R.layout.fragment_nav_dashboard;
            final View rootView = inflater.inflate(layoutId, container, false);
            mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
            updateView(rootView, Helper.pref(getActivity().getBaseContext()));
            changeListener = new PreferenceChangeListener(PlaceholderFragment.this,
                    rootView, new String[]{BOARD_DATA[boardIdx], BOARD_TIME[boardIdx]}, boardIdx);
            // "{}" is the default, so it stands for a board that has never been fetched.
            String data = Helper.pref(getContext()).getString(BOARD_DATA[boardIdx], "{}");
            Helper.pref(getActivity().getBaseContext())
                    .registerOnSharedPreferenceChangeListener(changeListener);
            if (data.equalsIgnoreCase("{}")) {
                fetchLatestData();
                updateView(rootView, Helper.pref(getActivity().getBaseContext()));
            } else {
                updateView(rootView, Helper.pref(getActivity().getBaseContext()));
            }
            // Pull-to-refresh follows the same fetch-then-listener path; the spinner keeps going
            // until an EventBus String message stops it.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchLatestData();
                    updateView(rootView, Helper.pref(getActivity().getBaseContext()));
                }
            });
            // These labels belong to the activity layout, not the fragment; updateView fills the
            // fetched label.
            getActivity().findViewById(R.id.tv_pull_message).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.fetched_TextView).setVisibility(View.VISIBLE);
            return rootView;
        }

        /**
         * Only board 0 shows the dashboard header. A tap with network opens the web dashboard,
         * passing the client name and the trimmed mobile, each Base64-encoded, trimmed and
         * URI-encoded. The trim matters because Base64.DEFAULT ends its output with a line break.
         */
        private void hideView() {
            if (boardIdx == 0) {
                TextView viewDashboardHeader = getActivity().findViewById(R.id.tv_viewDashboard);
                viewDashboardHeader.setVisibility(View.VISIBLE);
                viewDashboardHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Helper.isNetworkAvailable(getContext())) {
                            String clientName = Helper.pref(getContext()).getString("clientName", "");
                            String mobile = Base64.encodeToString(Helper.pref(getContext()).getString("mobile", "").trim().getBytes(), Base64.DEFAULT);
                            String dashboardUrl = "https://dashboard.example/ngage#/dashboard?p0=" + Uri.encode(Base64.encodeToString(clientName.trim().getBytes(), Base64.DEFAULT)
                                    .trim()) + "&p1=" + Uri.encode(mobile.trim());
                            Helper.showWebPage(getContext(), dashboardUrl);
                        } else {
                            Toast.makeText(getContext(), "Please connect to internet & try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        /**
         * Boards 1 and 2 ask for leaderboard data with a limit of 10, and every other board asks
         * for dashboard data. Results arrive later through preferences, not through a return
         * value.
         */
        protected void fetchLatestData() {
            switch (boardIdx) {
                case 1:
                    MainService.invoke_fetchLeaderboardData(getActivity().getBaseContext(), boardIdx, 10);
                    break;
                case 2:
                    MainService.invoke_fetchLeaderboardData(getActivity().getBaseContext(), boardIdx, 10);
                    break;
                default:
                    MainService.invoke_fetchDashboardData(getActivity().getBaseContext());
            }
        }

        /**
         * The key is ignored; any watched change leads to a full redraw.
         */
        protected void updateViewForKey(View view, SharedPreferences pref, String key) {
            updateView(view, pref);
        }

        /**
         * Does nothing once the fragment is detached or the activity is finishing, because the
         * listener can fire after that. An empty model list shows the insufficient-data message.
         * Otherwise the fetch time is shown when BOARD_TIME holds a positive value, and an empty
         * text is shown when it does not. Any exception, such as bad or missing JSON, is printed
         * and leaves the view as it was.
         */
        protected void updateView(View view, SharedPreferences pref) {
            try {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                List<MetricData> models = new ArrayList<MetricData>();
                models.add(new MetricData("Fetching ...", -1.0));
                models = fetchData(pref);
                ListItemModelAdapter adapter =
                        new ListItemModelAdapter(getActivity().getBaseContext(),
                                R.id.data_ListView, models, boardIdx);

                ListView list = view.findViewById(R.id.data_ListView);
                list.setAdapter(adapter);
                TextView text = getActivity().findViewById(R.id.fetched_TextView);
                if (models.size() <= 0) {
                    text.setText("Insufficient data to generate reports");
                } else {
                    long time = Helper.pref(getActivity().getBaseContext()).getLong(BOARD_TIME[boardIdx], -1);
                    if (time > 0) {
                        String value = String.format("Fetched @ %s", Helper.longDate(new Date(time)));
                        text.setText(value);
                    } else {
                        text.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof BoardActivity) {
                ((BoardActivity) activity).onSectionAttached(
                        ((BoardActivity) activity).boardIdx,
                        ((BoardActivity) activity).metricIdx);
            }
        }

        /**
         * The JSON string has the same "{}" default as in onCreateView; boards 1 and 2 share the
         * leaderboard parser.
         */
        protected List<MetricData> fetchData(SharedPreferences pref) throws Exception {
            String jsonStr = pref.getString(BOARD_DATA[boardIdx], "{}");
            List<MetricData> models = null;
            switch (boardIdx) {
                case 1:
                    models = fetchLeaderboardData(jsonStr);
                    break;
                case 2:
                    models = fetchLeaderboardData(jsonStr);
                    break;
                default:
                    models = fetchDashboardJson(jsonStr);
            }
            return models;
        }

        /**
         * Labels come from the category info when present, else from a stored string set, else
         * from the built-in labels. An empty label gives an empty list. For example, with label
         * Mood and {"func":{"functionName":["Sales"],"Mood":[0.7]},"org":{"Mood":[0.5]}}, the
         * result is a Sales row of 0.7 and an ORGANISATION row of 0.5.
         */
        protected List<MetricData> fetchDashboardJson(String jsonStr) throws Exception {
            List<MetricData> models = new ArrayList<MetricData>();
            Log.v("dashBoard:", jsonStr);
            HashMap<String, String[]> labelMap = Helper.parseCategoryInfo(getActivity().getBaseContext());
            String[] metricLabels = null;
            if (!labelMap.isEmpty()) {
                metricLabels = labelMap.get("Labels");
            } else {
                SharedPreferences pref = Helper.pref(getActivity().getBaseContext());
                Set<String> labels = pref.getStringSet("METRIC_LABELS",
                        new HashSet<String>(Arrays.asList(Constants.METRIC_LABELS)));
                metricLabels = labels.toArray(new String[labels.size()]);
            }
            if (!metricLabels[metricIdx].equals("")) {
                String metricLabel = metricLabels[metricIdx];
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject funcObj = jsonObj.getJSONObject("func");
                String functionName = funcObj.getJSONArray("functionName").getString(0);
                // Boolean.valueOf is true only for "true" in any case, so any other stored text
                // hides the team row; a missing value shows it.
                boolean isTeamDashboardVisible = Boolean.valueOf(Helper.pref(getActivity()).getString("isTeamDashboardVisible", "true"));
                if (isTeamDashboardVisible) {
                    if (funcObj.has(metricLabel)) {
                        Double val = funcObj.getJSONArray(metricLabel).getDouble(0);
                        models.add(new MetricData(functionName, val));
                    } else {
                        // -1.0 marks a metric with no data; the adapter treats a negative value as
                        // a row with no score.
                        models.add(new MetricData(functionName, -1.0));
                    }
                }
                JSONObject orgObj = jsonObj.getJSONObject("org");
                if (orgObj.has(metricLabel)) {
                    Double val = orgObj.getJSONArray(metricLabel).getDouble(0);
                    models.add(new MetricData("ORGANISATION", val));
                } else {
                    // The organisation row is added whenever the label is non-empty, with the same
                    // -1.0 marker when its data is absent.
                    models.add(new MetricData("ORGANISATION", -1.0));
                }
            }
            return models;
        }


        /**
         * Reads the array under BOARD_KEYS[boardIdx] and keeps only entries whose Category equals
         * the current label, taking the BOARD_LABELS field as the row label and Emotion as the
         * value. With an empty "{}" cache the array lookup throws a JSONException, which
         * updateView catches.
         */
        protected List<MetricData> fetchLeaderboardData(String jsonStr) throws Exception {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObj.getJSONArray(BOARD_KEYS[boardIdx]);
            HashMap<String, String[]> labelMap = Helper.parseCategoryInfo(getActivity().getBaseContext());
            String[] metricLabels = null;
            if (!labelMap.isEmpty()) {
                metricLabels = labelMap.get("Labels");
            } else {
                SharedPreferences pref = Helper.pref(getActivity().getBaseContext());
                Set<String> labels = pref.getStringSet("METRIC_LABELS",
                        new HashSet<String>(Arrays.asList(Constants.METRIC_LABELS)));
                metricLabels = labels.toArray(new String[labels.size()]);
            }
            String metricLabel = metricLabels[metricIdx];
            List<MetricData> models = new ArrayList<MetricData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (metricLabel.equals(obj.getString("Category"))) {
                    String label = obj.getString(BOARD_LABELS[boardIdx]);
                    Double value = obj.getDouble("Emotion");
                    models.add(new MetricData(label, value));
                }
            }
            return models;
        }


        @Override
        public void onStart() {
            super.onStart();
            // Registered only between onStart and onStop, so onMessageEvent reaches the fragment
            // only while it is started.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            super.onStop();
        }

        /**
         * The message text is not read: any String event stops the spinner. MAIN mode delivers it
         * on the UI thread, which the view call needs.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(String message) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Forwards a preference change to the fragment only when the key is one it watches; it holds
     * the fragment and its root view for the redraw.
     */
    public static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        protected PlaceholderFragment fragment;

        protected View view;

        protected String[] watched;

        protected int boardIdx;

        public PreferenceChangeListener(PlaceholderFragment fragment,
                                        View view, String[] watched, int boardIdx) {
            this.fragment = fragment;
            this.view = view;
            this.watched = watched;
            this.boardIdx = boardIdx;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            if (isWatched(key)) {
                fragment.updateViewForKey(this.view, pref, key);
            }
        }

        protected boolean isWatched(String key) {
            // A linear scan is enough for the two keys passed in by onCreateView.
            for (String k : watched) if (k.equals(key)) return true;
            return false;
        }
    }

    /**
     * Turns each MetricData into a row. A new row is inflated for every call, with no convertView
     * reuse; board 2 uses the leaderboard row layout and every other board the dashboard row
     * layout.
     */
    protected static class ListItemModelAdapter extends ArrayAdapter<MetricData> {
        protected Context context;

        protected int resourceId;

        protected List<MetricData> models;

        protected int boardIdx;

        public ListItemModelAdapter(Context context,
                                    int resourceId, List<MetricData> models, int boardIdx) {
            super(context, resourceId, models);
            this.resourceId = resourceId;
            this.context = context;
            this.models = models;
            this.boardIdx = boardIdx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int listItemId = (boardIdx == 2) ? R.layout.leaderboard_list_item : R.layout.dashboard_list_item;
            View row = inflater.inflate(listItemId, parent, false);
            // "##.00" always prints two decimals and drops a zero integer part: 0.5 gives ".50"
            // and 3.456 gives "3.46". Double.parseDouble accepts ".50". The point is fixed, so a
            // device locale with a decimal comma still parses.
            DecimalFormat decimalFormat = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));

            TextView labelView = row.findViewById(R.id.label_TextView);
            TextView valueView = row.findViewById(R.id.value_TextView);

            String calculationType = Helper.pref(getContext()).getString("calculationType", "");
            // Both limits are stored as strings and parsed on each row, so a non-numeric value
            // throws out of getView; the defaults are 5 and 0.
            Integer maxEmotionValue = Integer.parseInt(Helper.pref(getContext()).getString("maxEmotionValue", "5"));
            Integer minEmotionValue = Integer.parseInt(Helper.pref(getContext()).getString("minEmotionValue", "0"));
            Integer range = 0;
            Double arrowRate = 0.0;
            labelView.setText(models.get(position).getLabel().toUpperCase());

            Double value = models.get(position).getValue();
            TextView subtitle_TV = row.findViewById(R.id.subtitle_TV);
            TextView totalIndexLabel_TV = null;
            CircleProgressView circleProgressView = null;
            // On board 0 the first row is captioned as the team score and later rows as the
            // organisation score. With the mean calculation the scale width is max minus min plus
            // one, for example 5 - 0 + 1 = 6.
            if (boardIdx == 0) {
                circleProgressView = row.findViewById(R.id.circleView);
                totalIndexLabel_TV = row.findViewById(R.id.totalIndexLabel_TV);
                if (position == 0) {
                    subtitle_TV.setText("Your team score".toUpperCase());
                } else subtitle_TV.setText("Your organisation score".toUpperCase());
                if (calculationType.equalsIgnoreCase("mean")) {
                    range = maxEmotionValue - minEmotionValue + 1;
                    totalIndexLabel_TV.setText("Out of 5");
                } else {
                    totalIndexLabel_TV.setText("Out of 100");
                }
            } else {
                // Other boards pick the face icon from the raw value. With mean the value is
                // rounded to a whole number; otherwise it is scaled to a percentage, so 0.734
                // shows "73".
                if (calculationType.equalsIgnoreCase("mean")) {
                    subtitle_TV.setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(value), 0, 0, 0);
                    valueView.setText(String.format("%.0f", value));
                } else {
                    subtitle_TV.setCompoundDrawablesWithIntrinsicBounds(getDrawableLeft(value), 0, 0, 0);
                    valueView.setText(String.format("%.0f", (value * 100)));
                }
            }
            // A real row carrying the -1.0 no-data marker shows the circle without giving it a
            // value.
            if (!models.get(position).getLabel().contentEquals("Fetching ...") && value < 0.0) {
                circleProgressView.setVisibility(View.VISIBLE);
            } else {
                // On board 0 with mean, the score is divided by the scale width: 3.0 / 6 formats
                // as ".50" and parses to 0.5. Otherwise the value itself is rounded, so 0.734
                // becomes 0.73.
                if (calculationType.equalsIgnoreCase("mean") && boardIdx == 0)
                    arrowRate = Double.parseDouble(decimalFormat.format((value / range)));
                else arrowRate = Double.parseDouble(decimalFormat.format(value));
                if (boardIdx == 0) {
                    if (!models.get(position).getLabel().contentEquals("Fetching ...")
                            && value >= 0.0) {
                        circleProgressView.setVisibility(View.VISIBLE);
                        // The bar colour comes from the rounded rate's band, and the circle
                        // animates to the rate over 2500 ms while showing the raw value as text.
                        circleProgressView.setBarColor(getColor(arrowRate));
                        circleProgressView.setValueAnimated(arrowRate.floatValue(), 2500l, value.toString());
                        totalIndexLabel_TV.setVisibility(View.VISIBLE);
                    } else {
                        // The "Fetching ..." placeholder row is blanked, and its circle is removed
                        // from layout.
                        labelView.setText("");
                        circleProgressView.setVisibility(View.GONE);
                    }
                } else {
                    // With mean, non-board-0 rows are rewritten with two decimals, so 0.5 shows
                    // ".50". An exact zero shows "0" because the pattern would print ".00".
                    if (calculationType.equalsIgnoreCase("mean")) {
                        if (value != 0.0)
                            valueView.setText(decimalFormat.format(value));
                        else valueView.setText("0");
                    } else valueView.setText(String.format("%.00f", value * 100));
                }
            }
            return row;
        }

        protected void setBadge(TextView badgeView, int colorResId) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(5);
            drawable.setColorFilter(colorResId, PorterDuff.Mode.DARKEN);

        }

        /**
         * Maps a rate to one colour per 0.2-wide band over (0, 1], so 0.45 falls in the third
         * band. Zero, negative values and values above 1 return 0, a fully transparent colour.
         */
        protected int getColor(Double val) {
            int colorNo = 0;
            if (val > 0.0 && val <= 0.2) colorNo = Color.parseColor("#F4511E");
            else if (val > 0.2 && val <= 0.4) colorNo = Color.parseColor("#FB8C00");
            else if (val > 0.4 && val <= 0.6) colorNo = Color.parseColor("#FDD835");
            else if (val > 0.6 && val <= 0.8) colorNo = Color.parseColor("#C0CA33");
            else if (val > 0.8 && val <= 1.0) colorNo = Color.parseColor("#43A047");
            return colorNo;
        }

        /**
         * Uses the same five bands as getColor, going from the frustrated icon for (0, 0.2] to the
         * happy icon for (0.8, 1]. Outside that range it returns 0, which the compound-drawable
         * setter treats as no icon.
         */
        protected int getDrawableLeft(Double val) {
            int drawableLeft = 0;
            if (val > 0.0 && val <= 0.2) drawableLeft = R.drawable.ic_launcher_frustrated;
            else if (val > 0.2 && val <= 0.4) drawableLeft = R.drawable.ic_launcher_sad;
            else if (val > 0.4 && val <= 0.6) drawableLeft = R.drawable.ic_launcher_neutral;
            else if (val > 0.6 && val <= 0.8) drawableLeft = R.drawable.ic_launcher_fine;
            else if (val > 0.8 && val <= 1.0) drawableLeft = R.drawable.ic_launcher_happy;
            return drawableLeft;
        }
    }

    /**
     * A row's label and score; -1.0 marks missing data and the "Fetching ..." label marks a
     * placeholder row.
     */
    protected static class MetricData {
        protected String label;
        protected Double value;

        protected MetricData(String label, Double value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public Double getValue() {
            return value;
        }
    }
}
