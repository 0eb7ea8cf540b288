/*
 * Holds four lookup tables that turn the ordinal of a PlayOrder, ErrorType, PlaybackState or
 * RepeatMode constant into a small case number starting at 1, for switching on those enums by
 * number. Each table is sized by its enum's values().length, so every ordinal is in range. Each
 * assignment has its own try block catching NoSuchFieldError, so a constant that no longer exists
 * leaves its slot at 0 while the rest still fill in.
 */
package com.gardator.kicauperkututmaster;

final class EnumMappingOne {
    /**
     * For example, SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their ordinals are; any other
     * PlayOrder constant reads 0.
     */
    static final int $SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$gardator$kicauperkututmaster$ErrorType[];
    static final int $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[];
    static final int $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[];

    static {
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror1) { }
        // This final field is created inside the static block after the PlayOrder entries, so it
        // is assigned exactly once.
        $SwitchMap$com$gardator$kicauperkututmaster$ErrorType = new int[ErrorType.values().length];
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror4) { }
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; a lookup with any other
        // constant yields 0.
        $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError nosuchfielderror8) { }
        $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
