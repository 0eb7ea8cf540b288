package com.gardator.kicauperkututmaster;

/** Kind of player the screen drives. */
public enum PlayerType {
    STREAM
}
