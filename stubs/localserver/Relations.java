/*
 * Part of the cloud server replacement (see CloudServer): who follows whom
 * ("cloudcommunity/relation"). Each follow gets a growing sid, the cursor the lists page by.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Relations extends Service {
    // CommunityDefine.ERelationType
    static final int FOLLOW = 1;
    static final int BOTH = 3;

    static class Follow {
        long sid;
        long createTime;
    }

    /** uid to the users it follows, in the order followed. */
    private final Map<String, LinkedHashMap<String, Follow>> subscribes = new HashMap<String, LinkedHashMap<String, Follow>>();
    private long lastSid;

    Relations(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "subscribes":
                return listSubscribes(call);
            case "create":
                return create(call);
            case "destroy":
                return destroy(call);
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
                JSONObject user = Users.base(account);
                CloudServer.put(user, "sid", follow.sid, "create_time", follow.createTime,
                        "type", following(entry.getKey()).containsKey(uid) ? BOTH : FOLLOW,
                        "signature", account.signature, "background", account.background, "area", String.valueOf(account.area));
                users.add(0, user);
            }
        }
        return Call.page(users, 1, call.getInt("count", 20));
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
                }
                JSONObject user = Users.base(account);
                CloudServer.put(user, "type", follows(friend, uid) ? BOTH : FOLLOW, "signature", account.signature);
                CloudServer.put(result, "relation", user);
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
        following(uid).remove(friend);
        return CloudServer.ok(CloudServer.json("uid", uid, "friend_uid", friend, "success", "true"));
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
