package com.youku.framework.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on its own thread. The data goes to "file.tmp" first and takes the
 * file's name only when complete, so an existing file is always a whole download.
 */
public class FileDownloader {

    /** onStart runs on the thread that calls start; the others on the download thread. */
    public interface Callback {
        void onStart();

        /** process: percent done, 0 to 100 (only when the server gives the length). */
        void onDowning(int process);

        /** errorCode: the HTTP status when it was not 200, else -1. */
        void onFailed(int errorCode);

        void onSuccess();
    }

    private static final String TAG = "FileDownloader";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String mUrl;
    private final String mFile;
    private final Callback mCallback;

    public FileDownloader(String url, String file, Callback callback) {
        mUrl = url;
        mFile = file;
        mCallback = callback;
    }

    public void start() {
        mCallback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, TAG).start();
    }

    private void download() {
        File tmp = new File(mFile + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                code = conn.getResponseCode();
                throw new IOException("HTTP " + code);
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            File parent = tmp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new java.io.FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                    lastPercent = (int) (done * 100 / total);
                    mCallback.onDowning(lastPercent);
                }
            }
            out.close();
            out = null;
            if (!tmp.renameTo(new File(mFile))) {
                throw new IOException("can't rename " + tmp);
            }
        } catch (IOException e) {
            Log.e(TAG, mUrl + ": " + e.getMessage());
            FileUtils.close(out);
            tmp.delete();
            mCallback.onFailed(code);
            return;
        } finally {
            FileUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        mCallback.onSuccess();
    }
}
