/*
 * Gson model for one schedule entry: its id, date, time, the nested survey question, regional text
 * and an answer mapping. It has the same shape that ScheduleItem.parse reads from XML.
 */
package com.solmera.ngage.model.scheduleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleDataList {

    /**
     * Boxed Integer, so an absent or null JSON value gives null. Unboxing that null into an int
     * throws NullPointerException.
     */
    @SerializedName("scheduleId")
    @Expose
    private Integer scheduleId;
    /**
     * Typed as Object, so Gson fills it with whatever the JSON holds: a String, a Double, a
     * Boolean, a map, a list, or null. Callers must check its runtime type before using it.
     */
    @SerializedName("scheduleDate")
    @Expose
    private Object scheduleDate;
    @SerializedName("scheduleTime")
    @Expose
    private String scheduleTime;
    @SerializedName("surveyQuestion")
    @Expose
    private SurveyQuestion surveyQuestion;
    @SerializedName("valueRegional")
    @Expose
    private String valueRegional;
    /**
     * With no import, this AnswerMapping is the type from this same package, not the inboxModel
     * one that ScheduleItem imports.
     */
    @SerializedName("answerMapping")
    @Expose
    private AnswerMapping answerMapping;

    public Integer getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Object getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Object scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public SurveyQuestion getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(SurveyQuestion surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getValueRegional() {
        return valueRegional;
    }

    public void setValueRegional(String valueRegional) {
        this.valueRegional = valueRegional;
    }

    public AnswerMapping getAnswerMapping() {
        return answerMapping;
    }

    public void setAnswerMapping(AnswerMapping answerMapping) {
        this.answerMapping = answerMapping;
    }

}
