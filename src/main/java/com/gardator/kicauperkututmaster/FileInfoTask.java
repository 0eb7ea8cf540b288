package com.gardator.kicauperkututmaster;

import android.content.res.AssetFileDescriptor;
import java.io.IOException;

/**
 * Reads the tags of an asset off the UI thread, closes its descriptor and hands the tags to the
 * callback (null when the asset could not be read).
 */
final class FileInfoTask extends BackgroundTask<AssetFileDescriptor, TrackInfo> {

    private final InfoCallback callback;

    FileInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... fds) {
        try {
            return TrackInfo.read(fds[0], null);
        } finally {
            try {
                fds[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onInfo(info);
    }

}
