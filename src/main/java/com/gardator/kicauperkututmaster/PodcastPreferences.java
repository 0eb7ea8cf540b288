package com.gardator.kicauperkututmaster;

import android.content.Context;

/**
 * Player settings kept in the activity's preferences.
 */
final class PodcastPreferences {
    static final String PLAYER_TYPE = "playerType";

    /** The stored player type, STREAM when none is stored. */
    static PlayerType getPlayerType(Audio127069 activity) {
        String name = activity.getPreferences(Context.MODE_PRIVATE).getString(PLAYER_TYPE, PlayerType.STREAM.name());
        return PlayerType.valueOf(name);
    }
}
