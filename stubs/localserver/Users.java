/*
 * Part of the cloud server replacement (see CloudServer): the community's user records
 * ("cloudcommunity/user"), built from the passport accounts and the relations.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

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
                JSONObject user = base(account);
                CloudServer.put(user, "background", account.background, "signature", account.signature, "area", String.valueOf(account.area),
                        "stat", server.relations.stat(uid), "growth", server.checkIn.growth(uid));
                users.add(user);
            }
        }
        return Call.page(users, 1, users.size());
    }

    /** The fields CommunityDefine.UserBaseInfo reads. */
    static JSONObject base(Passport.Account account) {
        return CloudServer.json("uid", account.uid, "nick", account.nick, "avatar", account.avatar,
                "avatar_big", account.avatar_big, "gender", account.gender, "status", 0, "v_certification", 0);
    }
}
