package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;

/**
 * Reads an AudioCacheMap from the FILENAME file in the app's files dir and broadcasts LOADED with
 * FILENAME and AUDIO_CACHE, CANCELLED (the worker thread was interrupted) or ERROR (a file that
 * exists but cannot be read or is malformed) with FILENAME. A file not written yet loads as an
 * empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");
        File file = new File(getFilesDir(), filename);
        AudioCacheMap cache = null;
        String result = "LOADED";
        try {
            InputStream in = Channels.newInputStream(new FileInputStream(file).getChannel());
            try {
                cache = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (ClosedByInterruptException e) {
            result = "CANCELLED";
        } catch (IOException | IllegalArgumentException e) {
            if (file.exists()) result = "ERROR";
            else cache = new AudioCacheMap();
        }

        Intent broadcast = new Intent("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);
        if (cache != null) broadcast.putExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE", cache);
        sendBroadcast(broadcast);
    }
}
