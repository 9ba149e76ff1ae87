/*
 * Holds only a message; HeartboxTest converts error bodies into this type.
 */
package com.orange.heartbeats.restResponses;

public class StatusResponse {

    private String message;

    public String getMessage() {
        return message;
    }

}
