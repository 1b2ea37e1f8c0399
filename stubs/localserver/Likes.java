/*
 * Part of the cloud server replacement (see CloudServer): likes ("cloudcommunity/like") of posts,
 * comments and users, by the id of what is liked (oid).
 */
package localserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class Likes extends Service {
    // CommunityDefine.ELikeType
    static final int LIKE_MESSAGE = 1;
    static final int LIKE_COMMENT = 2;

    /** oid to the uids that like it, in the order liked. */
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

    Likes(CloudServer server) {
        super(server);
    }

    @Override
    Object handle(String method, Call call) throws Fail {
        String uid = call.session().account.uid;
        String oid = call.need("oid");
        boolean liked = false;
        synchronized (this) {
            switch (method) {
                case "create":
                    if (!likes.containsKey(oid)) {
                        likes.put(oid, new LinkedHashSet<String>());
                    }
                    liked = likes.get(oid).add(uid);
                    break;
                case "cancel":
                    if (likes.containsKey(oid)) {
                        likes.get(oid).remove(uid);
                    }
                    break;
                default:
                    return null;
            }
        }
        if (liked) { // outside the lock: the notice reads the posts, which read the likes
            server.notices.liked(uid, oid);
        }
        return CloudServer.ok(CloudServer.json("oid", oid, "like_count", count(oid)));
    }

    synchronized int count(String oid) {
        return likes.containsKey(oid) ? likes.get(oid).size() : 0;
    }

    synchronized boolean has(String uid, String oid) {
        return likes.containsKey(oid) && likes.get(oid).contains(uid);
    }
}
