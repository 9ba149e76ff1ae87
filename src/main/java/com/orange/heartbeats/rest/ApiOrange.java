/*
 * Declares one asynchronous Retrofit GET, served through RestClientOrange, whose JSON reply
 * becomes an MSISDNResponse.
 */
package com.orange.heartbeats.rest;

import com.orange.heartbeats.restResponses.MSISDNResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApiOrange {

    @GET("/msisdnauth")
    void msisdnToken(Callback<MSISDNResponse> callback);

}
