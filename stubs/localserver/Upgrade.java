/*
 * Part of the cloud server replacement (see CloudServer): app releases ("appmanagement/upgrade").
 * It starts with none, so the app finds no newer version.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Upgrade extends Service {
    /** Releases in the shape UpgradeResps.Latest parses, with "scope" as an EUpgradeScope ordinal. */
    final List<JSONObject> releases = new ArrayList<JSONObject>();

    Upgrade(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "latest":
                return latest(call);
            default:
                return null;
        }
    }

    /** The release with the highest version_code for the package, os and scope; none gives no data. */
    private JSONObject latest(Call call) throws Fail {
        String pkg = call.get("package");
        JSONObject latest = null;
        for (JSONObject release : releases) {
            if (release.optString("package").equals(pkg)
                    && release.optString("device_os").equals(call.get("device_os"))
                    && release.optString("scope").equals(call.get("scope"))
                    && (latest == null || release.optInt("version_code") > latest.optInt("version_code"))) {
                latest = release;
            }
        }
        return CloudServer.ok(latest);
    }
}
