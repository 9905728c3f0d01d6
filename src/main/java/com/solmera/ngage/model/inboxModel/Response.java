/*
 * Models one inbox question with its schedule, category, texts, follow-up flags and attached
 * answer data. Instances come from the full constructor, the empty constructor or the nested
 * Builder. Only build() sets isGeneric, since Response has no setter for it. The collections are
 * not constructor parameters, so callers fill them after construction through their getters and
 * setters.
 */
package com.solmera.ngage.model.inboxModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Response {
    /**
     * genericAnswerMappings, answerMappings, userGenericReponses, nPulseData and aggrementText
     * start empty on every instance, whichever constructor or build() created it. Callers can
     * therefore add to them without a null check.
     */
    private List<GenericAnswerMapping> genericAnswerMappings = new ArrayList<>();
    private HashMap<String, String> answerMappings = new HashMap<>();
    private List<Integer> userGenericReponses = new ArrayList<>();
    private List<NPulseData> nPulseData = new ArrayList<>();
    /**
     * Unlike the other collections this one starts null, and it stays null until
     * setFollowUpQuestionsData is called.
     */
    private List<FollowUpQuestionsDatum> followUpQuestionsData = null;
    private ArrayList<String> aggrementText = new ArrayList<>();

    private Integer scheduleId;
    private Integer questionId;
    private Integer questionCategoryId;

    private String questionCategoryName;
    private String genericQuestionType;
    private String userFeedback;
    private String clientName;
    private String hostName;
    private String questionText;
    private String questionType;
    private String genericOrRating;

    private Boolean hasFollowUp;
    /**
     * Only Builder.build() assigns this field. The full constructor has no parameter for it, so
     * instances made by either constructor report null from getGeneric().
     */
    private Boolean isGeneric;
    private Boolean isFollowUp;


    /**
     * Assigns each scalar field except isGeneric exactly as given, with no validation, so null
     * arguments stay null. Callers must keep the thirteen arguments in this order, because eight
     * neighbouring ones are all String and a swap still compiles.
     */
    public Response(Integer scheduleId, Integer questionId, Integer questionCategoryId, String questionCategoryName, String genericQuestionType, String userFeedback, String clientName, String hostName, String questionText, String questionType, String genericOrRating, Boolean hasFollowUp, Boolean isFollowUp) {
        this.scheduleId = scheduleId;
        this.questionId = questionId;
        this.questionCategoryId = questionCategoryId;
        this.questionCategoryName = questionCategoryName;
        this.genericQuestionType = genericQuestionType;
        this.userFeedback = userFeedback;
        this.clientName = clientName;
        this.hostName = hostName;
        this.questionText = questionText;
        this.questionType = questionType;
        this.genericOrRating = genericOrRating;
        this.hasFollowUp = hasFollowUp;
        this.isFollowUp = isFollowUp;
    }

    public Boolean getGeneric() {
        return isGeneric;
    }

    public Boolean getIsFollowUp() {
        return isFollowUp;
    }

    /**
     * Leaves every scalar field null; only the collection defaults are set.
     */
    public Response(){

    }

    public Integer getScheduleId() {
        return scheduleId;
    }

    public Integer getQuestionId() {
        return questionId;
    }


    public Integer getQuestionCategoryId() {
        return questionCategoryId;
    }


    public String getQuestionCategoryName() {
        return questionCategoryName;
    }


    public String getGenericQuestionType() {
        return genericQuestionType;
    }


    public String getUserFeedback() {
        return userFeedback;
    }


    public String getClientName() {
        return clientName;
    }


    public String getHostName() {
        return hostName;
    }


    public String getQuestionText() {
        return questionText;
    }


    public String getQuestionType() {
        return questionType;
    }


    /**
     * Returns the live list, so additions through the returned reference change this Response
     * directly. The same applies to the other collection getters.
     */
    public List<GenericAnswerMapping> getGenericAnswerMappings() {
        return genericAnswerMappings;
    }


    public List<Integer> getUserGenericReponses() {
        return userGenericReponses;
    }


    public List<NPulseData> getnPulseData() {
        return nPulseData;
    }


    public String getGenericOrRating() {
        return genericOrRating;
    }


    public Boolean getHasFollowUp() {
        return hasFollowUp;
    }


    public List<FollowUpQuestionsDatum> getFollowUpQuestionsData() {
        return followUpQuestionsData;
    }


    public ArrayList<String> getAggrementText() {
        return aggrementText;
    }


    public void setGenericAnswerMappings(List<GenericAnswerMapping> genericAnswerMappings) {
        this.genericAnswerMappings = genericAnswerMappings;
    }


    public void setUserGenericReponses(List<Integer> userGenericReponses) {
        this.userGenericReponses = userGenericReponses;
    }


    /**
     * Replaces the list reference, so passing null makes getnPulseData return null instead of the
     * empty default.
     */
    public void setnPulseData(List<NPulseData> nPulseData) {
        this.nPulseData = nPulseData;
    }


    public void setFollowUpQuestionsData(List<FollowUpQuestionsDatum> followUpQuestionsData) {
        this.followUpQuestionsData = followUpQuestionsData;
    }

    /**
     * The map is a HashMap, so iterating it does not follow insertion order.
     */
    public HashMap<String, String> getAnswerMappings() {
        return answerMappings;
    }

    public void setAnswerMappings(HashMap<String, String> answerMappings) {
        this.answerMappings = answerMappings;
    }

    public void setAggrementText(ArrayList<String> aggrementText) {
        this.aggrementText = aggrementText;
    }



    /**
     * Collects field values through chained setters, each returning this builder, and hands them
     * to the full constructor in build().
     */
    public static class Builder {

        private Integer scheduleId;
        private Integer questionId;
        private Integer questionCategoryId;
        private Boolean hasFollowUp;
        private Boolean isGeneric;
        private String questionCategoryName;
        private String genericQuestionType;
        private String userFeedback;
        private String clientName;
        private String hostName;
        private String questionText;
        private String valueRegional;
        private String answerMapping;
        private String questionType;
        private String genericOrRating;
        private Response response;
        private Boolean isFollowUp;

        /**
         * Every new builder starts with all fields null, so any value not set reaches the Response
         * as null.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public Builder setScheduleId(Integer scheduleId) {
            this.scheduleId = scheduleId;
            return this;
        }

        public Builder setQuestionId(Integer questionId) {
            this.questionId = questionId;
            return this;
        }

        public Builder setQuestionCategoryId(Integer questionCategoryId) {
            this.questionCategoryId = questionCategoryId;
            return this;
        }

        public Builder setHasFollowUp(Boolean hasFollowUp) {
            this.hasFollowUp = hasFollowUp;
            return this;
        }

        public Builder setQuestionCategoryName(String questionCategoryName) {
            this.questionCategoryName = questionCategoryName;
            return this;
        }

        public Builder setGenericQuestionType(String genericQuestionType) {
            this.genericQuestionType = genericQuestionType;
            return this;
        }

        public Builder setUserFeedback(String userFeedback) {
            this.userFeedback = userFeedback;
            return this;
        }

        public Builder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }


        public Builder setAnswerMapping(String answerMapping) {
            this.answerMapping = answerMapping;
            return this;
        }

        public Builder setQuestionText(String questionText) {
            this.questionText = questionText;
            return this;
        }

        public Builder setQuestionType(String questionType) {
            this.questionType = questionType;
            return this;
        }

        public Builder setValueRegional(String valueRegional) {
            this.valueRegional = valueRegional;
            return this;
        }

        public Builder setGenericOrRating(String genericOrRating) {
            this.genericOrRating = genericOrRating;
            return this;
        }

        public Builder setGeneric(Boolean generic) {
            isGeneric = generic;
            return this;
        }

        public Builder setIsFollowUp(Boolean followup) {
            isFollowUp = followup;
            return this;
        }

        /**
         * Copies ten fields from an existing Response, overwriting any of them set earlier on this
         * builder. genericOrRating, hasFollowUp, isFollowUp and isGeneric are not copied, so set
         * them separately. A null argument throws NullPointerException at the first getter call.
         * Example: setResponse(r).setHostName("x") yields r's values with hostName replaced, while
         * setHostName("x").setResponse(r) loses "x".
         */
        public Builder setResponse(Response response){
            this.scheduleId=response.getScheduleId();
            this.questionId=response.getQuestionId();
            this.questionCategoryId=response.getQuestionCategoryId();
            this.questionCategoryName=response.getQuestionCategoryName();
            this.genericQuestionType=response.getGenericQuestionType();
            this.userFeedback=response.getUserFeedback();
            this.clientName=response.getClientName();
            this.hostName=response.getHostName();
            this.questionText=response.getQuestionText();
            this.questionType=response.getQuestionType();
            return this;
        }

        /**
         * Each call creates a new Response from the current builder state, so one builder can
         * yield several instances. The result's collections come from the Response field defaults,
         * not from this builder: they start empty, with followUpQuestionsData null.
         */
        public Response build() {
            Response built = new Response(scheduleId, questionId, questionCategoryId, questionCategoryName, genericQuestionType, userFeedback, clientName, hostName, questionText, questionType, genericOrRating, hasFollowUp,isFollowUp);
            // isGeneric is not a constructor parameter, so it is set on the built instance.
            built.isGeneric = isGeneric;
            return built;
        }
    }


}
