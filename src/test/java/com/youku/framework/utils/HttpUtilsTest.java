/*
 * Sends two asynchronous GETs through HttpUtils and checks that each answer arrives on the main
 * looper with its code. One URL points to a port with nothing listening and one to a missing path
 * on the local server that LocalServerTestRunner starts. The loop sleeps and drains the main
 * looper up to 500 times, about five seconds, until both answers are stored by URL.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youku.framework.entity.HttpResponse;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LocalServerTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void httpErrorsAndAServerDownAnswerOnTheMainThreadWithTheirCode() throws Exception {
        // Binding to port 0 and closing the socket leaves a port number with no listener.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String down = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        String missing = LocalServerTestRunner.server().getUrl() + "/no/such.json";

        final Map<String, HttpResponse> answers = new HashMap<String, HttpResponse>();
        HttpUtils.HttpListener listener = new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse response) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.put(response.getUrl(), response);
            }
        };
        HttpUtils.httpGet(down, listener);
        HttpUtils.httpGet(missing, listener);
        for (int i = 0; i < 500 && answers.size() < 2; i++) {
            Thread.sleep(10);
            // Answers are posted to the main looper, and they run only when it is drained here.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(404, answers.get(missing).getResponseCode());
        assertTrue(answers.get(missing).getResponseBody().contains("no such api"));
        // A failed connection gives code -1, and the body holds the exception's text.
        assertEquals(-1, answers.get(down).getResponseCode());
        assertTrue(answers.get(down).getResponseBody().startsWith("java.net.ConnectException"));
    }
}
