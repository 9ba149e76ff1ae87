/*
 * Retrofit callback that ignores success; on a failure that has an HTTP response, it parses the
 * body as StatusResponse and discards both the result and any parse error.
 */
package com.orange.heartbeats;

import com.orange.heartbeats.restResponses.StatusResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PersonalDetailsCallback implements Callback {
    public final void success(Object result, Response response)
    {
    }

    public final void failure(RetrofitError error)
    {
        if (error.getResponse() != null) {
            try
            {
                error.getBodyAs(StatusResponse.class);
            }
            catch (Exception ex)
            {
            }
        }
    }

    PersonalDetailsCallback(HomePageActivity activity) {}
}
