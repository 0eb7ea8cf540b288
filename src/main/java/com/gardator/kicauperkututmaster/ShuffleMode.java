package com.gardator.kicauperkututmaster;

/** Shuffle setting; the same values as PlayOrder. */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
