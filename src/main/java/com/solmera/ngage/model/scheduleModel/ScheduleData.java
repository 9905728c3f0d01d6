/*
 * Top-level Gson target for a schedule response. It holds the list found under the JSON key
 * "scheduleDataList".
 */
package com.solmera.ngage.model.scheduleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleData {

    /**
     * Stays null, not empty, when the JSON has no such key, so callers must check for null before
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
