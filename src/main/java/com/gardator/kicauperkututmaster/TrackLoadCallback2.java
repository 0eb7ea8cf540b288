/*
 * Hands a track lookup's result for one item to the player's showTrackInfo and records the HTML of
 * certain errors.
 */
package com.gardator.kicauperkututmaster;

final class TrackLoadCallback2 implements TrackCallback {

    final Audio127069 player;
    final AudioItem item;

    TrackLoadCallback2(Audio127069 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        player.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only codes -1 and -3 store the HTML as lastHtml. Other codes leave the previous value in
        // place.
        switch (errorCode) {
            case -3:
            case -1: {
                player.lastHtml = html;
                break;
            }
        }
    }

}
