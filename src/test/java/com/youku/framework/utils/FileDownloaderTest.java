/*
 * Runs a local JDK HttpServer that serves a 20000-byte body at /v.mp4 and a 404 for any other
 * path, then downloads both URLs with FileDownloader. Each Recorder collects the callbacks of one
 * download, and its latch lets the test wait for the final success or failure callback from the
 * background work. The success case checks that the missing parent folder is created, that
 * progress ends at 100 and that the bytes match. The failure case checks that the HTTP code
 * reaches onFailed and that neither the target nor a ".tmp" file is left.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloaderTest {

    /**
     * Fields are written on the download's thread and read after await returns; countDown
     * happens-before that return, so the reads see the writes.
     */
    private static class Recorder implements FileDownloader.Callback {
        final CountDownLatch done = new CountDownLatch(1);
        boolean started;
        boolean success;
        int failed;
        /**
         * Starts at -1, so a download that never reports progress is not taken for one at 0.
         */
        int lastProgress = -1;

        public void onStart() {
            started = true;
        }

        public void onDowning(int process) {
            lastProgress = process;
        }

        public void onFailed(int errorCode) {
            failed = errorCode;
            done.countDown();
        }

        public void onSuccess() {
            success = true;
            done.countDown();
        }
    }

    @Test
    public void fileAppearsOnlyWhenTheDownloadIsComplete() throws Exception {
        final byte[] body = new byte[20000];
        // A nonzero last byte makes a truncated or all-zero file fail the byte compare.
        body[19999] = 7;
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean found = ex.getRequestURI().getPath().equals("/v.mp4");
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = Files.createTempDirectory("dl").toFile();

            Recorder ok = new Recorder();
            // The videos folder does not exist yet, so the download has to create it.
            File file = new File(dir, "videos/v.mp4");
            new FileDownloader(base + "/v.mp4", file.getPath(), ok).start();
            // Checked with no waiting, so onStart runs before start returns.
            assertTrue(ok.started);
            // await returns false if neither success nor failure is reported within 10 seconds.
            assertTrue(ok.done.await(10, TimeUnit.SECONDS));
            assertTrue(ok.success);
            assertEquals(100, ok.lastProgress);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            Recorder missing = new Recorder();
            File none = new File(dir, "none.mp4");
            new FileDownloader(base + "/none.mp4", none.getPath(), missing).start();
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
            assertEquals(404, missing.failed);
            assertFalse(none.exists());
            assertFalse(new File(none.getPath() + ".tmp").exists());
        } finally {
            server.stop(0);
        }
    }
}
