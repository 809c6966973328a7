package com.mireto.mobileplatform.extend.download;

/**
 * 应用的下载.
 *
 */
public final class ApkDownloadTask extends DownloadTask {
    private int index;
    private DownloadResultListener listener;
    private ApkDownloadTask(int index) {
        running = true;
        this.index = index;
    }
    public ApkDownloadTask(DownloadResultListener listener, int index) {
        this(index);
        this.listener = listener;
    }
    @Override
    protected Boolean download(String[] params) {
        return super.download(params);
    }
    @Override
    protected void onDownloadResult(Boolean result) {
        super.onDownloadResult(result);
        result.booleanValue();
        if (listener != null) {
            listener.onLoadResult(result, index);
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
