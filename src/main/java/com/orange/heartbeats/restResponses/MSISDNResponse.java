/*
 * Holds the token from ApiOrange's msisdnToken call, filled from the msisdnToken JSON key.
 */
package com.orange.heartbeats.restResponses;

public class MSISDNResponse {

    private String msisdnToken;

    public String getMsisdnToken() {
        return msisdnToken;
    }

    public void setMsisdnToken(String msisdnToken) {
        this.msisdnToken = msisdnToken;
    }

}
