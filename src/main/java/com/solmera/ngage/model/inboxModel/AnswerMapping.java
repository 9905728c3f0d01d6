package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a scale question's five answer texts, in slider order from Happy to Frustrated.
 * The keys are capitalised, as in the push payload's answerMapping object.
 */
public class AnswerMapping {

    @SerializedName("Happy")
    @Expose
    private String happy;
    @SerializedName("Fine")
    @Expose
    private String fine;
    @SerializedName("Neutral")
    @Expose
    private String neutral;
    @SerializedName("Sad")
    @Expose
    private String sad;
    @SerializedName("Frustrated")
    @Expose
    private String frustrated;

    public String getHappy() {
        return happy;
    }

    public String getFine() {
        return fine;
    }

    public String getNeutral() {
        return neutral;
    }

    public String getSad() {
        return sad;
    }

    public String getFrustrated() {
        return frustrated;
    }
}
