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
 * FILENAME and AUDIO_CACHE, CANCELLED (the worker thread was interrupted) or ERROR (also for a
 * missing or malformed file) with FILENAME.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");
        AudioCacheMap cache = null;
        String result = "LOADED";
        try {
            InputStream in = Channels.newInputStream(new FileInputStream(new File(getFilesDir(), filename)).getChannel());
            try {
                cache = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (ClosedByInterruptException e) {
            result = "CANCELLED";
        } catch (IOException | IllegalArgumentException e) {
            result = "ERROR";
        }

        Intent broadcast = new Intent("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);
        if (cache != null) broadcast.putExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE", cache);
        sendBroadcast(broadcast);
    }
}
