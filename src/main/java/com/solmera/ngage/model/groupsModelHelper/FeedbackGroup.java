package com.solmera.ngage.model.groupsModelHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of the feedback groups list. The id is kept as a String because it
 * travels on as the "groupId" string extra; Gson also reads a JSON number into it.
 */
public class FeedbackGroup {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * "Private" marks a private group; any other value is shown as open.
     */
    @SerializedName("groupType")
    @Expose
    private String groupType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupType() {
        return groupType;
    }
}
