/*
 * Part of the cloud server replacement (see CloudServer): the splash images the app shows at its
 * start ("appmanagement/resource"). Each image added is kept with its bytes and served at the uri
 * it is listed with; each addition makes a new version of the list.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Resources extends Service {
    // SplashDefine.EStatus of a resource that is shown
    static final int PUBLISHED = 2;

    /** In the shape SplashDefine.Resource parses. */
    private final List<JSONObject> resources = new ArrayList<JSONObject>();
    /** md5 to the image. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    Resources(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "list":
                return CloudServer.ok(CloudServer.json("version", resources.size(), "res", new JSONArray(resources)));
            case "get":
                byte[] image = files.get(call.need("md5"));
                if (image == null) {
                    throw new Fail(Fail.NO_DATA, "no such resource");
                }
                return new Files.Content(image, "image/jpeg");
            default:
                return null;
        }
    }

    /** Adds an image shown until expire (seconds) with content (for a jump, a SplashDefine.Resource's). */
    synchronized JSONObject add(byte[] image, int type, String content, long expire) {
        String md5 = Upgrade.md5(image);
        files.put(md5, image);
        JSONObject resource = CloudServer.json("id", resources.size() + 1, "uri", server.getUrl() + "/appmanagement/resource/get?md5=" + md5,
                "md5", md5, "type", type, "expire", expire, "status", PUBLISHED, "weight", 1,
                "ctime", System.currentTimeMillis() / 1000, "content", content);
        resources.add(resource);
        return resource;
    }
}
