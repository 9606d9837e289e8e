/*
 * Makes a single HTTP request, copies a 2xx body into filePath, and reports the outcome once
 * through the callback with the URL and path it was given. Failures carry REQUEST_FAILED, and
 * success carries no error code.
 */
package com.google.android.tz;

import com.evdenia.utils.ErrorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the caller's thread.
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onFinished(boolean success, String url, String filePath, ErrorCodes errorCode);
    }

    private final String url;
    private final String filePath;
    private final DownloadCallback callback;

    public FileDownloader(String url, String filePath, DownloadCallback callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    public void execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Only 2xx counts, so a 304 or a 404 both end here without creating the file.
                if (code < 200 || code >= 300) {
                    callback.onFinished(false, url, filePath, ErrorCodes.REQUEST_FAILED);
                    return;
                }
                File file = new File(filePath);
                // A bare file name has no parent, hence the null check. mkdirs' result is ignored,
                // and a directory that can't be made shows up as an IOException from
                // FileOutputStream.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            } finally {
                // Runs after both streams close, including on the early failure return.
                connection.disconnect();
            }
        } catch (IOException e) {
            callback.onFinished(false, url, filePath, ErrorCodes.REQUEST_FAILED);
            return;
        }
        // Success is reported outside the try, so an exception from this callback is not turned
        // into a second, failing report.
        callback.onFinished(true, url, filePath, null);
    }
}
