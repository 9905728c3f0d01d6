package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the type nested under a survey question's "questionType" key. The name, e.g.
 * "Emotions", "Yes-No" or "Agreement-Scale", selects how the question is shown.
 */
public class QuestionType {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
