/*
 * Holds the survey question nested in each ScheduleDataList: its id and text, category, source
 * type, cycle settings, time window, schedule dates, question type, one-time flag and
 * generic-or-rating label. Gson fills it from the annotated keys. It has no logic of its own, and
 * every field stays null when its key is missing.
 */
package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyQuestion  {

    /**
     * Boxed Integer, so an absent id reads as null, and unboxing it to int throws
     * NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("surveyQuestionCategory")
    @Expose
    private SurveyQuestionCategory surveyQuestionCategory;
    @SerializedName("questionSourceType")
    @Expose
    private String questionSourceType;
    /**
     * cycleTime and frequencyPerCycle are kept as given; nothing here checks that they are
     * positive or relates one to the other.
     */
    @SerializedName("cycleTime")
    @Expose
    private Integer cycleTime;
    @SerializedName("frequencyPerCycle")
    @Expose
    private Integer frequencyPerCycle;
    /**
     * startTime, endTime and both schedule dates are raw strings; no parsing or ordering check
     * happens here.
     */
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    @SerializedName("nextScheduleDate")
    @Expose
    private String nextScheduleDate;
    @SerializedName("lastScheduleDate")
    @Expose
    private String lastScheduleDate;
    /**
     * A nested object here, while ScheduleDataList stores questionType as a string, so the two are
     * read through different types.
     */
    @SerializedName("questionType")
    @Expose
    private QuestionType questionType;
    @SerializedName("oneTime")
    @Expose
    private Boolean oneTime;
    /**
     * Read separately from the genericOrRating on the enclosing ScheduleDataList; nothing keeps
     * the two values in step.
     */
    @SerializedName("genericOrRating")
    @Expose
    private String genericOrRating;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON. A number arrives as
     * Double, a string as String, an object as a map and an array as a list.
     */
    @SerializedName("spanManagerMachineInfoId")
    @Expose
    private Object spanManagerMachineInfoId;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SurveyQuestionCategory getSurveyQuestionCategory() {
        return surveyQuestionCategory;
    }

    public void setSurveyQuestionCategory(SurveyQuestionCategory surveyQuestionCategory) {
        this.surveyQuestionCategory = surveyQuestionCategory;
    }

    public String getQuestionSourceType() {
        return questionSourceType;
    }

    public void setQuestionSourceType(String questionSourceType) {
        this.questionSourceType = questionSourceType;
    }

    public Integer getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(Integer cycleTime) {
        this.cycleTime = cycleTime;
    }

    public Integer getFrequencyPerCycle() {
        return frequencyPerCycle;
    }

    public void setFrequencyPerCycle(Integer frequencyPerCycle) {
        this.frequencyPerCycle = frequencyPerCycle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNextScheduleDate() {
        return nextScheduleDate;
    }

    public void setNextScheduleDate(String nextScheduleDate) {
        this.nextScheduleDate = nextScheduleDate;
    }

    public String getLastScheduleDate() {
        return lastScheduleDate;
    }

    public String getGenericOrRating() {
        return genericOrRating;
    }

    public void setGenericOrRating(String genericOrRating) {
        this.genericOrRating = genericOrRating;
    }

    public void setLastScheduleDate(String lastScheduleDate) {
        this.lastScheduleDate = lastScheduleDate;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public Boolean getOneTime() {
        return oneTime;
    }

    public void setOneTime(Boolean oneTime) {
        this.oneTime = oneTime;
    }


}
