/*
 * Read-only holder of a response with a Boolean status, an array of error codes and a message.
 */
package com.orange.heartbeats.restResponses;

public class LoginUserResponse {

    private Boolean status;
    private String[] errCodes;
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public String[] getErrCodes() {
        return errCodes;
    }

    public String getMessage() {
        return message;
    }

}
