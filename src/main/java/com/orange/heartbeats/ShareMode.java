package com.orange.heartbeats;

/**
 * The direction of the camera frames' brightness: SENT while it rises, RECEIVED while it falls.
 */
public enum ShareMode
{
    SENT,
    RECEIVED,
}
