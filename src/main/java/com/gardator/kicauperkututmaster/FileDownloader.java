package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, through a temp file (TO_PATH + ".tmp") that
 * is renamed once complete. Broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {
    static final String CANCEL = "com.gardator.kicauperkututmaster.FileDownloader.action.CANCEL";
    static final String EXTRA = "com.gardator.kicauperkututmaster.extra.";

    /** The uri being downloaded, and whether CANCEL named it. */
    private volatile String downloading;
    private volatile boolean cancelled;
    /** Queued uris that CANCEL named before their download began. */
    private final Set<String> cancelledQueued = new HashSet<String>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is acted on here, on the main thread, rather than queued behind the running download;
     * a uri still queued is remembered and cancelled when its turn comes. It is still passed on,
     * so the queue's start ids, which stop the service, stay in step.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (CANCEL.equals(intent.getAction()) && fromUri != null) {
            synchronized (cancelledQueued) {
                if (fromUri.equals(downloading)) cancelled = true;
                else cancelledQueued.add(fromUri);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Intent broadcast(String what, String fromUri) {
        Intent intent = new Intent("com.gardator.kicauperkututmaster.FileDownloader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent.putExtra(EXTRA + "FROM_URI", fromUri);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (CANCEL.equals(intent.getAction())) return; // already handled in onStartCommand

        final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        final String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        final File temp = new File(toPath + ".tmp");
        synchronized (cancelledQueued) {
            downloading = fromUri;
            cancelled = cancelledQueued.remove(fromUri);
        }
        sendBroadcast(broadcast("DOWNLOADING", fromUri).putExtra(EXTRA + "TO_PATH", toPath));

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);

            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US)))
                throw new IOException("Unacceptable content type: " + type);

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }

            if (cancelled) {
                temp.delete();
                sendBroadcast(broadcast("CANCELLED", fromUri));
            } else if (temp.renameTo(new File(toPath))) {
                sendBroadcast(broadcast("DOWNLOADED", fromUri).putExtra(EXTRA + "TO_PATH", toPath)
                        .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
            } else {
                throw new IOException("Cannot rename " + temp + " to " + toPath);
            }
        } catch (IOException e) {
            temp.delete();
            sendBroadcast(broadcast("ERROR", fromUri).putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString()));
        } finally {
            if (connection != null) connection.disconnect();
            downloading = null;
        }
    }
}
