/*
 * Stand-in for the app's own cloud servers (passport, community, search, upload, upgrade, real-time
 * push, hlog), which can't be had: one in-memory HTTP server on 127.0.0.1. It answers the paths
 * that CloudApi builds from EApi (".json" form, or CLOUD_REST with an "action"), reads the
 * parameters BaseReq sends and replies in the envelope JsonResponse parses:
 * {"e":{"code","desc"},"data",...}. Signatures are not checked. Each area of the API is one Service
 * class.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    private final HttpServer http;
    private final Map<String, Service> services = new HashMap<String, Service>();

    final Passport passport = new Passport(this);
    final Relations relations = new Relations(this);
    final RealPush realPush = new RealPush(this);
    final Conversations conversations = new Conversations(this);
    final Users users = new Users(this);
    final Posts posts = new Posts(this);
    final Likes likes = new Likes(this);
    final Favorites favorites = new Favorites(this);
    final CheckIn checkIn = new CheckIn(this);
    final Feedback feedback = new Feedback(this);
    final Upgrade upgrade = new Upgrade(this);
    final Comments comments = new Comments(this);
    final Notices notices = new Notices(this);
    final Resources resources = new Resources(this);
    final DataReport dataReport = new DataReport(this);
    final HLog hlog = new HLog(this);

    private CloudServer(int port) throws IOException {
        add("cloudpassport/passport", passport);
        add("cloudcommunity/user", users);
        add("cloudcommunity/relation", relations);
        add("cloudcommunity/conversation", conversations);
        add("cloudcommunity/message", posts);
        add("cloudcommunity/like", likes);
        add("cloudcommunity/favorite", favorites);
        add("cloudcommunity/report", new Reports(this));
        add("cloudcommunity/cms", new Cms(this));
        add("cloudcommunity/comment", comments);
        add("cloudcommunity/notice", notices);
        add("upgc_realpush/client", realPush);
        add("appmanagement/upgrade", upgrade);
        add("appmanagement/datareport", dataReport);
        add("appmanagement/resource", resources);
        add("cloudcommunity/feedback", feedback);
        Search search = new Search(this);
        add("cloudsearch/manage", search);
        add("cloudsearch/search", search);
        add("hlogsys/hlogsys", hlog);
        Files files = new Files(this);
        add("cloudvideo/vcloud_uploader", files);
        add("cloudvideo/cloudvideo", files);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    private void add(String area, Service service) {
        services.put(area, service);
    }

    /** Starts a server on the port (0 for a free one). */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base url that the app's server setting takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Standalone: CloudServer [port], 8090 by default. */
    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Cloud server replacement on " + server.getUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<String, String>();
        byte[] body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, "UTF-8"), params);
            body = new byte[0]; // a form carries fields, not a file
        }
        String api = exchange.getRequestURI().getPath().substring(1);
        if (api.endsWith(".json")) {
            api = api.substring(0, api.length() - ".json".length());
        }
        if (api.equals("cop/router/rest")) {
            api = String.valueOf(params.get("action")).replace('.', '/');
        }
        int status = 200;
        Object reply;
        try {
            int slash = api.lastIndexOf('/');
            Service service = slash < 0 ? null : services.get(api.substring(0, slash));
            reply = service == null ? null : service.handle(api.substring(slash + 1), new Call(this, params, body));
            if (reply == null) {
                status = 404;
                throw new Fail(-3, "no such api: " + api);
            }
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(104, String.valueOf(e));
        }
        byte[] out;
        if (reply instanceof Files.Content) {
            Files.Content content = (Files.Content) reply;
            exchange.getResponseHeaders().set("Content-Type", content.type);
            out = content.bytes;
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = reply.toString().getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static JSONObject ok(Object data) {
        return json("e", json("code", 0, "desc", "成功"), "data", data);
    }

    static JSONObject error(int code, String desc) {
        return json("e", json("code", code, "desc", desc));
    }

    /** A JSON object of the given keys and values. */
    static JSONObject json(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    static JSONObject put(JSONObject json, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
