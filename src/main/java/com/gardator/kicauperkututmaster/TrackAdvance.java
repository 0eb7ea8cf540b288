package com.gardator.kicauperkututmaster;

/** Why a playlist moves on: a user step (MANUAL) or the end of a track (AUTOMATIC). */
public enum TrackAdvance {
    MANUAL, AUTOMATIC
}
