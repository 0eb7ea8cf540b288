package com.gardator.kicauperkututmaster;

/**
 * Passes a finished track lookup to Audio127070.showTrackInfo.
 */
final class PlayerTrackLoadCallback implements TrackCallback {

    final Audio127070 player;
    final AudioItem item;

    PlayerTrackLoadCallback(Audio127070 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        Audio127070.showTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + html;
        switch (errorCode) {
            case -3:
            case -1: {
                player.lastHtml = html;
                break;
            }
        }
    }

}
