/*
 * Read-only holder of a Boolean status and an int record_no, which is 0 unless set.
 */
package com.orange.heartbeats.restResponses;

public class UserStatusResponse {

    private Boolean status;
    private int record_no;

    public Boolean getStatus() {
        return status;
    }

    public int getRecord_no() {
        return record_no;
    }

}
