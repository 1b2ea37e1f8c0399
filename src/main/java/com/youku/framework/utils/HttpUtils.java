/*
 * Every call ends in execute, which opens the connection, writes the POST body and reads status
 * and body into an HttpResponse. The asynchronous calls need init first, because the worker posts
 * the result through the main-thread handler it sets; the synchronous httpPost does not. Pool
 * threads are daemons, and the cached pool adds a thread whenever all are busy.
 */
package com.youku.framework.utils;

import android.content.Context;
import android.os.Handler;

import com.youku.framework.entity.HttpRequest;
import com.youku.framework.entity.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over HttpURLConnection. The asynchronous calls run on a worker pool and answer on the main
 * thread; a request that gets no answer gives a response with code -1 and the error as its body.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Callback of the asynchronous calls: onPreGet on the calling thread before the request,
     * onPostGet on the main thread with the response.
     */
    public static abstract class HttpListener {
        protected void onPreGet() {
        }

        protected abstract void onPostGet(HttpResponse httpResponse);
    }

    /**
     * Set by init; the asynchronous calls post their results through it.
     */
    private static Handler sMainHandler;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            // Daemon threads do not keep the process alive for requests still running.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Context context) {
        sMainHandler = new Handler(context.getMainLooper());
    }

    public static void httpGet(String url, HttpListener listener) {
        httpGet(new HttpRequest(url), listener);
    }

    public static void httpGet(HttpRequest request, HttpListener listener) {
        async(request, false, listener);
    }

    public static void httpPost(HttpRequest request, HttpListener listener) {
        async(request, true, listener);
    }

    public static HttpResponse httpPost(HttpRequest request) {
        return execute(request, true);
    }

    private static void async(final HttpRequest request, final boolean post, final HttpListener listener) {
        // Called directly, so it runs on the caller's thread and finishes before the request is
        // queued.
        listener.onPreGet();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = execute(request, post);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostGet(response);
                    }
                });
            }
        });
    }

    /**
     * A POST sends the upload bytes when set, else the parameters as a form; a GET puts the
     * parameters in the query.
     */
    private static HttpResponse execute(HttpRequest request, boolean post) {
        HttpResponse response = new HttpResponse();
        String url = post ? request.getUrl() : request.toString();
        response.setUrl(url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            if (post) {
                byte[] body = request.getUploadByte();
                if (body != null) {
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                } else {
                    body = request.getParasString().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                // A fixed Content-Length lets the body stream without being buffered; it has to be
                // set before getOutputStream connects.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error stream is read; it
            // can be null when the server sent no body, which gives an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.setResponseCode(code);
            response.setResponseBody(in == null ? "" : read(in));
        } catch (IOException e) {
            response.setResponseCode(-1);
            // The body holds the exception class and message, for example a SocketTimeoutException
            // when the read timeout passes.
            response.setResponseBody(e.getClass().getName() + " " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Placed after the finally, so successes and failures alike are logged.
        if (request.isLog) {
            Log.d(TAG, request + " => " + response.getResponseCode() + " " + response.getResponseBody());
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server names.
        return bytes.toString("UTF-8");
    }
}
