/*
 * The constructor shows a progress dialog that can't be cancelled and starts a background thread
 * running download. That thread writes the file, then posts back to the UI thread, which dismisses
 * the dialog and either opens the file or shows a toast. The caller gets nothing back, so the only
 * results it can see are the opened file or the failure message.
 */
package com.calmeto.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.Toast;

import com.calmeto.ClassGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file as soon as it is constructed, into
 * getExternalFilesDir(DOCUMENTS)/DIRECTORY_NAME/&lt;name&gt; (the place the callers check before
 * downloading), then opens it with ClassGlobal.openPDF.
 */
public class DownloadTask {

    private final Activity activity;
    private final String url;
    private final String fileName;
    private final ProgressDialog dialog;

    public DownloadTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        // Keeps its leading "/", as the callers and openPDF use it.
        this.fileName = url.substring(url.lastIndexOf('/'));
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading..");
        dialog.setCancelable(false);
        dialog.show();
        // Network I/O must stay off the main thread. All final fields are assigned above this
        // line, so the thread sees them set.
        new Thread(this::download).start();
    }

    private void download() {
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + ClassGlobal.DIRECTORY_NAME);
        File file = new File(dir, fileName);
        boolean ok = false;
        try {
            dir.mkdirs();
            // Only spaces are escaped, so "price list.pdf" is requested as "price%20list.pdf";
            // every other character is sent as given.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
            // Any status other than 200 leaves ok false and writes nothing.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                ok = true;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting on failure keeps a partial or empty file away from the path that callers check,
        // where it would later pass for a finished download.
        if (!ok) {
            file.delete();
        }
        final boolean done = ok;
        // The dialog and the toast must be touched on the UI thread, not on this worker thread.
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            if (done) {
                ClassGlobal.openPDF(fileName, activity);
            } else {
                Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
