/*
 * Builds four ordinal-to-case tables for PlayOrder, ErrorType, PlaybackState and RepeatMode, each
 * sized by values().length and filled with case numbers from 1 upward. A NoSuchFieldError on a
 * single constant is swallowed so the remaining entries still load, and any slot left unfilled
 * stays 0.
 */
package com.gardator.kicauperkututmaster;

final class EnumMappingTwo {
	static final int $SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[] = new int[PlayOrder.values().length];
	static final int $SwitchMap$com$gardator$kicauperkututmaster$ErrorType[];
	static final int $SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[];
	static final int $SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[];

	static {
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e0) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e1) {}
		// ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; other ErrorType
		// constants read 0.
		$SwitchMap$com$gardator$kicauperkututmaster$ErrorType = new int[ErrorType.values().length];
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e2) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e3) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e4) {}
		$SwitchMap$com$gardator$kicauperkututmaster$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e5) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e6) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e7) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e8) {}
		// OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. This table is built last in the
		// static block, after the other three.
		$SwitchMap$com$gardator$kicauperkututmaster$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e9) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e10) {}
		try {
			$SwitchMap$com$gardator$kicauperkututmaster$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e11) {}
	}
}
