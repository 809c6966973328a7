/*
 * Callback receiving a download's success flag and the app id concerned.
 */
package com.mireto.mobileplatform.extend.download;

public interface DownloadCompleteListener {
    public void onComplete(Boolean result, int appId);
}
