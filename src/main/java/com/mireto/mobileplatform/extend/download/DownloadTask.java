/*
 * Downloads a URL into a local file with resume support; the network work runs on an AsyncTask
 * background thread. Bytes go first into a sibling file named '<target>.part', and that file's
 * existing length is the offset requested from the server. The part file is renamed to the target
 * only after a complete transfer. Subclasses get progress percentages through publishProgress and
 * can cancel by clearing running. downloadedSize and totalSize stay set for subclasses to read
 * during progress updates.
 */
package com.mireto.mobileplatform.extend.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class DownloadTask extends AsyncTask {
    protected long downloadedSize;
    protected long totalSize;
    protected File partFile;
    protected File targetFile;
    /**
     * Subclasses must set this true before execution; the read loop aborts as soon as it is false,
     * and download then returns false.
     */
    protected boolean running;
    /**
     * Expects params[0] as the URL and params[1] as the target path. It returns true only when the
     * byte count reached totalSize and running is still true; every caught exception is printed
     * and gives false.
     */
    protected Boolean download(String[] params) {
        boolean downloadSuccessful = false;
        String downloadUrl = params[0];
        String targetFileName = params[1];
        targetFile = new File(targetFileName);
        partFile = new File(targetFile.getParentFile(), targetFile.getName() + ".part");
        File parentDir = partFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Resume point: a 1000-byte part file makes the request below ask for 'bytes=1000-'.
        if (partFile.exists()) {
            downloadedSize = partFile.length();
        } else {
            downloadedSize = 0;
            try {
                partFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
            conn.setConnectTimeout(5000);
            // The reported length covers only the remaining bytes, so the saved size is added
            // back: 9000 remaining plus 1000 saved gives 10000.
            totalSize = conn.getContentLength() + downloadedSize;
            if (totalSize < 0)
                throw new Exception(totalSize + downloadedSize + "network error: totalsize < 0");
            conn.connect();
            // Without range support a server sends the whole file, which then goes from the start.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedSize = 0;
                totalSize = conn.getContentLength();
            }
            is = conn.getInputStream();
            raf = new RandomAccessFile(partFile, "rw");
            // New bytes land right after the saved ones, or at the start when the offset was reset
            // to 0.
            raf.seek(downloadedSize);
            byte[] b = new byte[65536];
            int ch = -1;
            int byteread = 0;
            while ((ch = is.read(b, 0, b.length)) > 0) {
                raf.write(b, 0, ch);
                byteread = byteread + ch;
                // Progress is counted and published per 64 KiB batch. Reads of 40000 and 30000
                // bytes reach 70000, at least 65536, so downloadedSize grows by 70000 and one
                // update goes out.
                if (byteread >= b.length) {
                    downloadedSize += byteread;
                    byteread = 0;
                    Integer progress = (int) (downloadedSize * 100.0 / totalSize);
                    publishProgress(new Integer[]{progress});
                }
                if (!running) {
                    throw new Exception("user stop download apk !!!");
                }
            }
            // Adds the last partial batch and publishes once more; 10000 of 10000 bytes gives 100.
            downloadedSize += byteread;
            publishProgress(new Integer[]{(int) (downloadedSize * 100.0 / totalSize)});
            // A stream that ends before totalSize leaves the counts unequal, and the part file
            // stays for a later resume.
            downloadSuccessful = downloadedSize == totalSize;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) raf.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadSuccessful && running;
    }

    /**
     * Runs on the main thread via onPostExecute. On success the part file is renamed to
     * targetFile; on failure it is left in place for resuming.
     */
    protected void onDownloadResult(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            partFile.renameTo(targetFile);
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
}
