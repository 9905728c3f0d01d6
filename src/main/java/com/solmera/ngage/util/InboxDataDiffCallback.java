/*
 * Tells RecyclerView's DiffUtil how an inbox schedule list changed: two rows are the same item
 * when their schedule ids match, and they are unchanged only when the survey question text also
 * matches ignoring case, so an edited question triggers a rebind rather than a move or insert.
 * DiffUtil calls these methods after construction, and the two lists must not change during the
 * diff.
 */
package com.solmera.ngage.util;

import android.support.v7.util.DiffUtil;
import android.util.Log;

import com.solmera.ngage.model.inboxModel.ScheduleDataList;

import java.util.List;

public class InboxDataDiffCallback extends DiffUtil.Callback{

    private List<ScheduleDataList> mOldScheduleList;
    private List<ScheduleDataList> mNewScheduleList;

    public InboxDataDiffCallback(List<ScheduleDataList> mOldScheduleList, List<ScheduleDataList> mNewScheduleList) {
        this.mOldScheduleList = mOldScheduleList;
        this.mNewScheduleList = mNewScheduleList;
    }

    @Override
    public int getOldListSize() {
        return mOldScheduleList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewScheduleList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldScheduleList.get(oldItemPosition).getScheduleId() == mNewScheduleList.get(newItemPosition).getScheduleId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ScheduleDataList oldSchedule = mOldScheduleList.get(oldItemPosition);
        ScheduleDataList newSchedule = mNewScheduleList.get(newItemPosition);

        Log.v("old_size", "" + getOldListSize());
        Log.v("new_size", "" + getNewListSize());

        // The old survey question value must be non-null because equalsIgnoreCase is called on it;
        // a null new value simply compares as different.
        if (oldSchedule.getScheduleId() == newSchedule.getScheduleId() &&
                oldSchedule.getSurveyQuestion().getValue().equalsIgnoreCase(newSchedule.getSurveyQuestion().getValue())) {
            Log.v("status", "true");
            return true;
        } else {
            Log.v("status", "false");
            return false;
        }

    }


}
