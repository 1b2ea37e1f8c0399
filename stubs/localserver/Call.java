/*
 * Part of the cloud server replacement (see CloudServer): one request, its parameters (query and
 * form, as BaseReq sends them), its body and the session of its token.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Call {
    final CloudServer server;
    final Map<String, String> params;
    final byte[] body;

    Call(CloudServer server, Map<String, String> params, byte[] body) {
        this.server = server;
        this.params = params;
        this.body = body;
    }

    String get(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    String need(String name) throws Fail {
        String value = get(name);
        if (value == null) {
            throw new Fail(Fail.PARAMS, name + " missing");
        }
        return value;
    }

    int getInt(String name, int def) throws Fail {
        String value = get(name);
        try {
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail(Fail.PARAMS, name + " is not a number");
        }
    }

    /** The session of the "token" parameter; an unknown token fails with -110. */
    Passport.Session session() throws Fail {
        Passport.Session session = server.passport.session(get("token"));
        if (session == null) {
            throw new Fail(Fail.TOKEN, "token not exists or expired");
        }
        return session;
    }

    /** Ids sent as "[a, b]" (List.toString) or as a JSON array. */
    List<String> ids(String name) throws Fail {
        List<String> ids = new ArrayList<String>();
        for (String id : need(name).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** One page of a list (pages from 1), or -102 when the page is empty. */
    static JSONObject page(List<JSONObject> items, int page, int length) throws Fail {
        JSONArray data = new JSONArray();
        for (int i = Math.max(page - 1, 0) * length; i < items.size() && data.length() < length; i++) {
            data.put(items.get(i));
        }
        if (data.length() == 0) {
            throw new Fail(Fail.NO_DATA, "no data");
        }
        return CloudServer.put(CloudServer.ok(data), "total", items.size());
    }
}
