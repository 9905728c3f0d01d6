/*
 * Shows today's inbox schedule, either from a JSON copy cached in shared preferences or, when no
 * cache exists yet, from a Retrofit request made while the swipe spinner runs. Each successful
 * fetch replaces the cache, the unread-count badge and the "Fetched @" label; the badge and label
 * live in the host activity's layout, not this fragment's. The full result is kept in
 * mTempScheduleList, while the adapter draws mScheduleList, which starts with ten rows and grows
 * by pages of ten as the user scrolls. Pull-to-refresh repeats the fetch.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.adapters.InboxAdapter;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.DividerItemDecoration;
import com.solmera.ngage.util.EndlessRecyclerViewScrollListener;
import com.solmera.ngage.util.Helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxFragment extends Fragment implements Constants {

    /**
     * Bundle keys under which getInstance stores the board and metric indexes.
     */
    private static final String BOARD_IDX = "board_idx";
    private static final String METRIC_IDX = "metric_idx";

    private Gson mGson;
    private ApiInterface mApiInterface;

    private RecyclerView mInboxListRecylerView;
    private InboxAdapter mInboxAdapter;
    /**
     * Rows handed to InboxAdapter; after setView builds the adapter on this list, it is only
     * cleared and filled in place, so the adapter always sees the same list object.
     */
    private List<ScheduleDataList> mScheduleList = new ArrayList<>();
    /**
     * Every row of the last cached or fetched inbox; mScheduleList is always a leading slice of
     * it.
     */
    private List<ScheduleDataList> mTempScheduleList = new ArrayList<>();

    private EndlessRecyclerViewScrollListener mEndlessScrollLister;

    private SwipeRefreshLayout mSwipeRefreshInboxLayout;
    /**
     * mUnreadInboxMessages and mFetchedView are found in the host activity's layout, not in this
     * fragment's inflated view.
     */
    private TextView mUnreadInboxMessages, noDataTextView;
    private TextView mFetchedView;


    /**
     * Puts the board and metric indexes and the constant metric labels into the new fragment's
     * arguments bundle.
     */
    public static InboxFragment getInstance(int boardIdx, int metricIdx) {
        InboxFragment boardFragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BOARD_IDX, boardIdx);
        bundle.putInt(METRIC_IDX, metricIdx);
        bundle.putStringArray("METRIC_LABELS", Constants.METRIC_LABELS);
        boardFragment.setArguments(bundle);
        return boardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setView needs getActivity() for views it finds in the activity, which is available here
        // because onCreateView runs after attach.
        View inboxView = inflater.inflate(R.layout.activity_inbox, container, false);
        setView(inboxView);
        getActivity().findViewById(R.id.tv_pull_message).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fetched_TextView).setVisibility(View.VISIBLE);

        return inboxView;
    }


    /**
     * Requests today's inbox for the stored client name and mobile number, then replaces both
     * lists, the cache and the badge with the reply. enqueue returns at once and the reply arrives
     * later; any exception while building the request is only printed.
     */
    private void getDataFromServer() {

        try {

            // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device locale is.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = new Date();

            String clientName = Helper.pref(getContext()).getString("clientName", "");
            String mobile = Helper.pref(getContext()).getString("mobile", "");
            // Language id falls back to "1" when none has been stored.
            String languageId = Helper.pref(getContext()).getString("languageId", String.valueOf(1));

            String todayDate = formatter.format(date);    //yyyy-MM-dd

            ((BoardActivity) getActivity()).setActionBar();
            mApiInterface = NgageClient.getNgageClient().create(ApiInterface.class);

            Call<InboxData> inboxCallBack = mApiInterface.getInboxData(clientName, mobile, todayDate, languageId);

            inboxCallBack.enqueue(new Callback<InboxData>() {
                @Override
                public void onResponse(Call<InboxData> call, Response<InboxData> response) {
                    // A null body, as Retrofit gives for an error status, leaves the list null, so
                    // the update block below is skipped and the current rows and cache stay.
                    InboxData mInboxData = new InboxData();
                    mInboxData.setScheduleDataList(response.body() != null ? response.body().getScheduleDataList() : null);

                    try {

                        mSwipeRefreshInboxLayout.setRefreshing(false);

                        if (mInboxData.getScheduleDataList() != null) {
                            // Cleared in place rather than replaced, because the adapter holds a
                            // reference to mScheduleList.
                            mTempScheduleList.clear();
                            mScheduleList.clear();

                            // The whole reply is cached so setView can show it next time without a
                            // request; the unread count stored beside it is just the number of
                            // rows received.
                            String inboxJson = mGson.toJson(mInboxData);
                            Helper.pref(getContext()).edit().putString("inbox_schedule_data", inboxJson).apply();
                            Helper.pref(getContext()).edit().putString("inbox_refresh_time", Helper.dateTime()).apply();
                            Helper.pref(getContext()).edit().putInt("inbox_unread_message", mInboxData.getScheduleDataList().size()).apply();
                            mUnreadInboxMessages.setVisibility(View.VISIBLE);
                            mUnreadInboxMessages.setText("" + mInboxData.getScheduleDataList().size());
                            mFetchedView.setText(String.format("Fetched @ %s", Helper.dateTime()));

                            mTempScheduleList.addAll(mInboxData.getScheduleDataList());

                            if (mInboxData.getScheduleDataList().size() == 0){
                                noDataTextView.setVisibility(View.VISIBLE);
                            }else {
                                noDataTextView.setVisibility(View.GONE);
                            }

                            // Only the first page of ten is shown; with 23 rows fetched, 10 appear
                            // now and scrolling later adds rows 10 to 19, then 20 to 22.
                            if (mTempScheduleList.size() > 10) {
                                mScheduleList.addAll(mTempScheduleList.subList(0, 10));
                            } else {
                                mScheduleList.addAll(mTempScheduleList);
                            }

                            // A full refresh is used because the new list may be shorter or
                            // entirely different.
                            mInboxAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mSwipeRefreshInboxLayout.setRefreshing(false);
                    }

                    // Stopped again here so the spinner also ends when the list was null.
                    mSwipeRefreshInboxLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<InboxData> call, Throwable t) {
                    try {
                        mSwipeRefreshInboxLayout.setRefreshing(false);
                    } catch (IllegalStateException e) {
                        mSwipeRefreshInboxLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every view creation: binds views, fills the list from the cache or else starts a
     * fetch, then attaches the adapter, the paging scroll listener and the refresh listener. The
     * lists are recreated here before the adapter is built on them.
     */
    private void setView(View view) {

        mScheduleList = new ArrayList<>();
        mTempScheduleList = new ArrayList<>();
        mGson = new Gson();

        mInboxListRecylerView = (RecyclerView) view.findViewById(R.id.rv_InboxMessage);
        mFetchedView = (TextView)getActivity().findViewById(R.id.fetched_TextView);
        noDataTextView = (TextView)view.findViewById(R.id.no_NoDataTv);
        mSwipeRefreshInboxLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        mUnreadInboxMessages = (TextView) getActivity().findViewById(R.id.tv_unread_inbox_notifcation);

        mInboxListRecylerView.setHasFixedSize(true);

        LinearLayoutManager boardLayoutManager = new LinearLayoutManager(getActivity());
        mInboxListRecylerView.setLayoutManager(boardLayoutManager);
        mInboxListRecylerView.addItemDecoration(new DividerItemDecoration(getContext()));

        String inboxjsondata = Helper.pref(getContext()).getString("inbox_schedule_data", "");
        String latestInboxRefreshTime = Helper.pref(getContext()).getString("inbox_refresh_time", "");

        InboxData mInboxDataModel = new InboxData();

        // Only onResponse writes this key; until a fetch has succeeded, getString returns the
        // empty default and the fetch branch runs.
        if (inboxjsondata.length() != 0) {

            mTempScheduleList.clear();
            mScheduleList.clear();

            mInboxDataModel = mGson.fromJson(inboxjsondata, InboxData.class);
            mTempScheduleList.addAll(mInboxDataModel.getScheduleDataList());

            if (mTempScheduleList.size() > 10) {
                mScheduleList.addAll(mTempScheduleList.subList(0, 10));
            } else {
                mScheduleList.addAll(mTempScheduleList);
            }

            if (mScheduleList.size() == 0){
                noDataTextView.setVisibility(View.VISIBLE);
            }else {
                noDataTextView.setVisibility(View.GONE);
            }
            mUnreadInboxMessages.setVisibility(View.VISIBLE);
            // The badge shows the count stored with the cache, not the size of the first page
            // shown.
            mUnreadInboxMessages.setText("" + Helper.pref(getContext()).getInt("inbox_unread_message", 0));
            mInboxAdapter = new InboxAdapter(mScheduleList, getContext());

        } else {
            // The spinner is switched on by hand because no pull gesture started this fetch. The
            // adapter is created on the next line, before the reply arrives, and onResponse later
            // fills that same list.
            mSwipeRefreshInboxLayout.setRefreshing(true);
            getDataFromServer();
            mInboxAdapter = new InboxAdapter(mScheduleList, getContext());
        }

        // With no cache, latestInboxRefreshTime is empty, so the label reads "Fetched @ " until
        // onResponse rewrites it.
        mFetchedView.setText(String.format("Fetched @ %s", latestInboxRefreshTime));

        mInboxListRecylerView.setAdapter(mInboxAdapter);

        mInboxListRecylerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(boardLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, RecyclerView view) {

                // Posting defers the adapter change until the current scroll callback ends, since
                // RecyclerView rejects notify calls made while it is scrolling or computing
                // layout.
                mInboxListRecylerView.post(new Runnable() {
                    @Override
                    public void run() {

                        // With no rows there is nothing to page in.
                        if (mTempScheduleList.size() != 0) {
                            updateList(page + 1);
                        }
                    }
                });


            }
        });


        mSwipeRefreshInboxLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });
    }


    /**
     * Appends the rows that bring the shown list up to page * 10, or up to the end of
     * mTempScheduleList if that is shorter, and notifies only the inserted range. start is the
     * adapter's item count, which must equal the rows already in mScheduleList. With 25 rows and
     * 10 shown, page 2 gives max 20 and inserts rows 10 to 19 at position 10; page 3 gives max 30,
     * which exceeds 25, so rows 20 to 24 are inserted.
     */
    private void updateList(int page) {

        int max = page * 10;
        int start = mInboxAdapter.getItemCount();

        if (max <= mTempScheduleList.size()) {
            mScheduleList.addAll(mTempScheduleList.subList(start, max));
            mInboxAdapter.notifyItemRangeInserted(start, max - start);
        } else {
            mScheduleList.addAll(mTempScheduleList.subList(start, mTempScheduleList.size()));
            mInboxAdapter.notifyItemRangeInserted(start, mTempScheduleList.size() - start);
        }

    }


    /**
     * Tells BoardActivity which section is showing, using the activity's own boardIdx and
     * metricIdx fields rather than this fragment's arguments; any other host is left alone.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BoardActivity) {
            ((BoardActivity) activity).onSectionAttached(((BoardActivity) activity).boardIdx,
                    ((BoardActivity) activity).metricIdx);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
