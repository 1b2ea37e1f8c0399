/*
 * Part of the cloud server replacement (see CloudServer): the app's activity reports
 * ("appmanagement/datareport"). alive keeps who reported, from which device and network, and when.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class DataReport extends Service {
    /** The alive reports, oldest first. */
    final List<JSONObject> alive = new ArrayList<JSONObject>();

    DataReport(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "alive":
                alive.add(CloudServer.json("uid", call.need("uid"), "appid", call.need("appid"), "device_id", call.need("device_id"),
                        "device_model", call.get("device_model"), "network", call.get("network"), "app_version", call.get("app_version"),
                        "time", System.currentTimeMillis() / 1000));
                return CloudServer.ok(null);
            default:
                return null;
        }
    }
}
