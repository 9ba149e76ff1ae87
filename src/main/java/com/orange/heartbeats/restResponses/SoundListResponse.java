/*
 * Read-only holder of a list answer: a Boolean status, the SoundListItem rows in data, error codes
 * and a message. HeartboxTest builds one with Gson, where status false plus errCodes and a message
 * makes an error answer.
 */
package com.orange.heartbeats.restResponses;

import com.orange.heartbeats.objects.SoundListItem;

import java.util.ArrayList;

public class SoundListResponse {

    private Boolean status;
    private ArrayList<SoundListItem> data;
    private String[] errCodes;
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public ArrayList<SoundListItem> getData() {
        return data;
    }

    public String[] getErrCodes() {
        return errCodes;
    }

    public String getMessage() {
        return message;
    }

}
