/*
 * Part of the cloud server replacement (see CloudServer): who follows whom
 * ("cloudcommunity/relation"). Each follow gets a growing sid, the cursor the lists page by. The
 * timeline is the posts of the users one follows (and one's own), read from the post store; as
 * a timeline delivered to followers, what one unfollows keeps the posts already in it, and "not
 * interested" takes an author out of it.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Relations extends Service {
    // CommunityDefine.ERelationType
    static final int NONE = 0;
    static final int FOLLOW = 1;
    static final int FOLLOWED = 2;
    static final int BOTH = 3;

    static class Follow {
        long sid;
        long createTime;
        /** What the follower set for the user it follows (RELATION_UPDATE): remark_name and the rest. */
        final JSONObject settings = new JSONObject();
    }

    /** uid to the users it stopped following, with the time it did: their posts until then stay in its timeline. */
    private final Map<String, Map<String, Long>> unfollowed = new HashMap<String, Map<String, Long>>();
    /** uid to the authors it hid from its timeline ("not interested"). */
    private final Map<String, Set<String>> uninteresting = new HashMap<String, Set<String>>();
    /** uid to the users it follows, in the order followed. */
    private final Map<String, LinkedHashMap<String, Follow>> subscribes = new HashMap<String, LinkedHashMap<String, Follow>>();
    private long lastSid;

    Relations(CloudServer server) {
        super(server);
    }

    @Override
    Object handle(String method, Call call) throws Fail {
        // these read the post store, which reads follows under its own lock: not under this one
        switch (method) {
            case "timeline":
                return timeline(call);
            case "has_newer":
                return hasNewer(call);
            default:
                return handleLocked(method, call);
        }
    }

    private synchronized Object handleLocked(String method, Call call) throws Fail {
        switch (method) {
            case "subscribes":
                return listSubscribes(call);
            case "friends":
                return listFriends(call);
            case "followers":
                return listFollowers(call);
            case "show":
                return show(call);
            case "update":
                return update(call);
            case "create":
                return create(call);
            case "destroy":
                return destroy(call);
            case "add_uninteresting":
                return addUninteresting(call);
            default:
                return null;
        }
    }

    /**
     * The users that uid (the caller when not given) follows, newest first, count at a time below
     * max_sid.
     */
    private JSONObject listSubscribes(Call call) throws Fail {
        String uid = call.get("uid") != null ? call.get("uid") : call.session().account.uid;
        String maxSid = call.get("max_sid");
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (Map.Entry<String, Follow> entry : following(uid).entrySet()) {
            Follow follow = entry.getValue();
            Passport.Account account = server.passport.account(entry.getKey());
            if (account != null && (maxSid == null || follow.sid < Long.parseLong(maxSid))) {
                users.add(0, relationUser(uid, account, follow));
            }
        }
        return Call.page(users, 1, call.getInt("count", 20));
    }

    /** The users that follow uid (the caller when not given) and that uid follows back, newest first. */
    private JSONObject listFriends(Call call) throws Fail {
        return listFollowers(call, true);
    }

    private JSONObject listFollowers(Call call) throws Fail {
        return listFollowers(call, false);
    }

    /** The users that follow uid (the caller when not given), newest follow first, below max_sid. */
    private JSONObject listFollowers(Call call, boolean friendsOnly) throws Fail {
        String uid = call.get("uid") != null ? call.get("uid") : call.session().account.uid;
        String maxSid = call.get("max_sid");
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (Map.Entry<String, LinkedHashMap<String, Follow>> entry : subscribes.entrySet()) {
            Follow follow = entry.getValue().get(uid);
            Passport.Account account = server.passport.account(entry.getKey());
            if (follow != null && account != null && (maxSid == null || follow.sid < Long.parseLong(maxSid))
                    && (!friendsOnly || following(uid).containsKey(entry.getKey()))) {
                users.add(relationUser(uid, account, follow));
            }
        }
        Collections.sort(users, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("sid"), a.optLong("sid"));
            }
        });
        return Call.page(users, 1, call.getInt("count", 20));
    }

    /** The caller's relation to each user of friend_uid_array, as RelationShowResp. */
    private JSONObject show(Call call) throws Fail {
        String uid = call.session().account.uid;
        JSONArray data = new JSONArray();
        for (String target : call.ids("friend_uid_array")) {
            data.put(CloudServer.json("target_uid", target, "type", type(uid, target)));
        }
        return CloudServer.ok(data);
    }

    /** The caller's remark and settings for a user it follows. */
    private JSONObject update(Call call) throws Fail {
        String uid = call.session().account.uid;
        String friend = call.need("friend_uid");
        Follow follow = following(uid).get(friend);
        if (follow == null) {
            throw new Fail(-117, "not following " + friend);
        }
        for (String key : new String[] {"remark_name", "remark_description", "tags", "friend_prevent", "follower_prevent"}) {
            if (call.get(key) != null) {
                String value = call.get(key);
                CloudServer.put(follow.settings, key, key.endsWith("_prevent") ? (Object) ("true".equals(value) ? 1 : 0) : value);
            }
        }
        return CloudServer.ok(CloudServer.json("uid", uid, "friend_uid", friend));
    }

    /** Another user as CommunityResps.RelationUser in owner's lists: its follow's sid, owner's relation to it and remark. */
    private JSONObject relationUser(String owner, Passport.Account account, Follow follow) {
        JSONObject user = Users.base(account);
        CloudServer.put(user, "sid", follow.sid, "create_time", follow.createTime, "type", type(owner, account.uid),
                "signature", account.signature, "background", account.background, "area", String.valueOf(account.area));
        Follow own = following(owner).get(account.uid);
        if (own != null) {
            try {
                for (java.util.Iterator<String> keys = own.settings.keys(); keys.hasNext();) {
                    String key = keys.next();
                    user.put(key, own.settings.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return user;
    }

    /** ERelationType of uid to target: follows, is followed by, both or none. */
    private int type(String uid, String target) {
        boolean follows = following(uid).containsKey(target);
        boolean followed = following(target).containsKey(uid);
        return follows && followed ? BOTH : follows ? FOLLOW : followed ? FOLLOWED : NONE;
    }

    /** RELATION_CREATE: the caller follows each user of friend_uid_array that exists. */
    private JSONObject create(Call call) throws Fail {
        String uid = call.session().account.uid;
        JSONArray results = new JSONArray();
        for (String friend : call.ids("friend_uid_array")) {
            Passport.Account account = server.passport.account(friend);
            boolean success = account != null && !friend.equals(uid);
            JSONObject result = CloudServer.json("uid", uid, "friend_uid", friend, "success", String.valueOf(success));
            if (success) {
                if (!subscribes.containsKey(uid)) {
                    subscribes.put(uid, new LinkedHashMap<String, Follow>());
                }
                if (!subscribes.get(uid).containsKey(friend)) {
                    Follow follow = new Follow();
                    follow.sid = ++lastSid;
                    follow.createTime = System.currentTimeMillis() / 1000;
                    subscribes.get(uid).put(friend, follow);
                    server.notices.followed(uid, friend, true);
                }
                hidden(uid).remove(friend);
                left(uid).remove(friend);
                CloudServer.put(result, "relation", relationUser(uid, account, subscribes.get(uid).get(friend)));
            } else {
                CloudServer.put(result, "description", account == null ? "no such user" : "can't follow oneself");
            }
            results.put(result);
        }
        return CloudServer.ok(results);
    }

    /** RELATION_DESTROY: the caller stops following friend_uid. */
    private JSONObject destroy(Call call) throws Fail {
        String uid = call.session().account.uid;
        String friend = call.need("friend_uid");
        if (following(uid).remove(friend) != null) {
            server.notices.followed(uid, friend, false);
            if (!unfollowed.containsKey(uid)) {
                unfollowed.put(uid, new HashMap<String, Long>());
            }
            unfollowed.get(uid).put(friend, System.currentTimeMillis() / 1000);
        }
        return CloudServer.ok(CloudServer.json("uid", uid, "friend_uid", friend, "success", "true"));
    }

    /**
     * RELATION_TIMELINE: the posts of the caller and of the users it follows, but those it hid,
     * newest first, count at a time older than max_msgid (newer than min_msgid when given); the
     * answer's max_msgid is the cursor of the next page.
     */
    private JSONObject timeline(Call call) throws Fail {
        String uid = call.session().account.uid;
        String max = call.get("max_msgid");
        String min = call.get("min_msgid");
        int count = call.getInt("count", 30);
        JSONArray page = new JSONArray();
        List<Posts.Post> posts = timeline(uid);
        String last = null;
        for (Posts.Post post : posts) {
            if (page.length() < count && (max == null || Long.parseLong(post.id) < Long.parseLong(max))
                    && (min == null || Long.parseLong(post.id) > Long.parseLong(min))) {
                page.put(server.posts.json(post, uid));
                last = post.id;
            }
        }
        if (page.length() == 0) {
            throw new Fail(Fail.NO_DATA, "no data");
        }
        return CloudServer.put(CloudServer.ok(CloudServer.json("data", page, "max_msgid", last)), "total", posts.size());
    }

    /** RELATION_HAS_NEWER: the id of the newest post of the caller's timeline when it is newer than last_msgid, else "". */
    private JSONObject hasNewer(Call call) throws Fail {
        List<Posts.Post> posts = timeline(call.session().account.uid);
        String last = call.get("last_msgid");
        boolean newer = !posts.isEmpty() && (last == null || Long.parseLong(posts.get(0).id) > Long.parseLong(last));
        return CloudServer.ok(newer ? posts.get(0).id : "");
    }

    /** RELATION_ADD_UNINTERESTING: the caller's timeline no longer shows target_uid's posts (until it follows again). */
    private JSONObject addUninteresting(Call call) throws Fail {
        String uid = call.session().account.uid;
        String target = call.need("target_uid");
        if (!uninteresting.containsKey(uid)) {
            uninteresting.put(uid, new HashSet<String>());
        }
        uninteresting.get(uid).add(target);
        return CloudServer.ok(CloudServer.json("uid", uid, "target_uid", target));
    }

    private synchronized Set<String> hidden(String uid) {
        Set<String> set = uninteresting.get(uid);
        return set == null ? new HashSet<String>() : set;
    }

    private synchronized Map<String, Long> left(String uid) {
        Map<String, Long> map = unfollowed.get(uid);
        return map == null ? new HashMap<String, Long>() : map;
    }

    /**
     * The posts of uid and of those it follows (or followed when they were posted) and did not
     * hide, newest first.
     */
    private List<Posts.Post> timeline(String uid) {
        List<Posts.Post> posts = new ArrayList<Posts.Post>();
        for (Posts.Post post : server.posts.list(null)) {
            Long left = left(uid).get(post.uid);
            boolean followed = follows(uid, post.uid) || (left != null && post.createTime <= left);
            if (post.uid.equals(uid) || (followed && !hidden(uid).contains(post.uid))) {
                posts.add(post);
            }
        }
        return posts;
    }

    synchronized boolean follows(String uid, String other) {
        return following(uid).containsKey(other);
    }

    private Map<String, Follow> following(String uid) {
        Map<String, Follow> map = subscribes.get(uid);
        return map == null ? new HashMap<String, Follow>() : map;
    }

    /** The counts CommunityDefine.UserStat reads. */
    synchronized JSONObject stat(String uid) {
        int followers = 0;
        int friends = 0;
        for (Map.Entry<String, LinkedHashMap<String, Follow>> entry : subscribes.entrySet()) {
            if (entry.getValue().containsKey(uid)) {
                followers++;
                if (following(uid).containsKey(entry.getKey())) {
                    friends++;
                }
            }
        }
        return CloudServer.json("follower", followers, "subscribe", following(uid).size(), "friend", friends);
    }
}
