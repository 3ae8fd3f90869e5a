package com.solleria.greenhouse.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.DownloadFile;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.ota.OTAStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads firmware images over HTTP from WebUrls.getFileDownloadUrl(name) into
 * OTAStrings.FIRMWARE_DOWNLOAD_PATH on a background task, then tells the observer
 * onUpdate(success, localFilePath). A partly fetched file is deleted.
 */
public class FileDownloader implements DownloadFile {
    private static final String TAG = "FileDownloader";

    private Context context;
    private Observer downloadObserver;

    public FileDownloader(Context context, Observer downloadObserver) {
        this.context = context;
        this.downloadObserver = downloadObserver;
    }

    @Override
    public void setDownloadObserver(Observer observer) {
        this.downloadObserver = observer;
    }

    /**
     * args[0] is the file name on the server; the file is saved under the same name in the
     * download folder. Callers add either that local path or a title and description: those are
     * only logged.
     */
    @Override
    public void downloadFile(String... args) {
        CustomLog.logD(TAG, "download " + Arrays.toString(args));
        // A new task per call, so several downloads can run at once. Each reports to whatever
        // observer is set when it finishes.
        new DownloadTask().execute(args[0]);
    }

    /** Copies the server's file into localFile; true when it was fetched whole. */
    protected boolean fetch(String fileName, File localFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebUrls.getFileDownloadUrl(fileName)).openConnection();
        try {
            // Any status but 200, a redirect included, counts as a failure; the task then deletes
            // the local file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(localFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            // Reached only after the input hit end of stream, so true means the whole body was
            // copied.
            return true;
        } finally {
            // Runs on every path, including the non-200 return and exceptions.
            connection.disconnect();
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private String localFilePath;

        @Override
        protected Boolean doInBackground(String... fileName) {
            // Plain concatenation, so FIRMWARE_DOWNLOAD_PATH must end with a separator.
            // FirmwareDownloadObserver builds its expected paths the same way and compares them
            // with this one.
            localFilePath = OTAStrings.FIRMWARE_DOWNLOAD_PATH + fileName[0];
            File localFile = new File(localFilePath);
            // The result is ignored. If the folder cannot be made, FileOutputStream throws, and
            // that is caught below as an IOException.
            localFile.getParentFile().mkdirs();
            boolean downloaded = false;
            try {
                downloaded = fetch(fileName[0], localFile);
            } catch (IOException e) {
                CustomLog.logE(TAG, "download of " + fileName[0] + " failed", e);
            }
            if (!downloaded) {
                // Removes a partial or empty file, so that a failed download never leaves a file
                // at the path.
                localFile.delete();
            }
            return downloaded;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // Runs on the main thread. The path is passed on failure too, so the observer can log
            // which file failed.
            downloadObserver.onUpdate(downloaded, localFilePath);
        }
    }
}
