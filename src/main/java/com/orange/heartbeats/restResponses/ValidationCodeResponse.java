/*
 * Holds the JSON reply to Api.checkValidationCode, filled by matching field names. user_hash is
 * the value Api.logout posts under the same name, and userfile shares its name with the part
 * Api.updateUserPhoto sends. status stays null, not false, when its key is missing.
 */
package com.orange.heartbeats.restResponses;

public class ValidationCodeResponse {

    private Boolean status;
    private String user_hash;
    private String[] errCodes;
    private String message;
    private String userfile;

    public String getUserfile() {
        return userfile;
    }

    public void setUserfile(String userfile) {
        this.userfile = userfile;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public String[] getErrCodes() {
        return errCodes;
    }

    public void setErrCodes(String[] errCodes) {
        this.errCodes = errCodes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
