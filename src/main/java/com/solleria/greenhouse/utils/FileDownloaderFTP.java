/*
 * Swaps FileDownloader's HTTP fetch for an FTP transfer. The download task, the folder layout,
 * failure cleanup and the observer callback are all inherited. Only the way bytes reach localFile
 * differs.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;

import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.interfaces.Observer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads firmware images from the FTP server WebUrls.BASE_API_URL_FTP, as FileDownloader does
 * over HTTP. Port, user and password are the settings greenhouse.ftp.port / .user / .password
 * (System properties), by default 21 and an anonymous login.
 */
public class FileDownloaderFTP extends FileDownloader {

    public FileDownloaderFTP(Context context, Observer downloadObserver) {
        super(context, downloadObserver);
    }

    @Override
    protected boolean fetch(String fileName, File localFile) throws IOException {
        FTPClient ftpClient = new FTPClient();
        try {
            // The port property is parsed as a decimal int. A connection failure throws
            // IOException, which the inherited task logs before deleting the local file.
            ftpClient.connect(WebUrls.BASE_API_URL_FTP, Integer.parseInt(System.getProperty("greenhouse.ftp.port", "21")));
            // Both the server's reply after connect and the login must succeed. Otherwise the
            // method returns false, and the finally block still closes the link.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                    || !ftpClient.login(System.getProperty("greenhouse.ftp.user", "anonymous"),
                    System.getProperty("greenhouse.ftp.password", "anonymous@"))) {
                return false;
            }
            // In passive mode the client opens the data connection to the server, which usually
            // gets through NAT and firewalls on the phone's side.
            ftpClient.enterLocalPassiveMode();
            // Binary mode keeps firmware bytes unchanged; ASCII mode could rewrite line endings.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            OutputStream out = new FileOutputStream(localFile);
            // retrieveFile reports failure as false rather than by throwing, and that result is
            // passed on unchanged.
            boolean downloaded = ftpClient.retrieveFile(fileName, out);
            out.close();
            ftpClient.logout();
            return downloaded;
        } finally {
            // Runs on every exit path, including early returns and exceptions.
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        }
    }
}
