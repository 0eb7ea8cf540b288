/*
 * Gives each listed enum constant a fixed case number starting at 1, so switches can branch on
 * that number however the enum orders its constants. Constants not listed keep 0, which a switch
 * would send to its default branch. Each assignment catches NoSuchFieldError, thrown when a named
 * constant is absent from the enum class at run time. In that case the entry stays 0 and the
 * remaining entries are still filled.
 */
package com.gardator.kicauperkututmaster;

// Ordinal-to-case tables used by switches over the player enums

final class EnumSwitchMaps {

    /**
     * Each table's length equals its enum's values().length, so every ordinal is a valid index.
     */
    static final int[] ShuffleModeMap = new int[ShuffleMode.values().length];
    static final int[] ErrorTypeMap;
    static final int[] PlaybackStateMap;
    static final int[] RepeatModeMap;

    static {
        try {
            ShuffleModeMap[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            ShuffleModeMap[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        // Example: ERROR_LOADING always maps to 2, wherever it is declared in ErrorType.
        ErrorTypeMap = new int[ErrorType.values().length];
        try {
            ErrorTypeMap[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            ErrorTypeMap[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            ErrorTypeMap[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
        PlaybackStateMap = new int[PlaybackState.values().length];
        try {
            PlaybackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            PlaybackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            PlaybackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            PlaybackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError _ex) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
        RepeatModeMap = new int[RepeatMode.values().length];
        try {
            RepeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            RepeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            RepeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
    }
}
