/*
 * Shows the groups for one board, read as JSON from shared preferences, and lets the user pick a
 * group by name in an autocomplete box to open its conversations screen. A link toggles the same
 * area to a list of recent conversations fetched over HTTP. onCreateView loads the stored JSON and
 * asks MainService for fresh data when nothing is stored. Fresh data comes back through two paths:
 * a preference listener watching the board's data and time keys, and EventBus string events
 * received between onStart and onStop. Both paths rerun updateGroupsView, which rebuilds the
 * adapters from the lists that fetchGroupData replaces on each call.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.groupsModelHelper.FeedbackGroup;
import com.solmera.ngage.model.groupsModelHelper.RecentConversation;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.ConversationsActivity;
import com.solmera.ngage.ui.adapters.GroupsListAdapter;
import com.solmera.ngage.ui.adapters.RecentConversationListAdapter;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for showing list of Groups .
 *
 */
public class GroupsFragment extends Fragment implements Constants{
    // the fragment initialization parameters
    private static final String BOARD_IDX = "board_idx";
    private static final String METRIC_IDX = "metric_idx";
    protected int boardIdx;
    protected int metricIdx;
    /**
     * Registered at the end of onCreateView and unregistered in onDestroyView; it holds this
     * fragment and the root view that was current when it was made.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    private ListView groupList_LV;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AutoCompleteTextView groups_ACTV;
    /**
     * Group names in JSON order, bound to the autocomplete dropdown; replaced by a new list on
     * each fetchGroupData call.
     */
    private List<String> GROUPS = new ArrayList<>();
    private List<FeedbackGroup> feedbackGroups = new ArrayList<>();
    /**
     * Maps each group name to its id for the dropdown click; null until fetchGroupData has run
     * once.
     */
    private LinkedHashMap<String,String> groupNameToIdMap;
    /**
     * The GetRecentConversationsList callback of this instance reaches these views and the list.
     */
    private ListView recentConv_LV;
    private TextView toggleGroupConv_TV;
    private TextView fetchedView;
    private TextView noGroupsTV;
    private List<RecentConversation> recentConvlist;
    private View rootView;
    private TextView listTitle_TV;
    private Context mContext;


    /**
     * Creates a new instance for the given board and metric indices.
     */

