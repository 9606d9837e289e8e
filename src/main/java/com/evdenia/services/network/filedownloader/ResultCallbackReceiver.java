/*
 * Carries a typed result or an error message from a service back to a callback. Results arrive
 * through onReceiveResult on the Handler given to the constructor.
 */
package com.evdenia.services.network.filedownloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the service's result to a callback on the receiver's handler: 1100 success, 666 error.
 */
public class ResultCallbackReceiver<T> extends ResultReceiver {
    private StringCallback<T> callback;

    public interface StringCallback<T> {
        void onSuccess(T result);

        void onError(String error);
    }

    public ResultCallbackReceiver(Handler handler) {
        super(handler);
    }

    public void setCallback(StringCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Other result codes are ignored. The callback must be set before a 1100 or 666 code
        // arrives, or this throws NullPointerException.
        if (resultCode == 1100) {
            // This cast is unchecked because of erasure, so a wrong type only fails later where
            // the callback uses the result.
            callback.onSuccess((T) resultData.getSerializable("result"));
        } else if (resultCode == 666) {
            callback.onError(resultData.getString("exception"));
        }
    }
}
