/*
 * Part of the cloud server replacement (see CloudServer): comments on posts and their replies
 * ("cloudcommunity/comment"), answered in the shapes CommentDto and ReplyDto parse. Each comment
 * posted or deleted keeps its post's comment count (Posts.Post.comments) up to date.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Comments extends Service {
    // CommunityDefine.ECommentDeleteType
    static final int DELETE_COMMENT = 0;
    /** ReplyDto and CommentResps.ReplyItem take status 1 as shown. */
    static final int SHOWN = 1;

    static class Comment {
        String id;
        String msgId;
        String uid;
        int type;
        JSONObject content;
        long createTime = System.currentTimeMillis() / 1000;
        /** Replies, oldest first. */
        List<Reply> replies = new ArrayList<Reply>();
    }

    static class Reply {
        String id;
        String uid;
        String text;
        /** The reply answered, or null. */
        Reply source;
        long createTime = System.currentTimeMillis() / 1000;
    }

    /** Every comment standing, by id, oldest first. */
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();

    Comments(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "post":
                return CloudServer.ok(json(post(call), true));
            case "reply":
                return reply(call);
            case "delete":
                return delete(call);
            case "list_comment":
                return list(call);
            case "list_reply":
                return listReplies(call);
            default:
                return null;
        }
    }

    /** COMMENT_POST: msg_id, id (from get_sn), type (EContentType ordinal) and content (CommentContent as JSON text). */
    private Comment post(Call call) throws Fail {
        Posts.Post post = server.posts.post(call.need("msg_id"));
        if (post == null || post.status == Posts.DELETED) {
            throw new Fail(Fail.NO_DATA, "no such message");
        }
        Comment comment = new Comment();
        comment.uid = call.session().account.uid;
        comment.id = call.get("id") != null ? call.get("id") : server.posts.newId();
        comment.msgId = post.id;
        comment.type = call.getInt("type", Posts.TYPE_TEXT);
        try {
            comment.content = new JSONObject(call.need("content"));
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "content is not json");
        }
        if (!comments.containsKey(comment.id)) {
            post.comments++;
            server.notices.add(Notices.COMMENT, comment.uid, post.uid, post.id, comment.content.optString("text"), comment.type,
                    post.id, null, json(comment, false));
        }
        comments.put(comment.id, comment);
        return comment;
    }

    /** COMMENT_REPLY: cid, text and srid (the reply answered, may be missing). */
    private JSONObject reply(Call call) throws Fail {
        Comment comment = comments.get(call.need("cid"));
        if (comment == null) {
            throw new Fail(Fail.NO_DATA, "no such comment");
        }
        Reply reply = new Reply();
        reply.id = server.posts.newId();
        reply.uid = call.session().account.uid;
        reply.text = call.need("text");
        reply.source = find(comment, call.get("srid"));
        comment.replies.add(reply);
        server.notices.add(Notices.REPLY, reply.uid, comment.uid, comment.id, reply.text, Posts.TYPE_TEXT, null,
                json(comment, false), json(comment, reply));
        if (reply.source != null && !reply.source.uid.equals(comment.uid)) {
            server.notices.add(Notices.REPLY, reply.uid, reply.source.uid, comment.id, reply.text, Posts.TYPE_TEXT, null,
                    json(comment, false), json(comment, reply));
        }
        return CloudServer.ok(json(comment, reply));
    }

    /** COMMENT_DELETE: the authors delete their comments (type 0) or replies (type 1) of id_array. */
    private JSONObject delete(Call call) throws Fail {
        String uid = call.session().account.uid;
        boolean replies = call.getInt("type", DELETE_COMMENT) != DELETE_COMMENT;
        JSONArray deleted = new JSONArray();
        for (String id : call.ids("id_array")) {
            if (!replies && comments.containsKey(id) && comments.get(id).uid.equals(uid)) {
                server.posts.post(comments.remove(id).msgId).comments--;
                deleted.put(id);
            }
            for (Comment comment : comments.values()) {
                Reply reply = replies ? find(comment, id) : null;
                if (reply != null && reply.uid.equals(uid)) {
                    comment.replies.remove(reply);
                    deleted.put(id);
                }
            }
        }
        if (deleted.length() == 0) {
            throw new Fail(Fail.NO_DATA, "nothing of the caller's to delete");
        }
        return CloudServer.ok(CloudServer.json("id_array", deleted));
    }

    /**
     * COMMENT_LIST: the comments of msg_id, by page. sort_by 0 orders by time, 1 by likes
     * (hottest), 2 by replies (most discussed); sort 1 puts the most first, 0 the least.
     * with_reply=1 adds each comment's replies, oldest first (the list shows five and
     * counts the rest).
     */
    private JSONObject list(Call call) throws Fail {
        String msgId = call.need("msg_id");
        List<Comment> found = new ArrayList<Comment>();
        for (Comment comment : comments.values()) {
            if (comment.msgId.equals(msgId)) {
                found.add(comment);
            }
        }
        final int sortBy = call.getInt("sort_by", 0);
        Collections.sort(found, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                int by = sortBy == 1 ? Integer.compare(server.likes.count(a.id), server.likes.count(b.id))
                        : sortBy == 2 ? Integer.compare(a.replies.size(), b.replies.size()) : 0;
                return by != 0 ? by : Long.compare(Long.parseLong(a.id), Long.parseLong(b.id));
            }
        });
        if (call.getInt("sort", 1) == 1) {
            Collections.reverse(found);
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Comment comment : found) {
            items.add(json(comment, call.getInt("with_reply", 0) == 1));
        }
        return inner(items, call.getInt("page", 1), call.getInt("count", 20));
    }

    /** COMMENT_LIST_REPLY: the replies of cmt_id, by page; sort 1 puts the newest first. */
    private JSONObject listReplies(Call call) throws Fail {
        Comment comment = comments.get(call.need("cmt_id"));
        if (comment == null) {
            throw new Fail(Fail.NO_DATA, "no such comment");
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Reply reply : comment.replies) {
            items.add(json(comment, reply));
        }
        if (call.getInt("sort", 1) == 1) {
            Collections.reverse(items);
        }
        return inner(items, call.getInt("page", 1), call.getInt("count", 40));
    }

    /** A page as BaseRespArrayInner and the requests' OnPageNext read it: data.items, data.total, data.min_id. */
    private static JSONObject inner(List<JSONObject> items, int page, int count) throws Fail {
        JSONArray data = Call.page(items, page, count).optJSONArray("data");
        JSONObject last = data.optJSONObject(data.length() - 1);
        return CloudServer.ok(CloudServer.json("items", data, "total", items.size(),
                "min_id", last.has("reply_id") ? last.optString("reply_id") : last.optString("comment_id")));
    }

    /** A like of the comment or reply oid by uid: a notice to its author. */
    synchronized void liked(String uid, String oid) {
        for (Comment comment : comments.values()) {
            Reply reply = find(comment, oid);
            if (comment.id.equals(oid) || reply != null) {
                server.notices.add(Notices.REPLY_LIKE, uid, reply != null ? reply.uid : comment.uid, oid, reply != null ? reply.text : "",
                        comment.type, null, json(comment, false), reply != null ? json(comment, reply) : null);
                return;
            }
        }
    }

    private static Reply find(Comment comment, String replyId) {
        for (Reply reply : comment.replies) {
            if (reply.id.equals(replyId)) {
                return reply;
            }
        }
        return null;
    }

    private JSONObject user(String uid) {
        Passport.Account account = server.passport.account(uid);
        return account == null ? new JSONObject() : Users.base(account);
    }

    /** A comment as CommentDto reads it, with its replies when withReplies. */
    private JSONObject json(Comment comment, boolean withReplies) {
        JSONObject content = comment.content;
        JSONObject json = CloudServer.json("comment_id", comment.id, "msg_id", comment.msgId, "type", comment.type,
                "text", content.optString("text"), "status", SHOWN, "create_time", comment.createTime,
                "reply_count", comment.replies.size(), "like_count", server.likes.count(comment.id),
                "user_info", user(comment.uid));
        if (comment.type == Posts.TYPE_PHOTO) {
            CloudServer.put(json, "image_urls", content.optJSONArray("image_urls"), "thumbnail_urls", content.optJSONArray("thumb_urls"));
        } else if (comment.type == Posts.TYPE_AUDIO) {
            CloudServer.put(json, "audio_url", content.optString("audio_url"), "duration", content.optLong("duration"));
        } else if (comment.type == Posts.TYPE_VIDEO) {
            CloudServer.put(json, "video_url", content.optString("video_url"), "video_duration", content.optLong("duration"),
                    "thumbnail_urls", new JSONArray().put(content.optString("thumb_url")));
        }
        if (withReplies) {
            JSONArray replies = new JSONArray();
            for (Reply reply : comment.replies) {
                replies.put(json(comment, reply));
            }
            CloudServer.put(json, "reply", replies);
        }
        return json;
    }

    /** A reply as ReplyDto reads it. */
    private JSONObject json(Comment comment, Reply reply) {
        JSONObject json = CloudServer.json("reply_id", reply.id, "comment_id", comment.id, "text", reply.text,
                "status", SHOWN, "create_time", reply.createTime, "like_count", server.likes.count(reply.id),
                "user_info", user(reply.uid));
        if (reply.source != null) {
            CloudServer.put(json, "source_reply_user_info", user(reply.source.uid));
        }
        return json;
    }
}
