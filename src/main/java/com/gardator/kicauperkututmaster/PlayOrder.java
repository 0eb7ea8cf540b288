package com.gardator.kicauperkututmaster;

/** Order in which a playlist plays its tracks. */
public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
