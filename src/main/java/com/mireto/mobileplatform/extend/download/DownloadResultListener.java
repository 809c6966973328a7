/*
 * Callback receiving a download's success flag and the caller-chosen request type.
 */
package com.mireto.mobileplatform.extend.download;

public interface DownloadResultListener {
    public void onLoadResult(Boolean result, int requestType);
}
