/*
 * Gson model for one survey question inside a schedule entry. It holds the question text, category
 * and answer type, plus its scheduling settings: source type, cycle values, start and end times,
 * next and last schedule dates, and a one-time flag. Every field is a boxed type or an object
 * reference, so anything missing from the JSON comes back as null. The times and dates are kept as
 * the server's strings and are not parsed here.
 */
package com.solmera.ngage.model.scheduleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyQuestion {

    /**
     * The names "id", "value", "surveyQuestionCategory" and "questionType" are the same element
     * names that ScheduleItem.parse reads from XML for a question.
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
     * The cycle values are stored exactly as received. Nothing here checks their range or how the
     * two relate.
     */
    @SerializedName("cycleTime")
    @Expose
    private Integer cycleTime;
    @SerializedName("frequencyPerCycle")
    @Expose
    private Integer frequencyPerCycle;
    /**
     * These four time and date strings keep whatever format the server sends, so any comparison or
     * arithmetic needs parsing elsewhere.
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
    @SerializedName("questionType")
    @Expose
    private QuestionType questionType;
    /**
     * A Boolean, not a boolean: a missing flag is null, not false.
     */
    @SerializedName("oneTime")
    @Expose
    private Boolean oneTime;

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

    /**
     * Returns null when the value is absent. Assigning it to an int unboxes it and throws
     * NullPointerException.
     */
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

    public void setLastScheduleDate(String lastScheduleDate) {
        this.lastScheduleDate = lastScheduleDate;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    /**
     * Returns null when the JSON has no "oneTime". Writing if (q.getOneTime()) then throws
     * NullPointerException, so compare with Boolean.TRUE.equals(...) instead.
     */
    public Boolean getOneTime() {
        return oneTime;
    }

    public void setOneTime(Boolean oneTime) {
        this.oneTime = oneTime;
    }

}
