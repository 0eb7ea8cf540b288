package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's files dir, then broadcasts SAVED,
 * CANCELLED (the worker thread was interrupted) or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            // Channel streams are interruptible, so an interrupt ends the save as CANCELLED.
            OutputStream out = Channels.newOutputStream(new FileOutputStream(new File(getFilesDir(), filename)).getChannel());
            try {
                cache.writeTo(out);
            } finally {
                out.close();
            }
        } catch (ClosedByInterruptException e) {
            result = "CANCELLED";
        } catch (IOException e) {
            result = "ERROR";
        }

        Intent broadcast = new Intent("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
