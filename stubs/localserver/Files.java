/*
 * Part of the cloud server replacement (see CloudServer): the file store behind the uploader
 * ("cloudvideo/vcloud_uploader"). put keeps the posted bytes under a new fid; getfile, the
 * app's FILE_GET_URL, serves them back.
 */
package localserver;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

class Files extends Service {

    static class Content {
        final byte[] bytes;
        final String type;

        Content(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Map<String, Content> files = new HashMap<String, Content>();

    Files(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "put":
                return put(call);
            case "getfile":
                return getFile(call);
            default:
                return null;
        }
    }

    /** The body is the file; ft its type (jpg, mp4, ...); the answer is VideoResqs.VideoPutResp. */
    private Object put(Call call) throws Fail {
        if (call.body.length == 0) {
            throw new Fail(Fail.PARAMS, "no file");
        }
        String type = URLConnection.guessContentTypeFromName("file." + call.need("ft"));
        String fid = CloudServer.md5(call.need("ns") + files.size() + System.nanoTime());
        files.put(fid, new Content(call.body, type == null ? "application/octet-stream" : type));
        return CloudServer.ok(CloudServer.json("fid", fid));
    }

    private Object getFile(Call call) throws Fail {
        Content content = files.get(call.need("fid"));
        if (content == null) {
            throw new Fail(Fail.NO_DATA, "no such file");
        }
        return content;
    }
}
