/*
 * Part of the cloud server replacement (see CloudServer): reports of posts, comments, users
 * ("cloudcommunity/report/post") and chat rooms ("report_sub"), kept for the server's log.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Reports extends Service {

    /** Each report as it came: the reporter and the parameters ReportReqs sends. */
    final List<JSONObject> reports = new ArrayList<JSONObject>();

    Reports(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        if (!method.equals("post") && !method.equals("report_sub")) {
            return null;
        }
        JSONObject report = CloudServer.json("uid", call.session().account.uid, "oid", call.need("oid"),
                "type", call.get("type"), "sub_type", call.get("sub_type"), "reason", call.get("reason"), "content", call.get("content"));
        reports.add(report);
        System.out.println("[report] " + report);
        return CloudServer.ok(report);
    }
}
