/*
 * Part of the cloud server replacement (see CloudServer): feedback that users send
 * ("cloudcommunity/feedback"), kept with the sender and where it was sent from.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Feedback extends Service {
    final List<JSONObject> posts = new ArrayList<JSONObject>();

    Feedback(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "post":
                return post(call);
            default:
                return null;
        }
    }

    /** FeedbackReqs.Post: content, longi and lati; the answer is the new feedback's id. */
    private JSONObject post(Call call) throws Fail {
        JSONObject post = CloudServer.json("id", posts.size() + 1, "uid", call.session().account.uid,
                "content", call.need("content"), "longi", call.get("longi"), "lati", call.get("lati"),
                "create_time", System.currentTimeMillis() / 1000);
        posts.add(post);
        return CloudServer.ok(CloudServer.json("id", post.optInt("id")));
    }
}
