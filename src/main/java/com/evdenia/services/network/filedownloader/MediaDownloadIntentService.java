/*
 * Downloads a media file in a background service and reports the result to a ResultReceiver.
 * download packs the receiver, the source URL and the destination path into an intent and starts
 * the service. onHandleIntent reads them back. resolveAndDownload asks the network module to
 * resolve the URL, then FileDownloader fetches the resolved URL to the destination. Results go out
 * as code 1100 with the path under "result", or as code 666 with a message under "exception".
 */
package com.evdenia.services.network.filedownloader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.google.android.tz.FileDownloader;
import com.google.android.tz.Kernel;
import com.google.android.tz.ResolvedLink;
import com.evdenia.utils.ErrorCodes;

import java.io.File;

public class MediaDownloadIntentService extends IntentService {

    /**
     * Overwritten by each intent. resolveAndDownload takes destinationPath when resolution starts,
     * so a later intent does not move this one's file.
     */
    String sourceUrl;
    String destinationPath;

    public MediaDownloadIntentService() {
        super("Download Service");
    }

    private void resolveAndDownload(ResultReceiver receiver) {
        // There are two stages. First the source URL is resolved, then link.getUrl() is downloaded
        // to destinationPath.
        String destination = destinationPath;
        Kernel.instance().network().resolve(this, sourceUrl, destination, (success, link, message, errorcode) -> {
            onLinkResolved(receiver, destination, success, link, message, errorcode);
        });
    }

    /**
     * A successful download still goes through sendSuccess, which also checks that the file
     * exists.
     */
    private void onDownloadFinished(ResultReceiver receiver, boolean success, String url, String filePath, ErrorCodes errorcode) {
        if(success){
            sendSuccess(receiver, filePath);
        }else{
            sendError(receiver,errorcode);
        }
    }

    /**
     * An exception while starting the download, for example from a null link, is reported using
     * the resolution's error code.
     */
    private void onLinkResolved(ResultReceiver receiver, String destination, boolean success, ResolvedLink link, String message, ErrorCodes errorcode) {
        try {
            if (success) {
                new FileDownloader(link.getUrl(), destination, (downloaded, url, filePath, errorCodes) -> {
                    onDownloadFinished(receiver, downloaded, url, filePath, errorCodes);
                }).execute();
            } else {
                sendError(receiver, errorcode);
            }
        }catch (Exception e){
            sendError(receiver,errorcode);
        }
    }

    private void sendSuccess(ResultReceiver receiver, String path){
        Bundle args = new Bundle();
        int code;
        // A null path or a missing file sends code 666 even though the downloader reported
        // success.
        if (path != null && new File(path).exists()) {
            code = 1100;
            args.putSerializable("result", path);
        }else{
            code = 666;
            args.putSerializable("exception", "Error in file download.");
        }
        receiver.send(code, args);
    }

    private void sendError(ResultReceiver receiver, ErrorCodes errorcode){
        // Offline errors show a long toast and every other error shows a short one. Both then send
        // code 666.
        if(errorcode == ErrorCodes.INTERNET_OFFLINE) {
            Toast.makeText(getApplicationContext(), "Please check your internet connectivity and try again.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getApplicationContext(), "Something went wrong, Please check your network connection and try again", Toast.LENGTH_SHORT).show();
        }

        Bundle args = new Bundle();
        args.putSerializable("exception", "Error in file download.");
        receiver.send(666, args);
    }

    public static void download(Context context, String sourceUrl, String destinationFile, ResultCallbackReceiver.StringCallback<String> callback) {
        // The receiver is given a Handler on the caller's main looper and is passed to the service
        // inside the intent.
        ResultCallbackReceiver receiver = new ResultCallbackReceiver<>(new Handler(context.getMainLooper()));
        receiver.setCallback(callback);
        Intent intent = new Intent(context,MediaDownloadIntentService.class);
        intent.putExtra("RESULT_RECEIVER", receiver);
        intent.putExtra("SOURCE_FILE_WEB_URL", sourceUrl);
        intent.putExtra("DESTINATION_FILE_PATH", destinationFile);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a receiver is dropped, since there is nowhere to send its result.
        if(intent != null) {
            ResultReceiver receiver = intent.getParcelableExtra("RESULT_RECEIVER");
            if(receiver != null) {
                sourceUrl = intent.getStringExtra("SOURCE_FILE_WEB_URL");
                destinationPath = intent.getStringExtra("DESTINATION_FILE_PATH");
                resolveAndDownload(receiver);
            }
        }
    }
}
