/*
 * Part of the cloud server replacement (see CloudServer): each user's favourites
 * ("cloudcommunity/favorite"), listed newest first in the shape FavoriteResps.FavoriteResp parses.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Favorites extends Service {
    // CommunityDefine.EFavoriteType
    static final int FAVORITE_MESSAGE = 1;

    static class Favorite {
        String id;
        String oid;
        int type;
        long createTime = System.currentTimeMillis() / 1000;
    }

    /** uid to its favourites by oid, in the order added. */
    private final Map<String, LinkedHashMap<String, Favorite>> favorites = new HashMap<String, LinkedHashMap<String, Favorite>>();
    private long lastId;

    Favorites(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        String uid = call.session().account.uid;
        if (!favorites.containsKey(uid)) {
            favorites.put(uid, new LinkedHashMap<String, Favorite>());
        }
        Map<String, Favorite> mine = favorites.get(uid);
        switch (method) {
            case "create":
                Favorite favorite = new Favorite();
                favorite.id = String.valueOf(++lastId);
                favorite.oid = call.need("oid");
                favorite.type = call.getInt("type", FAVORITE_MESSAGE);
                mine.put(favorite.oid, favorite);
                return CloudServer.ok(CloudServer.json("id", favorite.id, "oid", favorite.oid));
            case "cancel":
                mine.remove(call.need("oid"));
                return CloudServer.ok(CloudServer.json("oid", call.get("oid")));
            case "list":
                return list(mine, call);
            default:
                return null;
        }
    }

    /** The caller's favourite posts that still stand, newest first, page_length (20) a page. */
    private JSONObject list(Map<String, Favorite> mine, Call call) throws Fail {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Favorite favorite : mine.values()) {
            Posts.Post post = server.posts.post(favorite.oid);
            if (favorite.type == FAVORITE_MESSAGE && post != null && post.status != Posts.DELETED) {
                items.add(0, CloudServer.json("id", favorite.id, "content_id", favorite.oid, "type", favorite.type,
                        "create_time", favorite.createTime, "content", server.posts.json(post, call)));
            }
        }
        return Call.page(items, call.getInt("page", 1), call.getInt("page_length", 20));
    }

    synchronized boolean has(String uid, String oid) {
        return favorites.containsKey(uid) && favorites.get(uid).containsKey(oid);
    }

    /** How many users keep oid. */
    synchronized int count(String oid) {
        int count = 0;
        for (Map<String, Favorite> mine : favorites.values()) {
            if (mine.containsKey(oid)) {
                count++;
            }
        }
        return count;
    }
}
