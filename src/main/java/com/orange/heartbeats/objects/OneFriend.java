/*
 * Holds one friend record as plain mutable fields (an error-code list, a numeric id, an fb_uid
 * string and a name), read and written only through paired getters and setters with no validation
 * and Java's null or 0 defaults.
 */
package com.orange.heartbeats.objects;

import java.util.List;

public class OneFriend {
    private List<Object> errCodes;
    private int id;
    private String fb_uid;
    private String name;

    public List<Object> getErrCodes() {
        return errCodes;
    }

    public void setErrCodes(List<Object> errCodes) {
        this.errCodes = errCodes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFb_uid() {
        return fb_uid;
    }

    public void setFb_uid(String fb_uid) {
        this.fb_uid = fb_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
