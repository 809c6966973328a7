package com.mireto.mobileplatform.extend.download;

public interface DownloadResultListener {
    public void onResult(Boolean result, int index);
}
