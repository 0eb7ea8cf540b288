/*
 * Of the lookup errors, only codes -1 and -3 are kept.
 */
package com.gardator.kicauperkututmaster;

/**
 * Passes a finished track lookup to Audio127069.showTrackInfo.
 */
final class PlayerTrackLoadCallback implements TrackCallback {

    final Audio127069 player;
    final AudioItem item;

    PlayerTrackLoadCallback(Audio127069 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        player.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // For -1 and -3 the response HTML is stored as lastHtml. Every other code is ignored, and
        // lastHtml keeps its previous value.
        switch (errorCode) {
            case -3:
            case -1: {
                player.lastHtml = html;
                break;
            }
        }
    }

}
