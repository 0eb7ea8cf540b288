package com.gardator.kicauperkututmaster;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the UI thread and hands whether all were deleted to the handler.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteResultHandler handler;

    FileDeleteTask(DeleteResultHandler handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) deleted &= new File(path).delete();
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        handler.onResult(deleted);
    }
}
