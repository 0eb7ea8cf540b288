package com.gardator.kicauperkututmaster;

/** State of a background job such as a playlist load or expansion. */
public enum JobState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
