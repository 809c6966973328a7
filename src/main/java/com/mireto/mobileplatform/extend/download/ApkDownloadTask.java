/*
 * Runs DownloadTask's resumable download. Once the base class has renamed a complete part file, it
 * reports the result with the caller's requestType, so one DownloadResultListener can tell several
 * requests apart.
 */
package com.mireto.mobileplatform.extend.download;

/**
 * 应用的下载.
 *
 */
public final class ApkDownloadTask extends DownloadTask {
    private int requestType;
    private DownloadResultListener listener;
    /**
     * Sets running, which the base download needs to be true to succeed.
     */
    private ApkDownloadTask(int requestType) {
        running = true;
        this.requestType = requestType;
    }
    public ApkDownloadTask(DownloadResultListener listener, int requestType) {
        this(requestType);
        this.listener = listener;
    }
    @Override
    protected Boolean download(String[] params) {
        return super.download(params);
    }
    @Override
    protected void onDownloadResult(Boolean result) {
        super.onDownloadResult(result);
        // A null listener is allowed; the result then only decides whether the file is renamed.
        if (listener != null) {
            listener.onLoadResult(result, requestType);
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return download((String[]) params);
    }
    @Override
    protected void onPostExecute(Object object) {
        onDownloadResult((Boolean) object);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