    public static GroupsFragment newInstance(int boardIdx, int metricIdx) {
        // Indices travel in the arguments bundle so they survive the system re-creating the
        // fragment through the no-argument constructor.
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        args.putInt(BOARD_IDX,boardIdx);
        args.putInt(METRIC_IDX,metricIdx);
        args.putStringArray("METRIC_LABELS", Constants.METRIC_LABELS);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so state must come
     * from the arguments set in newInstance.
     */
    public GroupsFragment() {  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without these keys gives board 3 and metric 0; with no bundle at all both
            // stay 0.
            boardIdx = getArguments().getInt(BOARD_IDX,3);
            metricIdx = getArguments().getInt(METRIC_IDX,0);
            Log.w(this.getClass().getName(), String.format("onCreateFragment - %s/%s",boardIdx, metricIdx));
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // remove preference listener
        if(changeListener!=null){
            // Stops the listener from calling updateGroupsView against a view that has been
            // destroyed.
            Helper.pref(getActivity().getBaseContext()).unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groups, container, false);
        mContext= getActivity();
        listTitle_TV = (TextView) rootView.findViewById(R.id.listTitle_TV);
        toggleGroupConv_TV=(TextView)rootView.findViewById(R.id.groupsConvtoggleLink_TV);
        groups_ACTV = (AutoCompleteTextView) rootView.findViewById(R.id.groups_ACTV);
        groupList_LV = (ListView) rootView.findViewById(R.id.groupsdata_ListView);
        recentConv_LV=(ListView)rootView.findViewById(R.id.recentConvdata_ListView);
        fetchedView=(TextView)getActivity().findViewById(R.id.fetched_TextView);
        noGroupsTV=(TextView)rootView.findViewById(R.id.noData_TV);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh);

        // boardIdx must be a valid index into BOARD_DATA; a missing entry reads as "{}", meaning
        // nothing is stored yet.
        String jsonFromDb = Helper.pref(getActivity().getBaseContext()).getString(BOARD_DATA[boardIdx], "{}");
        if (jsonFromDb.equalsIgnoreCase("{}")){
            // With "{}" stored, updateGroupsView finds no "groups" array, and the parse fails into
            // its catch, so the list stays empty until the listener or an event reloads it. The
            // recent-conversations request starts only here and on swipe refresh.
            fetchLatestData();
            updateGroupsView(rootView, Helper.pref(getActivity().getBaseContext()));
            new GetRecentConversationsList(mContext).start();
            Log.v("GroupFragment","noData");
        }
        else{
            updateGroupsView(rootView, Helper.pref(getActivity().getBaseContext()));
            Log.v("GroupFragment","data");
    }

        // Watching both the data key and the time key means a change to either one reruns
        // updateGroupsView.
        changeListener = new PreferenceChangeListener(this, rootView,
                new String[]{BOARD_DATA[boardIdx],BOARD_TIME[boardIdx]},
                boardIdx);
        groups_ACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                listTitle_TV.setVisibility(View.INVISIBLE);
                try {
                    Intent convIntent = new Intent(getActivity(),
                            ConversationsActivity.class);
                    // If two groups share a name, the id stored last wins for both dropdown
                    // entries.
                    convIntent.putExtra("groupId",groupNameToIdMap.get(
                            parent.getItemAtPosition(position).toString()));
                    // The shown name is passed with the id, so the next screen does not need to
                    // look it up again.
                    convIntent.putExtra("groupName",
                            parent.getItemAtPosition(position).toString());
                    convIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(convIntent);
                    // Clearing the box after launching leaves it empty for the next search on
                    // return.
                    groups_ACTV.setText("");
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), String.format("Error while fetching group data"));
                }
            }
        });
        toggleGroupConv_TV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Visibility of the recent list decides the direction. Switching back to groups
                // builds a new adapter over the current feedbackGroups, which may have been
                // replaced since the last bind.
                if(recentConv_LV.isShown()){
                    groupList_LV.setVisibility(View.VISIBLE);
                    recentConv_LV.setVisibility(View.INVISIBLE);
                    GroupsListAdapter groupsAdapter = new GroupsListAdapter(getActivity().getBaseContext(),
                                                                    R.id.groupsdata_ListView, feedbackGroups);
                            groupList_LV.setAdapter(groupsAdapter);
                    listTitle_TV.setText(R.string.list_of_groups);
                    toggleGroupConv_TV.setText(R.string.show_recent_conversations);

                } else {
                    groupList_LV.setVisibility(View.INVISIBLE);
                    recentConv_LV.setVisibility(View.VISIBLE);
                    RecentConversationListAdapter recentConversationsAdapter= null;
                    try {
                        // Stays null until a successful response arrives; an empty list just gives
                        // an empty view.
                        if(recentConvlist==null){
                            recentConvlist= new ArrayList<>();
                        }
                        recentConversationsAdapter = new RecentConversationListAdapter(getActivity().
                               getBaseContext(),R.id.recentConvdata_ListView, recentConvlist);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recentConv_LV.setAdapter(recentConversationsAdapter);
                    listTitle_TV.setText(R.string.recent_conversations);
                    toggleGroupConv_TV.setText(R.string.show_groups);
                }
            }
        });
        // Registered only after both click listeners are set, and paired with the unregister in
        // onDestroyView.
        Helper.pref(getActivity().getBaseContext()).registerOnSharedPreferenceChangeListener(changeListener);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The redraw below uses whatever is stored now, which may be old data. The spinner
                // is stopped only by onMessageEvent, not here.
                fetchLatestData();
                updateGroupsView(rootView, Helper.pref(getActivity().getBaseContext()));
                new GetRecentConversationsList(mContext).start();
            }
        });
        // These views belong to the host activity, not to rootView, so they stay visible after
        // this fragment's view is gone.
        getActivity().findViewById(R.id.tv_pull_message).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fetched_TextView).setVisibility(View.VISIBLE);
        return rootView;
    }


    /**
     * Helper method to trigger a fetch of the group data through MainService.
     */
    protected void fetchLatestData() {
        // Nothing is returned here; new data is picked up from preferences by updateGroupsView.
        MainService.invoke_fetchGroupData(getActivity().getBaseContext());
    }

    /**
     * Helper to update the group views based on saved preferences for the current board
     *
     * @param rootView the fragment's root view
     * @param sp the SharedPreferences that contains group data
     */
    protected void updateGroupsView(View rootView, SharedPreferences sp) {
        Log.v("groupIdX", ""+boardIdx);
        String groupJson = sp.getString(BOARD_DATA[boardIdx], "{}");
        Log.v("groupJson", groupJson);
        Activity activity = getActivity();
        // The listener and event callbacks can fire after the activity has finished; without this
        // check, getActivity() below could be null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // fetchGroupData assigns new list objects, so the adapters must be rebuilt afterward;
            // adapters built earlier still point at the old lists.
            fetchGroupData(groupJson);
            GroupsListAdapter groupsAdapter = new GroupsListAdapter(getActivity().getBaseContext(),
                                        R.id.groupsdata_ListView, feedbackGroups);
            groupList_LV.setAdapter(groupsAdapter);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                            android.R.layout.simple_dropdown_item_1line, GROUPS);
            groups_ACTV.setAdapter(adapter);

        } catch (Exception e) {
            // On a parse failure the list views keep their old adapters, though the fields may
            // already hold new, partly filled data.
            Log.w(this.getClass().getName(), "nGage-error");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Reports the host activity's own indices, not this fragment's arguments.
        super.onAttach(activity);
        // Tell host activity this section is attached
        if (activity instanceof BoardActivity) {
            ((BoardActivity) activity).onSectionAttached(
                    ((BoardActivity) activity).boardIdx,
                    ((BoardActivity) activity).metricIdx);
        }
    }

    protected void fetchGroupData(String jsonString) throws Exception {
        // Expects an object with a "groups" array whose elements each carry string "name" and
        // "id". For {"groups":[{"id":"7","name":"Sales"}]} this yields one FeedbackGroup, GROUPS
        // ["Sales"] and the map entry Sales to 7.
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("groups");
        Log.v("json_array",jsonArray.toString());
        // All three collections are replaced before the empty check, so an empty array also clears
        // any earlier groups.
        GROUPS= new ArrayList<>();
        feedbackGroups= new ArrayList<>();
        groupNameToIdMap= new LinkedHashMap<String, String>();
        if(jsonArray.length()==0){
            noGroupsTV.setVisibility(View.VISIBLE);
        }else{
            noGroupsTV.setVisibility(View.GONE);
            for(int i=0;i<jsonArray.length();i++){
                // A new Gson instance is built for each element; the same element also feeds the
                // name list and the map.
                FeedbackGroup fbGroup = new GsonBuilder().create().fromJson(jsonArray.getJSONObject(i).toString(),FeedbackGroup.class);
                feedbackGroups.add(fbGroup);
                GROUPS.add(jsonArray.getJSONObject(i).getString("name"));
                groupNameToIdMap.put(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("id"));
            }
        }
    }

    /**
     * Helper class to handle preference changes, defaults to calling fragment.updateGroupsView(view
     * sp) on change
     *
     *
     */
    public static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Triggers a redraw only for keys in watched and ignores all other preference changes.
         */
        protected GroupsFragment fragment;
        protected View view;
        protected String[] watched;
        protected int boardIdx;

        public PreferenceChangeListener(GroupsFragment fragment, View view, String[] watched, int boardIdx) {
            this.fragment = fragment;
            this.view = view;
            this.watched = watched;
            this.boardIdx=boardIdx;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            if (isWatched(key) ) {
                fragment.updateGroupsView(view, sp);
            }
        }

        /**
         * Helper method to check is preference changes is interesting.
         * @param key the changed preference key
         * @return true if key field is watched
         */
        protected boolean isWatched(String key) {
            // A linear scan over the watched keys; a null key never matches, since equals(null)
            // returns false.
            for(String watch : watched) {
                if(watch.equals(key)) {
                    return true;
                }
            }
            return false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events are delivered only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Stops the refresh indicator and reloads the group list when a message event arrives.
     *
     *
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // The refresh indicator started by a swipe is cleared here once an event arrives, and then
        // the list is reloaded from preferences.
        mSwipeRefreshLayout.setRefreshing(false);
        updateGroupsView(rootView, Helper.pref(getActivity().getBaseContext()));
    }

    /**
     * Asynchronous Client to fetch recent conversations
     */
    public class GetRecentConversationsList implements Callback {
        /**
         * Shadows the fragment's own mContext. It must be an Activity, because every callback
         * casts it to run on the UI thread.
         */
        protected Context mContext;

        protected GetRecentConversationsList(Context mContext) {
            this.mContext = mContext;
        }

        protected void start() {
            // Missing preferences give empty strings, and the request is still sent with them.
            String clientName = Helper.pref(mContext).getString("clientName","" );
            String hostName = Helper.pref(mContext).getString("mobile", "");
            try {
                Map<String, String> params = new HashMap<>();
                params.put("clientName", clientName);
                params.put("hostName", hostName);
                // The date range runs from one month before to now, in the formats the Helper
                // methods produce.
                params.put("startDate", Helper.getOneMonthPrior());
                params.put("endDate", Helper.getCurrentDateInNPulseFormat());
                // The parameters go in the params map, while the request body is an empty JSON
                // object.
                JSONObject jsonObject= new JSONObject();
                Helper.httpPost("getMostRecentPost",
                        params, MediaType.parse("application/json; charset=utf-8"),jsonObject.toString(),
                        GetRecentConversationsList.this);

            } catch (Exception e) {
                // A failure while building the request is only logged, so the toggle link keeps
                // its current visibility.
                Log.w(this.getClass().getName(), e.getMessage(), e);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleGroupConv_TV.setVisibility(View.GONE);
                    }

            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                // Closing the unsuccessful response releases its connection, because its body is
                // never read.
                response.close();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleGroupConv_TV.setVisibility(View.GONE);
                    }
                });
                Log.e(GetRecentConversationsList.class.getSimpleName(), "Failed to fetch conversations");
            } else {
                try {
                    // Filled here and handed to recentConvlist on the UI thread, which the toggle
                    // also reads.
                    final List<RecentConversation> parsed = new ArrayList<RecentConversation>();

                    // The body can be read only once, so it is kept as a string before parsing.
                    String resString = response.body().string();
                    JSONArray jArray = new JSONArray(resString);
                    // A first element of "NULL" means no conversations. An empty array makes
                    // getString(0) throw, which falls to the catch below and leaves the toggle
                    // unchanged.
                    if (jArray.getString(0).contentEquals("NULL")) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleGroupConv_TV.setVisibility(View.GONE);
                            }
                        });
                        return;
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleGroupConv_TV.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    Gson gson = new GsonBuilder().create();
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each element is mapped with Gson. Building into a local list keeps a
                        // half-parsed result from ever reaching recentConvlist.
                        parsed.add(gson.fromJson(jArray.getJSONObject(i).toString(), RecentConversation.class));
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Assigned on the UI thread, so the toggle click, which also runs
                                // there, sees either the old list or the full new one.
                                recentConvlist = parsed;
                                RecentConversationListAdapter recentConversationsAdapter = new
                                        RecentConversationListAdapter(mContext, R.id.recentConvdata_ListView,
                                        recentConvlist);
                                // The adapter uses the activity context rather than the base
                                // context used elsewhere in this fragment.
                                recentConv_LV.setAdapter(recentConversationsAdapter);
                                if (recentConvlist.size() <= 0) {
                                    fetchedView.setText("Insufficient data for recent conversation posts");
                                } else {
                                    // Reads the time saved for this fragment's board; -1 means none
                                    // was saved. Only positive values are
                                    // formatted as a date.
                                    long lastFetchedInMillis = Helper.pref(mContext).getLong(BOARD_TIME[boardIdx], -1);
                                    if (lastFetchedInMillis > 0) {
                                        Date lastFetchedDate = new Date(lastFetchedInMillis);
                                        fetchedView.setText(String.format("Fetched @ %s", Helper.longDate(lastFetchedDate)));
                                    } else {
                                        fetchedView.setText("");
                                    }
                                }
                            }
                         });

                } catch (Exception e) {
                    // Parse and read errors are only printed; no UI state changes here, so the
                    // views keep their previous contents.
                    e.printStackTrace();
                }
            }
        }
    }

}
