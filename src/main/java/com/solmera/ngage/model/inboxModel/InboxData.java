/*
 * Wraps the top-level JSON object whose scheduleDataList array Gson turns into ScheduleDataList
 * entries.
 */
package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InboxData implements Serializable
{

    /**
     * Starts as null, not empty, and stays null when the key is missing, so callers check before
     * iterating.
     */
    @SerializedName("scheduleDataList")
    @Expose
    private List<ScheduleDataList> scheduleDataList = null;

    public List<ScheduleDataList> getScheduleDataList() {
        return scheduleDataList;
    }

    public void setScheduleDataList(List<ScheduleDataList> scheduleDataList) {
        this.scheduleDataList = scheduleDataList;
    }

}
