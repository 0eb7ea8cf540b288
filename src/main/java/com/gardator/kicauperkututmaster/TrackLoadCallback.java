/*
 * Passes a loaded track result to the activity for display; on error it keeps the returned HTML
 * only for codes -1 and -3.
 */
package com.gardator.kicauperkututmaster;

final class TrackLoadCallback implements TrackCallback {
    final Audio127069 activity;
    final AudioItem item;

    TrackLoadCallback(Audio127069 audio127069, AudioItem audioitem) {
        activity = audio127069;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult trackresult) {
        activity.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Any other error code is ignored, and lastHtml keeps its previous value.
        switch (errorCode) {
        case -1:
        case -3:
            activity.lastHtml = html;
            return;
        }
    }
}
