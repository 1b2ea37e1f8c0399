package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs Robolectric tests against the cloud server replacement: one CloudServer per test JVM on a
 * free port, with the app's server setting (Config.SERVER_PROPERTY) pointing at it before any
 * application starts. The localserver package stays outside the sandbox, so tests reach the same
 * server through server().
 */
public class LocalServerTestRunner extends RobolectricTestRunner {
    private static CloudServer server;

    public LocalServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized CloudServer server() {
        if (server == null) {
            try {
                server = CloudServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("qssk.server", server.getUrl()); // Config.SERVER_PROPERTY
        }
        return server;
    }

    /**
     * A call to the server as a client makes it: the API path, the token (or null) and form
     * parameters (key, value, ...); the reply's JSON text, whatever its HTTP status.
     */
    public static String post(String api, String token, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder(token == null ? "" : "token=" + token);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server().getUrl() + "/" + api + ".json").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** The SMS code the passport stand-in last sent to a number (it prints it to its log). */
    public static String smsCode(String mobile) {
        return server().passport.smsCode(mobile);
    }

    /**
     * Publishes {"cmd":cmd,"data":data} to the clients joined to the real-time push channel. data is JSON text:
     * the test's own org.json classes are the sandbox's, not the server's.
     */
    public static void publish(String channel, String cmd, String data) throws JSONException {
        server().realPush.publish(channel, cmd, new JSONObject(data));
    }

    /** Whether a client of the real-time push is joined to the channel. */
    public static boolean joined(String channel) {
        return server().realPush.joined(channel);
    }

    /** What the app reported: {"hlog":{"namespace/category":[logs]},"alive":[reports]}, as JSON text. */
    public static String reports() {
        synchronized (server().hlog) {
            synchronized (server().dataReport) {
                return CloudServer.json("hlog", new JSONObject(server().hlog.logs), "alive", new org.json.JSONArray(server().dataReport.alive)).toString();
            }
        }
    }

    /** Offers a splash image shown until expire (seconds) that opens content (a SplashDefine.Resource type and content). */
    public static void splash(byte[] image, int type, String content, long expire) {
        server().resources.add(image, type, content, expire);
    }

    /** A system notice to the user, as the operators send one: kept and pushed. */
    public static void systemNotice(String uid, String text) {
        server().notices.add(Notices.SYSTEM, "", uid, "", text, 0, null, null, null);
    }

    /** Holds a release of the app (version_type 1 optional, 2 forced) with its APK, until withdrawn. */
    public static void release(int versionCode, int versionType, String desc, byte[] apk) {
        server().upgrade.release("com.youku.pgc", versionCode, versionType, desc, apk);
    }

    /** Withdraws every release: later starts find no newer version. */
    public static void withdrawReleases() {
        synchronized (server().upgrade) {
            server().upgrade.releases.clear();
        }
    }

    /** The content of the feedback last sent, or null. */
    public static String lastFeedback() {
        synchronized (server().feedback) {
            java.util.List<JSONObject> posts = server().feedback.posts;
            return posts.isEmpty() ? null : posts.get(posts.size() - 1).optString("content");
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric shares a sandbox between configurations that differ only in packages not
        // acquired; naming this class keeps a sandbox of its own, where tests reach this server.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("localserver.").doNotAcquireClass(LocalServerTestRunner.class).build();
    }
}
