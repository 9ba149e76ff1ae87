/*
 * Read-only holder of a response with a Boolean status and a userfile string.
 */
package com.orange.heartbeats.restResponses;

public class ProfilePhotoResponse {

    private Boolean status;
    private String userfile;

    public Boolean getStatus() {
        return status;
    }

    public String getUserfile() {
        return userfile;
    }

}
