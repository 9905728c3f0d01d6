/*
 * Describes one scheduled question as Gson reads it: schedule id, date and time strings, question
 * and follow-up types, flags, the survey question, the answer mappings and any follow-up branches.
 * Each follow-up branch is a FollowUpQuestionsDatum whose positive, negative and neutral entries
 * are again ScheduleDataList objects, so one instance can hold a tree of questions.
 */
package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleDataList
{

    /**
     * Boxed, so a missing or null JSON value leaves it null rather than zero.
     */
    @SerializedName("scheduleId")
    @Expose
    private Integer scheduleId;
    /**
     * Date and time stay as the raw JSON strings; no format is parsed or checked here.
     */
    @SerializedName("scheduleDate")
    @Expose
    private String scheduleDate;
    @SerializedName("scheduleTime")
    @Expose
    private String scheduleTime;
    @SerializedName("questionType")
    @Expose
    private String questionType;
    @SerializedName("followUpType")
    @Expose
    private String followUpType;
    @SerializedName("genericOrRating")
    @Expose
    private String genericOrRating;
    /**
     * hasFollowUpQuestion and isFollowUpQuestion are separate JSON keys read independently.
     * Nothing here keeps them consistent with followUpQuestionsData.
     */
    @SerializedName("hasFollowUpQuestion")
    @Expose
    private Boolean hasFollowUpQuestion;
    @SerializedName("valueRegional")
    @Expose
    private String valueRegional;
    /**
     * The accessors are named getFollowUpQuestion and setFollowUpQuestion without the is prefix,
     * while the JSON key keeps it.
     */
    @SerializedName("isFollowUpQuestion")
    @Expose
    private Boolean isFollowUpQuestion;
    /**
     * Both lists start null and stay null when the key is absent, while an empty JSON array yields
     * an empty list.
     */
    @SerializedName("genericAnswerMappings")
    @Expose
    private List<GenericAnswerMapping> genericAnswerMappings = null;
    @SerializedName("followUpQuestionsData")
    @Expose
    private List<FollowUpQuestionsDatum> followUpQuestionsData = null;
    /**
     * A nested object whose own questionType is a QuestionType object, whereas questionType on
     * this class is a plain string.
     */
    @SerializedName("surveyQuestion")
    @Expose
    private SurveyQuestion surveyQuestion;
    /**
     * A single AnswerMapping object, separate from the genericAnswerMappings list above.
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

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getFollowUpType() {
        return followUpType;
    }

    public void setFollowUpType(String followUpType) {
        this.followUpType = followUpType;
    }

    public String getGenericOrRating() {
        return genericOrRating;
    }

    public void setGenericOrRating(String genericOrRating) {
        this.genericOrRating = genericOrRating;
    }

    public Boolean getHasFollowUpQuestion() {
        return hasFollowUpQuestion;
    }

    public void setHasFollowUpQuestion(Boolean hasFollowUpQuestion) {
        this.hasFollowUpQuestion = hasFollowUpQuestion;
    }

    public List<GenericAnswerMapping> getGenericAnswerMappings() {
        return genericAnswerMappings;
    }

    public void setGenericAnswerMappings(List<GenericAnswerMapping> genericAnswerMappings) {
        this.genericAnswerMappings = genericAnswerMappings;
    }

    public List<FollowUpQuestionsDatum> getFollowUpQuestionsData() {
        return followUpQuestionsData;
    }

    public void setFollowUpQuestionsData(List<FollowUpQuestionsDatum> followUpQuestionsData) {
        this.followUpQuestionsData = followUpQuestionsData;
    }

    public Boolean getFollowUpQuestion() {
        return isFollowUpQuestion;
    }

    public void setFollowUpQuestion(Boolean isFollowUpQuestion) {
        this.isFollowUpQuestion = isFollowUpQuestion;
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
