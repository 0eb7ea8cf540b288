package com.gardator.kicauperkututmaster;

/**
 * Reads the tags of a remote audio file off the UI thread and hands them to the callback (null
 * when the file could not be read).
 */
final class UrlInfoTask extends BackgroundTask<String, TrackInfo> {

    private final InfoCallback callback;

    UrlInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        return TrackInfo.read(null, urls[0]);
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onInfo(info);
    }

}
