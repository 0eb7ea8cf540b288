package com.gardator.kicauperkututmaster;

/**
 * Receives the track lookup for one item and hands successful results to the activity.
 */
final class TrackLoadCallback implements TrackCallback {
    final Audio127069 activity;
    final AudioItem item;

    TrackLoadCallback(Audio127069 audio127068, AudioItem audioitem) {
        activity = audio127068;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult trackresult) {
        activity.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -1 and -3 store the error text in lastHtml; any other code is ignored.
        switch (i) {
        case -1:
        case -3:
            activity.lastHtml = s;
            return;
        }
    }
}
