package com.solmera.ngage.controllers.networks;

import com.solmera.ngage.model.inboxModel.InboxData;
import com.solmera.ngage.model.inboxModel.NPulseDataResponses;
import com.solmera.ngage.model.scheduleModel.ScheduleData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit declarations for the service's POST endpoints. Each one sends clientName and hostName
 * as query parameters, with hostName taken from the argument named mobile. Calls do nothing until
 * they are executed or enqueued.
 */
public interface ApiInterface {

    /**
     * Get schedule
     */
    @POST("/schedulesForMobile")
    Call<ScheduleData> getScheduleForMobile(@Query("clientName") String clientName, @Query("hostName") String mobile, @Query("languageId") String languageId, @Query("clientDate") String clientDate);

    /**
     * A leading "/" makes Retrofit resolve the path against the host root, dropping any path that
     * the base URL carries.
     */
    @POST("/schedulesForInbox")
    Call<InboxData> getInboxData(@Query("clientName") String clientName, @Query("hostName") String mobile,
                                 @Query("todayDate") String todayDate, @Query("languageId") String languageId);

    /**
     * The only endpoint with a request body; the converter registered on the Retrofit instance
     * serializes the responses object to JSON.
     */
    @POST("/saveResponses")
    Call<Void> saveGenericReponse(@Query("clientName") String clientName, @Query("hostName") String mobile,
                                  @Body NPulseDataResponses npulseModelRequestResponses);


    /**
     * The device OS and the token travel as query parameters, not in a body.
     */
    @POST("/saveDeviceToken")
    Call<Void> saveToken(@Query("clientName") String clientName, @Query("hostName") String mobile, @Query("deviceOS") String deviceOs, @Query("deviceToken") String deviceToken);

    /**
     * Sent support response from current client
     */
    @POST("/supportRequest")
    Call<Void> sendResponse(@Query("clientName") String clientName, @Query("hostName") String mobile, @Query("message") String message, @Query("customerName") String customerName);

}
