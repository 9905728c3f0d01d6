package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one answer choice of a generic question. androidId is client-side only: it holds
 * the id of the view built for the choice, so it is transient and never read from or written to
 * JSON.
 */
public class GenericAnswerMapping {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("value")
    @Expose
    private String value;
    private transient int androidId;

    public GenericAnswerMapping() {
    }

    public Integer getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getAndroidId() {
        return androidId;
    }

    public void setAndroidId(int androidId) {
        this.androidId = androidId;
    }
}
