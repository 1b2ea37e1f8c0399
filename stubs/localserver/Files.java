/*
 * Part of the cloud server replacement (see CloudServer): the file store behind the uploader
 * ("cloudvideo/vcloud_uploader"). put keeps the posted bytes under a new fid; getfile, the
 * app's FILE_GET_URL, serves them back. For a video ("cloudvideo/cloudvideo"), get_video_stream
 * answers the stream of an uploaded file: one slice, played from that same download address.
 */
package localserver;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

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
            case "get_video_stream":
                return stream(call);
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

    /**
     * _id is the video's download address (a post's content "video") or its fid; the answer is
     * CloudVideoResps.StreamResp: mp4 slices with durations in seconds, from the post's duration
     * in milliseconds when a post holds the video.
     */
    private JSONObject stream(Call call) throws Fail {
        String id = call.need("_id");
        String fid = id.replaceAll(".*[?&]fid=([^&]*).*", "$1");
        if (!files.containsKey(fid)) {
            throw new Fail(Fail.NO_DATA, "no such video");
        }
        double duration = 0;
        for (Posts.Post post : server.posts.list(null)) {
            if (id.equals(post.content.optString("video"))) {
                duration = post.content.optInt("duration") / 1000.0;
            }
        }
        String url = server.getUrl() + "/cloudvideo/vcloud_uploader/getfile?fid=" + fid;
        JSONObject slice = CloudServer.json("seq_no", "0", "duration", duration, "play_url", url,
                "file_size", files.get(fid).bytes.length, "status", 0);
        return CloudServer.ok(CloudServer.json("mp4", new JSONArray().put(
                CloudServer.json("quality", 0, "duration", duration, "slices", new JSONArray().put(slice)))));
    }

    private Object getFile(Call call) throws Fail {
        Content content = files.get(call.need("fid"));
        if (content == null) {
            throw new Fail(Fail.NO_DATA, "no such file");
        }
        return content;
    }
}
