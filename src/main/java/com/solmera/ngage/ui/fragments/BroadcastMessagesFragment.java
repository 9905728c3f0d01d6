/*
 * Shows one board's broadcast messages from JSON cached in shared preferences under
 * Constants.BOARD_DATA[boardIdx]. The list is rebuilt from that cache when the view is created, on
 * pull-to-refresh, when a watched preference key changes, and when any String event arrives on the
 * default EventBus. Fetching new data is only requested from MainService; this class itself only
 * reads the cache. The EventBus subscription lasts from onStart to onStop, and the preference
 * listener lasts from onCreateView to onDestroyView, so cache changes are still seen while the
 * fragment is stopped.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.modelHelper.BroadcastMessage;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.adapters.BrodcastMessagesListAdapter;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastMessagesFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    static private final String BOARD_IDX = "board_idx";
    static private final String METRIC_IDX = "metric_idx";
    protected int boardIdx;
    protected int metricIdx;

    private List<BroadcastMessage> broadcastMessages;
    private ListView broadcastMessages_LV;
    private TextView noData_TV;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept in a field so that onDestroyView can unregister the same instance that was registered.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    private Context mContext;
    private View rootView;

    /**
     * Returns a new instance of this fragment for the given board and metric.
     */
    public static BroadcastMessagesFragment newInstance(int boardIdx, int metricIdx) {
        BroadcastMessagesFragment fragment = new BroadcastMessagesFragment();
        Bundle args = new Bundle();
        args.putInt(BOARD_IDX, boardIdx);
        args.putInt(METRIC_IDX, metricIdx);
        args.putStringArray("METRIC_LABELS", Constants.METRIC_LABELS);
        fragment.setArguments(args);
        return fragment;
    }

    public BroadcastMessagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults of 5 and 0 apply only when the keys are missing; with no arguments at
            // all both stay 0. boardIdx indexes BOARD_DATA and BOARD_TIME, so it must be within
            // their bounds.
            boardIdx = getArguments().getInt(BOARD_IDX, 5);
            metricIdx = getArguments().getInt(METRIC_IDX, 0);
            Log.w(getClass().getName(), String.format("onCreateFragment - %s/%s", boardIdx, metricIdx));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener holds this fragment and its root view, so it is removed together with the
        // view it would update.
        if (changeListener != null) {
            Helper.pref(getActivity().getBaseContext()).unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_broadcast_messages, container, false);

        mContext = getActivity();
        broadcastMessages_LV = (ListView) rootView.findViewById(R.id.broadcast_messages_LV);
        noData_TV = (TextView) rootView.findViewById(R.id.noData_TV);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh);

        // Sets an adapter from the cache right away; the try block below parses the cache again
        // only to decide whether a fetch is needed.
        updateBroadcastMessagesView(rootView, Helper.pref(getActivity().getBaseContext()));

        try {
            // With no cache, the "{}" default parses as an empty list, so data is fetched.
            String cached = Helper.pref(getActivity().getBaseContext()).getString(Constants.BOARD_DATA[boardIdx], "{}");
            fetchBroadcastMessageData(cached);
            // An empty cache shows the spinner and requests a fetch. The view rebuilt here stays
            // empty until onMessageEvent stops the spinner and redraws.
            if(broadcastMessages.size() == 0){
                mSwipeRefreshLayout.setRefreshing(true);
                fetchLatestData();
                updateBroadcastMessagesView(rootView, Helper.pref(getActivity().getBaseContext()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Shows what is cached first and then asks for new data; the spinner stays
                        // on until onMessageEvent turns it off.
                        updateBroadcastMessagesView(rootView, Helper.pref(getActivity().getBaseContext()));
                        fetchLatestData();
                    }
                }
        );

        // starts listening to updates
        changeListener = new PreferenceChangeListener(this, rootView, new String[]{Constants.BOARD_DATA[boardIdx], Constants.BOARD_TIME[boardIdx]}, boardIdx);
        Helper.pref(getActivity().getBaseContext()).registerOnSharedPreferenceChangeListener(changeListener);
        // These views belong to the host activity's layout, so the activity must contain both ids
        // or findViewById returns null here.
        getActivity().findViewById(R.id.tv_pull_message).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fetched_TextView).setVisibility(View.VISIBLE);

        return rootView;
    }
    /**
     * invokes data fetch from service
     */
    protected void fetchLatestData() {
        // tell the service to fetch latest data
        MainService.invoke_fetchBroadcastMessageData(getActivity().getBaseContext());
    }

    /**
     * updates listview with new data from cache
     */
    protected void updateBroadcastMessagesView(View rootView, SharedPreferences pref) {
        String cached;
        cached = pref.getString(Constants.BOARD_DATA[boardIdx], "{}");
        final Activity activity = getActivity();
        // Stops a preference change or event that arrives after the fragment has left its
        // activity, or while the activity is finishing, from touching the UI.
        if (activity == null || activity.isFinishing()) return;
        try {
            //IF cached data found fetch data from cached data
            fetchBroadcastMessageData(cached);
            // rebuild the list adapter
            BrodcastMessagesListAdapter brodcastMessagesListAdapter
                    = new BrodcastMessagesListAdapter(getActivity().getBaseContext(), R.id.broadcast_messages_LV, broadcastMessages,
                    new BrodcastMessagesListAdapter.OnDataChangeListener() {
                        @Override
                        public void onDataChanged(int size) {
                        }
                    });
            // A new adapter is made on every rebuild, with a data-change callback that does
            // nothing. If parsing throws, this line is skipped and the previous adapter stays.
            broadcastMessages_LV.setAdapter(brodcastMessagesListAdapter);
        }
        catch (Exception e) {
            // Any failure, such as malformed JSON or a field Gson cannot map, is logged with a
            // fixed tag and no details.
            Log.w(getClass().getName(), "nGage-error");
        }
    }

    /**
     * parses cached JSON into broadcast messages and toggles the empty view
     */
    protected void fetchBroadcastMessageData(String json) throws Exception {
        // Expects a JSON object, holding a "broadcastMessages" array once data is cached. The list
        // is replaced before the empty check, so an empty array leaves an empty list and shows
        // noData_TV.
        JSONObject obj = new JSONObject(json);
        // A missing key is treated like an empty array, so "{}" shows the empty view.
        JSONArray objArray = obj.has("broadcastMessages") ? obj.getJSONArray("broadcastMessages") : new JSONArray();
        broadcastMessages = new ArrayList<BroadcastMessage>();
        if(objArray.length() == 0){
            noData_TV.setVisibility(View.VISIBLE);
            return;
        }
        noData_TV.setVisibility(View.GONE);
        for(int i=0;i < objArray.length(); i++){
            JSONObject jsonObject = objArray.getJSONObject(i);
            // Each element is turned back into a string and mapped to BroadcastMessage by Gson
            // field names; a new Gson instance is built for every element.
            Gson gson = new GsonBuilder().create();
            BroadcastMessage broadcastMessage = gson.fromJson(jsonObject.toString(), BroadcastMessage.class);
            broadcastMessages.add(broadcastMessage);
        }

    }

    /**
     * updates UI as soon as BroadcastMessages data is available
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Fires for any String posted on the default bus, whatever its content, and runs on the
        // main thread because of ThreadMode.MAIN.
        mSwipeRefreshLayout.setRefreshing(false);
        updateBroadcastMessagesView(rootView, Helper.pref(getActivity().getBaseContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so String events posted while stopped are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reports the activity's own board and metric indices, not this fragment's arguments.
        if (activity instanceof BoardActivity) {
            BoardActivity board = (BoardActivity) activity;
            board.onSectionAttached(board.boardIdx, board.metricIdx);
        }
    }

    /**
     * listens to shared preference changes
     */
    public static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected BroadcastMessagesFragment fragment;
        protected View view;
        protected String[] watched;
        protected int boardIdx;

        /**
         * Constructs a listener for a list of watched keys
         */
        public PreferenceChangeListener(BroadcastMessagesFragment fragment, View view, String[] watched, int boardIdx) {
            this.fragment = fragment;
            this.view = view;
            this.watched = watched;
            this.boardIdx = boardIdx;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Keys outside the watched list are ignored. The list is rebuilt from the prefs
            // instance that reported the change.
            if (isWatched(key)) {
                fragment.updateBroadcastMessagesView(view, prefs);
            }
        }

        /**
         * Checks whether the given key is one of the watched keys
         */
        protected boolean isWatched(String key) {
            // A linear scan over the watched keys; a null key never matches, because equals(null)
            // returns false.
            for (String k : watched) {
                if (k.equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }
}
