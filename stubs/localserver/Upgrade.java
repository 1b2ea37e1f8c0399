/*
 * Part of the cloud server replacement (see CloudServer): app releases ("appmanagement/upgrade").
 * It starts with none, so the app finds no newer version, unless the system property qssk.release
 * names one: "<version_code>,<optional|force>,<apk file>". latest names the newest release; apk
 * serves its file, as the release's url says.
 */
package localserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Upgrade extends Service {
    // UpgradeDefine.EUpgradeType
    static final int OPTIONAL = 1;
    static final int FORCE = 2;

    /** Releases in the shape UpgradeResps.Latest parses, with "scope" as an EUpgradeScope ordinal. */
    final List<JSONObject> releases = new ArrayList<JSONObject>();
    /** apk_name to the file. */
    private final Map<String, byte[]> apks = new HashMap<String, byte[]>();

    Upgrade(CloudServer server) {
        super(server);
        String release = System.getProperty("qssk.release");
        if (release != null && !release.isEmpty()) {
            String[] parts = release.split(",", 3);
            try {
                release("com.youku.pgc", Integer.parseInt(parts[0]), "force".equals(parts[1]) ? FORCE : OPTIONAL,
                        "版本 " + parts[0], java.nio.file.Files.readAllBytes(Paths.get(parts[2])));
            } catch (IOException e) {
                throw new IllegalArgumentException("qssk.release: " + e);
            }
        }
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "latest":
                return latest(call);
            case "apk":
                return apk(call);
            case "history":
                return history(call);
            default:
                return null;
        }
    }

    /** Holds a release of the package for Android (scope RELEASE), with its APK file. */
    synchronized JSONObject release(String pkg, int versionCode, int versionType, String desc, byte[] apk) {
        String apkName = pkg + "-" + versionCode + ".apk";
        apks.put(apkName, apk);
        JSONObject release = CloudServer.json("appid", pkg, "package", pkg, "version_code", versionCode,
                "version_name", versionCode + ".0", "description", desc, "apk_name", apkName,
                "version_type", versionType, "md5", md5(apk), "device_os", "1", "os_version", "",
                "scope", "0", "create_time", System.currentTimeMillis() / 1000);
        releases.add(release);
        return release;
    }

    /** The release with the highest version_code for the package, os and scope; none gives no data. */
    private JSONObject latest(Call call) throws Fail {
        String pkg = call.get("package");
        JSONObject latest = null;
        for (JSONObject release : releases) {
            if (release.optString("package").equals(pkg)
                    && release.optString("device_os").equals(call.get("device_os"))
                    && release.optString("scope").equals(call.get("scope"))
                    && (latest == null || release.optInt("version_code") > latest.optInt("version_code"))) {
                latest = release;
            }
        }
        if (latest == null) {
            return CloudServer.ok(null);
        }
        JSONObject answer = new JSONObject();
        for (Iterator<String> keys = latest.keys(); keys.hasNext(); ) {
            String key = keys.next();
            CloudServer.put(answer, key, latest.opt(key));
        }
        return CloudServer.ok(CloudServer.put(answer, "url", server.getUrl() + "/appmanagement/upgrade/apk?name=" + latest.optString("apk_name")));
    }

    /** UPGRADE_HISTORY: the releases of the package for the os and scope, the newest first, by page. */
    private JSONObject history(Call call) throws Fail {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject release : releases) {
            if (release.optString("package").equals(call.get("package"))
                    && release.optString("device_os").equals(call.get("device_os"))
                    && release.optString("scope").equals(call.get("scope"))) {
                found.add(0, CloudServer.put(CloudServer.json(), "url", server.getUrl() + "/appmanagement/upgrade/apk?name="
                        + release.optString("apk_name")));
                for (Iterator<String> keys = release.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    CloudServer.put(found.get(0), key, release.opt(key));
                }
            }
        }
        return Call.page(found, call.getInt("page", 1), call.getInt("page_length", 10));
    }

    private Object apk(Call call) throws Fail {
        byte[] apk = apks.get(call.need("name"));
        if (apk == null) {
            throw new Fail(Fail.NO_DATA, "no such apk");
        }
        return new Files.Content(apk, "application/vnd.android.package-archive");
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
