/*
 * Holds one feedback record: schedule and question ids, the emotion, feedback text and type,
 * category, several flags and answer-mapping id arrays. Every field is a boxed or reference type,
 * so each is null until set. It carries no Gson annotations, so when Gson handles it, as inside
 * NPulseDataResponses, each field maps under default settings to a JSON key equal to the field
 * name.
 */
package com.solmera.ngage.model.inboxModel;

public class NPulseData
{

    private Integer scheduleId;

    private String hostName;

    private String emotionName;

    private String dateTime;

    private Integer questionId;

    private Integer userTypeId;

    private String feedback;

    private String feedbackType;

    private String categoryName;

    /**
     * Boolean flags are boxed, so each has three states: true, false and null. Unboxing a null one
     * in a condition throws NullPointerException.
     */
    private Boolean onDemandFeedback;

    /**
     * The accessors drop the is prefix (getFollowUpQuestion, setFollowUpQuestion), while the field
     * name, and so the Gson key, keeps it. The same holds for isGenericResponse and isOrgResponse.
     */
    private Boolean isFollowUpQuestion;

    private Boolean isGenericResponse;

    /**
     * Unlike the other is-prefixed fields this is a String, so it holds text rather than a
     * Boolean, and its accessors keep the is prefix.
     */
    private String isCustomerApp;

    private Integer customerId;

    private String id;

    private Boolean isOrgResponse;

    /**
     * Returns the stored array itself, so element changes made by a caller show up in this object.
     */
    public Integer[] getAnswerMappingId() {
        return answerMappingId;
    }

    public void setAnswerMappingId(Integer[] answerMappingId) {
        this.answerMappingId = answerMappingId;
    }

    /**
     * Stored exactly as passed to the setter, with no copy, and null until set.
     */
    private Integer[] answerMappingId;

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    private String  surveyQuestion;

    /**
     * Shares its array the same way as answerMappingId: the setter keeps the caller's array, so
     * later edits to it change this object.
     */
    private Integer[] genericSurveyQuestionAnswerMappingId;

    public Integer getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getEmotionName() {
        return emotionName;
    }

    public void setEmotionName(String emotionName) {
        this.emotionName = emotionName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Integer getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(Integer userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Boolean getOnDemandFeedback() {
        return onDemandFeedback;
    }

    public void setOnDemandFeedback(Boolean onDemandFeedback) {
        this.onDemandFeedback = onDemandFeedback;
    }

    public Boolean getFollowUpQuestion() {
        return isFollowUpQuestion;
    }

    public void setFollowUpQuestion(Boolean followUpQuestion) {
        isFollowUpQuestion = followUpQuestion;
    }

    public Boolean getGenericResponse() {
        return isGenericResponse;
    }

    public void setGenericResponse(Boolean genericResponse) {
        isGenericResponse = genericResponse;
    }

    public String getIsCustomerApp() {
        return isCustomerApp;
    }

    public void setIsCustomerApp(String isCustomerApp) {
        this.isCustomerApp = isCustomerApp;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getOrgResponse() {
        return isOrgResponse;
    }

    public void setOrgResponse(Boolean orgResponse) {
        isOrgResponse = orgResponse;
    }

    public Integer[] getGenericSurveyQuestionAnswerMappingId() {
        return genericSurveyQuestionAnswerMappingId;
    }

    public void setGenericSurveyQuestionAnswerMappingId(Integer[] genericSurveyQuestionAnswerMappingId) {
        this.genericSurveyQuestionAnswerMappingId = genericSurveyQuestionAnswerMappingId;
    }
}
