/*
 * Part of the cloud server replacement (see CloudServer): the statistics log service
 * ("hlogsys/hlogsys"). It keeps the pushed logs by namespace and category.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class HLog extends Service {
    /** "namespace/category" to the logs pushed there: JSON objects, or the text of a data_info that is not an array. */
    final Map<String, List<Object>> logs = new HashMap<String, List<Object>>();

    HLog(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "push":
                return push(call);
            default:
                return null;
        }
    }

    private Object push(Call call) throws Fail {
        String key = call.need("namespace") + "/" + call.need("category");
        List<Object> list = logs.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            logs.put(key, list);
        }
        String info = call.need("data_info");
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        } catch (JSONException e) {
            list.add(info);
        }
        return CloudServer.ok(null);
    }
}
