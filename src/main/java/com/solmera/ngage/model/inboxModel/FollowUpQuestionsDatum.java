/*
 * Groups three ScheduleDataList branches (positive, negative and neutral) that Gson fills from the
 * JSON keys named in the annotations. ScheduleDataList in turn lists FollowUpQuestionsDatum
 * objects, so follow-up questions can nest as deep as the JSON carries them.
 */
package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowUpQuestionsDatum implements Serializable {

    /**
     * No field has a default, so a branch stays null whenever its key is absent from the JSON.
     */
    @SerializedName("positiveFollowUpQuestions")
    @Expose
    private ScheduleDataList positiveFollowUpQuestions;
    @SerializedName("negativeFollowUpQuestions")
    @Expose
    private ScheduleDataList negativeFollowUpQuestions;
    @SerializedName("neutralFollowUpQuestions")
    @Expose
    private ScheduleDataList neutralFollowUpQuestions;
    /**
     * Changing this id makes Java serialization reject previously written instances with
     * InvalidClassException.
     */
    private final static long serialVersionUID = -4990121596436980202L;

    public ScheduleDataList getPositiveFollowUpQuestions() {
        return positiveFollowUpQuestions;
    }

    public void setPositiveFollowUpQuestions(ScheduleDataList positiveFollowUpQuestions) {
        this.positiveFollowUpQuestions = positiveFollowUpQuestions;
    }

    public ScheduleDataList getNegativeFollowUpQuestions() {
        return negativeFollowUpQuestions;
    }

    public void setNegativeFollowUpQuestions(ScheduleDataList negativeFollowUpQuestions) {
        this.negativeFollowUpQuestions = negativeFollowUpQuestions;
    }

    public ScheduleDataList getNeutralFollowUpQuestions() {
        return neutralFollowUpQuestions;
    }

    public void setNeutralFollowUpQuestions(ScheduleDataList neutralFollowUpQuestions) {
        this.neutralFollowUpQuestions = neutralFollowUpQuestions;
    }

}
