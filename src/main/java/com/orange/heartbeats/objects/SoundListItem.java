package com.orange.heartbeats.objects;

/**
 * One beat of the user's list, as the server sends it; type is "sent" or "received".
 */
public class SoundListItem {
    /**
     * Field names match the server's JSON keys, record_at included, since Gson fills fields by
     * name; a renamed field stays null or 0.
     */
    private String record_at;
    private int bpm;
    private String name;
    private String image;
    private String type;

    public String getRecord_at() {
        return record_at;
    }

    public int getBpm() {
        return bpm;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
