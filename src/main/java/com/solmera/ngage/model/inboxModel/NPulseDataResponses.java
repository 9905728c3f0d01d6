/*
 * Wraps the JSON responses array as a list of NPulseData records.
 */
package com.solmera.ngage.model.inboxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NPulseDataResponses {

   @SerializedName("responses")
   @Expose
   private List<NPulseData> responses;

    public List<NPulseData> getResponses() {
        return responses;
    }

    public void setResponses(List<NPulseData> responses) {
        this.responses = responses;
    }

    /**
     * NPulseData has no toString override, so each element prints as its class name and hash code.
     * A null list prints as responses=null.
     */
    @Override
    public String toString() {
        return "NPulseDataResponses{" +
            "responses=" + responses +
            '}';
    }
}
