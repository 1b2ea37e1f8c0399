/*
 * Part of the cloud server replacement (see CloudServer): the posts ("cloudcommunity/message"),
 * the one store that the feeds, the post screen, user homes, favourites and search read. A post
 * is kept as the content its author sent (MessageReqs.MessageContent) and answered in the shape
 * CommunityResps.Message and BaseMuDto parse, with the counts and the caller's own marks
 * (favourite, follows the author) of the moment.
 */
package localserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Posts extends Service {
    // CommunityDefine.EContentType and EMessageStatus
    static final int TYPE_TEXT = 1;
    static final int TYPE_PHOTO = 2;
    static final int TYPE_AUDIO = 3;
    static final int TYPE_VIDEO = 4;
    static final int TYPE_SUBJECT = 6;
    static final int PUBLISHED = 1;
    static final int DELETED = 4;

    static class Post {
        String id;
        String uid;
        int type;
        JSONObject content;
        long createTime = System.currentTimeMillis() / 1000;
        int status = PUBLISHED;
        /** The reposted post, or null. */
        String srcId;
        int comments;
        int views;
        int transmits;
        /** Shares out of the app (WeChat, Moments, copied link). */
        int shares;
    }

    /** Every post by id, oldest first. */
    private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    private long lastSn = System.currentTimeMillis();

    Posts(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "get_sn":
                return CloudServer.ok(newId());
            case "post":
                return CloudServer.ok(json(post(call), call));
            case "get":
                return get(call);
            case "fe_get":
                return feGet(call);
            case "list":
                return list(call);
            case "delete":
                return delete(call);
            case "transmit":
                return transmit(call);
            case "h5":
                return page(call);
            default:
                return null;
        }
    }

    synchronized String newId() {
        return String.valueOf(++lastSn);
    }

    /** MESSAGE_POST: type, the id from get_sn (a new one when missing) and content as JSON text. */
    private Post post(Call call) throws Fail {
        Post post = new Post();
        post.uid = call.session().account.uid;
        post.id = call.get("id") != null ? call.get("id") : newId();
        post.type = call.getInt("type", TYPE_TEXT);
        try {
            post.content = new JSONObject(call.get("content") != null ? call.get("content") : "{}");
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "content is not json");
        }
        add(post);
        return post;
    }

    synchronized void add(Post post) {
        posts.put(post.id, post);
    }

    synchronized Post post(String id) {
        return id == null ? null : posts.get(id);
    }

    /** The posts that are not deleted, newest first; uid limits them to one author when not null. */
    synchronized List<Post> list(String uid) {
        List<Post> list = new ArrayList<Post>();
        for (Post post : posts.values()) {
            if (post.status != DELETED && (uid == null || uid.equals(post.uid))) {
                list.add(0, post);
            }
        }
        return list;
    }

    /** MESSAGE_GET: the posts of msgids (a JSON array) that exist. */
    private JSONObject get(Call call) throws Fail {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String id : call.ids("msgids")) {
            if (posts.containsKey(id)) {
                found.add(json(posts.get(id), call));
            }
        }
        return Call.page(found, 1, Math.max(found.size(), 1));
    }

    /** MESSAGE_FE_GET: one post; count_view=1 counts a view. */
    private JSONObject feGet(Call call) throws Fail {
        Post post = posts.get(call.need("msgid"));
        if (post == null) {
            throw new Fail(Fail.NO_DATA, "no such message");
        }
        if (call.getInt("count_view", 0) == 1) {
            post.views++;
        }
        return CloudServer.ok(json(post, call));
    }

    /** MESSAGE_LIST: the posts of uid (the caller when not given), newest first, by page. */
    private JSONObject list(Call call) throws Fail {
        String uid = call.get("uid") != null ? call.get("uid") : call.session().account.uid;
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Post post : list(uid)) {
            items.add(json(post, call));
        }
        return Call.page(items, call.getInt("page", 1), call.getInt("count", 20));
    }

    /** MESSAGE_DELETE: the author deletes a post; it stays as deleted, out of every list. */
    private JSONObject delete(Call call) throws Fail {
        Post post = posts.get(call.need("msgid"));
        if (post == null) {
            throw new Fail(Fail.NO_DATA, "no such message");
        }
        if (!post.uid.equals(call.session().account.uid)) {
            throw new Fail(Fail.PARAMS, "not the author");
        }
        post.status = DELETED;
        return CloudServer.ok(CloudServer.json("msgid", post.id));
    }

    /**
     * MESSAGE_TRANSMIT: trans_type 0 (ETranType.APP) reposts msgid in the app with the caller's
     * text, as a new post of the caller's; other types (WeChat, Moments, copied link) count a share.
     */
    private JSONObject transmit(Call call) throws Fail {
        Post source = posts.get(call.need("msgid"));
        if (source == null || source.status == DELETED) {
            throw new Fail(Fail.NO_DATA, "no such message");
        }
        if (call.getInt("trans_type", 0) != 0) {
            source.shares++;
            return CloudServer.ok(json(source, call));
        }
        Post post = new Post();
        post.uid = call.session().account.uid;
        post.id = newId();
        post.type = TYPE_TEXT;
        String text = call.get("text") != null ? call.get("text") : "";
        post.content = CloudServer.json("text", text, "brief", text); // a repost shows its brief
        post.srcId = source.srcId != null ? source.srcId : source.id;
        posts.get(post.srcId).transmits++;
        add(post);
        return CloudServer.ok(json(post, call));
    }

    /** The post's web page (h5_url, h5_share_url): its title and text as HTML. */
    private Files.Content page(Call call) throws Fail {
        Post post = posts.get(call.need("msgid"));
        if (post == null || post.status == DELETED) {
            throw new Fail(Fail.NO_DATA, "no such message");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(post.content.optString("title"))
                + "</title></head><body><h1>" + escape(post.content.optString("title")) + "</h1><p>"
                + escape(post.content.optString("text")).replace("\n", "<br>") + "</p></body></html>";
        try {
            return new Files.Content(html.getBytes("UTF-8"), "text/html; charset=utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The caller's uid, or null when the call has no valid token. */
    static String viewer(Call call) {
        Passport.Session session = call.server.passport.session(call.get("token"));
        return session == null ? null : session.account.uid;
    }

    JSONObject json(Post post, Call call) {
        return json(post, viewer(call));
    }

    /** A post as CommunityResps.Message and BaseMuDto read it, for the viewer (may be null). */
    synchronized JSONObject json(Post post, String viewer) {
        JSONObject content = post.content;
        JSONArray urls = new JSONArray();
        if (content.has("images")) {
            urls = content.optJSONArray("images");
        } else if (content.has("video")) {
            urls.put(content.optString("video"));
        } else if (content.has("audio")) {
            urls.put(content.optString("audio"));
        }
        int likes = server.likes.count(post.id);
        int favourites = server.favorites.count(post.id);
        JSONObject json = CloudServer.json("id", post.id, "uid", post.uid, "type", post.type, "status", post.status,
                "create_time", post.createTime, "title", content.optString("title"), "text", content.optString("text"),
                "brief", content.optString("brief"), "cover", content.optString("cover"), "duration", content.optInt("duration"),
                "content_urls", urls, "thumbs", content.has("thumbs") ? content.optJSONArray("thumbs") : new JSONArray(),
                "like_count", likes, "comment_count", post.comments,
                "h5_url", server.getUrl() + "/cloudcommunity/message/h5?msgid=" + post.id,
                "h5_share_url", server.getUrl() + "/cloudcommunity/message/h5?msgid=" + post.id,
                "favorite", viewer != null && server.favorites.has(viewer, post.id),
                "subscribe", viewer != null && (viewer.equals(post.uid) || server.relations.follows(viewer, post.uid)),
                "stat", CloudServer.json("like", likes, "comment", post.comments, "view", post.views,
                        "transmit", post.transmits, "favorite", favourites, "share", post.shares));
        Passport.Account author = server.passport.account(post.uid);
        if (author != null) {
            CloudServer.put(json, "user", Users.base(author));
        }
        if (content.has("sub_type")) {
            CloudServer.put(json, "sub_type", content.optInt("sub_type"), "src_msgid", content.optString("did"));
            // a chat room created or shared: the room as it is now (none once dismissed)
            JSONObject subject = server.conversations.subject(content.optString("did"));
            if (subject != null) {
                CloudServer.put(json, "src_subject", subject);
            }
        }
        if (post.srcId != null && posts.containsKey(post.srcId)) {
            CloudServer.put(json, "is_transmit", true, "src_msgid", post.srcId, "src_msg", json(posts.get(post.srcId), viewer));
        }
        return json;
    }
}
