/*
 * Part of the cloud server replacement (see CloudServer): notices ("cloudcommunity/notice"). The
 * server makes them from the actions it stores (a like of a post or comment, a comment on a post,
 * a reply to a comment, a follow and an unfollow) for the user acted on, never for one's own
 * action, and pushes each to that user's real-time push channel (the uid) as "notice", in the
 * shape NoticeResps.NoticeHistoryResp parses, the same that history lists.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Notices extends Service {
    // CommunityDefine.ENoticeType
    static final int COMMENT = 1;
    static final int REPLY = 2;
    static final int MESSAGE_LIKE = 3;
    static final int REPLY_LIKE = 4;
    static final int FOLLOW = 5;
    static final int UNFOLLOW = 6;
    /** Asked for by the likes list: message and reply likes together. */
    static final int LIKE = -1;
    static final int SYSTEM = 100;

    static class Notice {
        long id;
        int type;
        String creator;
        String tuid;
        String targetId;
        String content;
        int contentType;
        /** The post that target_object shows as it is now, or null for a kept target. */
        String postId;
        JSONObject target;
        JSONObject source;
        long createTime = System.currentTimeMillis() / 1000;
    }

    /** Every notice standing, oldest first. */
    private final List<Notice> notices = new ArrayList<Notice>();
    private long lastId;

    Notices(CloudServer server) {
        super(server);
    }

    @Override
    Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "history":
                return history(call);
            case "del":
                return del(call);
            default:
                return null;
        }
    }

    /** NOTICE_HISTORY: the caller's notices of one type (-1: both kinds of like), newest first, by page. */
    private JSONObject history(Call call) throws Fail {
        String uid = call.session().account.uid;
        int type = call.getInt("type", 0);
        List<Notice> mine = new ArrayList<Notice>();
        synchronized (this) {
            for (Notice notice : notices) {
                if (notice.tuid.equals(uid) && (notice.type == type || type == LIKE && (notice.type == MESSAGE_LIKE || notice.type == REPLY_LIKE))) {
                    mine.add(0, notice);
                }
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Notice notice : mine) {
            items.add(json(notice));
        }
        return Call.page(items, call.getInt("page", 1), call.getInt("page_length", 50));
    }

    /** NOTICE_DEL: the caller's notices of nid_array, or all of them with empty=1. */
    private synchronized JSONObject del(Call call) throws Fail {
        String uid = call.session().account.uid;
        boolean all = call.getInt("empty", 0) == 1;
        List<String> ids = all ? new ArrayList<String>() : call.ids("nid_array");
        List<Notice> gone = new ArrayList<Notice>();
        for (Notice notice : notices) {
            if (notice.tuid.equals(uid) && (all || ids.contains(String.valueOf(notice.id)))) {
                gone.add(notice);
            }
        }
        notices.removeAll(gone);
        return CloudServer.ok(null);
    }

    /**
     * Keeps a notice for tuid of creator's action and pushes it to tuid; none when the two are
     * the same user. target and source are kept as given unless postId names the target post.
     */
    void add(int type, String creator, String tuid, String targetId, String content, int contentType,
            String postId, JSONObject target, JSONObject source) {
        if (tuid == null || tuid.equals(creator)) {
            return;
        }
        Notice notice = new Notice();
        notice.type = type;
        notice.creator = creator;
        notice.tuid = tuid;
        notice.targetId = targetId;
        notice.content = content;
        notice.contentType = contentType;
        notice.postId = postId;
        notice.target = target;
        notice.source = source;
        synchronized (this) {
            notice.id = ++lastId;
            notices.add(notice);
        }
        server.realPush.publish(tuid, "notice", json(notice));
    }

    /** A like of oid by uid: of a post to its author, else of a comment or reply through the comments. */
    void liked(String uid, String oid) {
        Posts.Post post = server.posts.post(oid);
        if (post != null) {
            add(MESSAGE_LIKE, uid, post.uid, post.id, post.content.optString("title"), post.type, post.id, null, null);
        } else {
            server.comments.liked(uid, oid);
        }
    }

    /** uid starts (or stops) following friend: the user as friend's relations list shows uid. */
    void followed(String uid, String friend, boolean follows) {
        Passport.Account account = server.passport.account(uid);
        boolean back = server.relations.follows(friend, uid);
        JSONObject user = CloudServer.put(Users.base(account), "type", follows ? (back ? Relations.BOTH : Relations.FOLLOWED)
                : (back ? Relations.FOLLOW : Relations.NONE), "create_time", System.currentTimeMillis() / 1000,
                "signature", account.signature);
        add(follows ? FOLLOW : UNFOLLOW, uid, friend, uid, "", 0, null, user, null);
    }

    private JSONObject json(Notice notice) {
        Passport.Account creator = server.passport.account(notice.creator);
        Posts.Post post = notice.postId == null ? null : server.posts.post(notice.postId);
        JSONObject json = CloudServer.json("id", notice.id, "appid", "", "type", notice.type, "target_id", notice.targetId,
                "creator", notice.creator, "tuid", notice.tuid, "create_time", notice.createTime, "content", notice.content,
                "status", 1, "contentType", notice.contentType,
                "user_info", creator == null ? new JSONObject() : Users.base(creator),
                "target_object", post != null ? server.posts.json(post, notice.tuid) : notice.target);
        return notice.source == null ? json : CloudServer.put(json, "source_object", notice.source);
    }
}
