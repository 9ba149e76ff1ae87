package com.orange.heartbeats;

/**
 * The two kinds of list that HeartboxFragment switches between.
 */
public enum ShareMode
{
    SENT,
    RECEIVED,
}
