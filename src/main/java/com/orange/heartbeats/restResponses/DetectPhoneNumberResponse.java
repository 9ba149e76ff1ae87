/*
 * Read-only holder of a response with a Boolean status, which may be null, an msisdn string and a
 * message.
 */
package com.orange.heartbeats.restResponses;

public class DetectPhoneNumberResponse {

    private Boolean status;
    private String msisdn;
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getMessage() {
        return message;
    }

}
