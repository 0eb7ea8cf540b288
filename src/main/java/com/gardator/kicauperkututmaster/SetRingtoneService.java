package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it to the shared
 * folder of that kind, registers it with the media store and sets it as the default. Broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.gardator.kicauperkututmaster.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.gardator.kicauperkututmaster.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.gardator.kicauperkututmaster.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.gardator.kicauperkututmaster.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.gardator.kicauperkututmaster.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem audioItem = (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ERROR;
        try {
            Uri uri;
            InputStream in = open(audioItem, intent.getStringExtra(AUDIO_FOLDER));
            try {
                uri = store(in, new File(Uri.parse(audioItem.getUri()).getPath()).getName(), audioItem.getTitle(), type);
            } finally {
                in.close();
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = RINGTONE_SET;
        } catch (IOException | RuntimeException e) {
            // Any failure, including a missing item or a denied settings write, is reported as ERROR.
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /** An asset is read from folder + "/" + uri; a url is downloaded. */
    private InputStream open(AudioItem audioItem, String folder) throws IOException {
        String uri = audioItem.getUri();
        if (audioItem.isAsset()) {
            return getAssets().open((folder != null) && (folder.length() > 0) ? folder + "/" + uri : uri);
        }
        return new URL(uri).openStream();
    }

    /**
     * Writes the sound into the shared folder of its type and adds it to the media store. From
     * Android 10 the store names the file and the bytes go through it; before, the file is
     * registered by its path and written directly.
     */
    private Uri store(InputStream in, String name, String title, int type) throws IOException {
        String folder = typeDirectory(type);
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, (title != null) && (title.length() > 0) ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/*");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri;
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        if (uri == null) {
            throw new IOException("Media store refused " + name);
        }
        OutputStream out = (file != null) ? new FileOutputStream(file) : getContentResolver().openOutputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
        return uri;
    }

    private static String typeDirectory(int type) {
        switch (type) {
        case RingtoneManager.TYPE_NOTIFICATION:
            return Environment.DIRECTORY_NOTIFICATIONS;
        case RingtoneManager.TYPE_ALARM:
            return Environment.DIRECTORY_ALARMS;
        default:
            return Environment.DIRECTORY_RINGTONES;
        }
    }
}
