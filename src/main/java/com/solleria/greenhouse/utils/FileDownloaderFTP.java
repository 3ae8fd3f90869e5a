package com.solleria.greenhouse.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.DownloadFile;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.ota.OTAStrings;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads firmware images from the FTP server WebUrls.BASE_API_URL_FTP into
 * OTAStrings.FIRMWARE_DOWNLOAD_PATH, then tells the observer onUpdate(success, localFilePath).
 * Port, user and password are the settings greenhouse.ftp.port / .user / .password (System
 * properties), by default 21 and an anonymous login.
 */
public class FileDownloaderFTP implements DownloadFile {
    private static final String TAG = "FileDownloaderFTP";

    private Context context;
    private Observer downloadObserver;

    public FileDownloaderFTP(Context context, Observer downloadObserver) {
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
        CustomLog.logD(TAG, "download " + String.join(", ", args));
        new FtpDownloadTask().execute(args[0]);
    }

    private class FtpDownloadTask extends AsyncTask<String, Void, Boolean> {
        private String localFilePath;

        @Override
        protected Boolean doInBackground(String... fileName) {
            localFilePath = OTAStrings.FIRMWARE_DOWNLOAD_PATH + fileName[0];
            File localFile = new File(localFilePath);
            localFile.getParentFile().mkdirs();
            FTPClient ftpClient = new FTPClient();
            boolean downloaded = false;
            try {
                ftpClient.connect(WebUrls.BASE_API_URL_FTP, Integer.parseInt(System.getProperty("greenhouse.ftp.port", "21")));
                if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                        && ftpClient.login(System.getProperty("greenhouse.ftp.user", "anonymous"),
                        System.getProperty("greenhouse.ftp.password", "anonymous@"))) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    OutputStream out = new FileOutputStream(localFile);
                    downloaded = ftpClient.retrieveFile(fileName[0], out);
                    out.close();
                    ftpClient.logout();
                }
            } catch (IOException e) {
                CustomLog.logE(TAG, "ftp download of " + fileName[0] + " failed", e);
            } finally {
                try {
                    if (ftpClient.isConnected()) {
                        ftpClient.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!downloaded) {
                localFile.delete();
            }
            return downloaded;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            downloadObserver.onUpdate(downloaded, localFilePath);
        }
    }
}
