/*
 * Part of the cloud server replacement (see CloudServer): the community's user records
 * ("cloudcommunity/user"), built from the passport accounts and the relations.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Users extends Service {

    Users(CloudServer server) {
        super(server);
    }

    @Override
    Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "get":
                return get(call);
            case "get_stat":
                return get(call);
            case "update":
                return update(call);
            case "signin":
            case "list_signin":
            case "list_points_detail":
                return server.checkIn.handle(method, call);
            default:
                return null;
        }
    }

    /** The users of uid_array that exist, as CommunityDefine.UserInfo; none gives -102. */
    private JSONObject get(Call call) throws Fail {
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (String uid : call.ids("uid_array")) {
            Passport.Account account = server.passport.account(uid);
            if (account != null) {
                users.add(info(account));
            }
        }
        return Call.page(users, 1, users.size());
    }

    /** The caller's settings from content ([{"uid", "fbsl", "bg", ...}]): fbsl (strangers' letters forbidden) and bg (home background). */
    private JSONObject update(Call call) throws Fail {
        Passport.Account account = call.session().account;
        try {
            JSONObject content = new JSONArray(call.need("content")).getJSONObject(0);
            account.forbidStrangerLetter = content.optInt("fbsl", account.forbidStrangerLetter);
            account.background = content.optString("bg", account.background);
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "content is not a json array of one object");
        }
        return CloudServer.ok(new JSONArray().put(info(account)));
    }

    /**
     * CommunityDefine.UserInfo: the base fields, profile, counts, settings and what a user may do
     * (every user publishes text, photos and video, comments with any media, creates chat rooms
     * and shares).
     */
    JSONObject info(Passport.Account account) {
        JSONObject user = base(account);
        return CloudServer.put(user, "background", account.background, "signature", account.signature, "area", String.valueOf(account.area),
                "stat", CloudServer.put(server.relations.stat(account.uid), "message", server.posts.list(account.uid).size()),
                "growth", server.checkIn.growth(account.uid),
                "settings", CloudServer.json("forbid_stranger_letter", account.forbidStrangerLetter, "forbid_comment_me", 0),
                "authority", CloudServer.json("message", 3, "comment", 4, "able_create_subject", 1, "share_message", 0, "share_user", 0));
    }

    /** The fields CommunityDefine.UserBaseInfo reads. */
    static JSONObject base(Passport.Account account) {
        return CloudServer.json("uid", account.uid, "nick", account.nick, "avatar", account.avatar,
                "avatar_big", account.avatar_big, "gender", account.gender, "status", 0, "v_certification", 0);
    }
}
