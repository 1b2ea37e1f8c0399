/*
 * Part of the cloud server replacement (see CloudServer): the real-time push service
 * ("upgc_realpush/client"). A client id joins channels for a number of seconds; events published
 * to a channel queue up for each client in it, and a pull hands them over, or waits a while and
 * answers with none.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RealPush extends Service {
    /** How long a pull waits for an event, in milliseconds (the app reads for 20 s). */
    static final long PULL_WAIT = 5000;

    static class Client {
        /** channel to the time its join runs out, in milliseconds. */
        final Map<String, Long> channels = new HashMap<String, Long>();
        final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<JSONObject>();
    }

    private final Map<String, Client> clients = new HashMap<String, Client>();

    RealPush(CloudServer server) {
        super(server);
    }

    @Override
    Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "join":
                return join(call);
            case "quit":
                return quit(call);
            case "pull":
                return pull(call);
            default:
                return null;
        }
    }

    /** cids: {"channel":{"app":...,"expire_time":seconds}, ...} */
    private synchronized JSONObject join(Call call) throws Fail {
        Client client = client(call.need("id"));
        try {
            JSONObject cids = new JSONObject(call.need("cids"));
            for (Iterator<String> it = cids.keys(); it.hasNext(); ) {
                String cid = it.next();
                long seconds = cids.getJSONObject(cid).optLong("expire_time", 600);
                client.channels.put(cid, System.currentTimeMillis() + seconds * 1000);
            }
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "cids is not a json object");
        }
        return CloudServer.ok(null);
    }

    /** cids: ["channel", ...] */
    private synchronized JSONObject quit(Call call) throws Fail {
        Client client = client(call.need("id"));
        try {
            JSONArray cids = new JSONArray(call.need("cids"));
            for (int i = 0; i < cids.length(); i++) {
                client.channels.remove(cids.getString(i));
            }
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "cids is not a json array");
        }
        return CloudServer.ok(null);
    }

    /** The queued events under "messages", as CloudNotifyAPI.pull reads them. */
    private JSONObject pull(Call call) throws Fail {
        Client client;
        synchronized (this) {
            client = client(call.need("id"));
        }
        List<JSONObject> events = new ArrayList<JSONObject>();
        try {
            JSONObject first = client.events.poll(PULL_WAIT, TimeUnit.MILLISECONDS);
            if (first != null) {
                events.add(first);
                client.events.drainTo(events);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return CloudServer.put(CloudServer.ok(null), "messages", new JSONArray(events));
    }

    /** Queues {"cmd":cmd,"data":data} for every client whose join to the channel still runs. */
    synchronized void publish(String channel, String cmd, JSONObject data) {
        long now = System.currentTimeMillis();
        for (Client client : clients.values()) {
            Long until = client.channels.get(channel);
            if (until != null && until > now) {
                client.events.add(CloudServer.json("cmd", cmd, "data", data));
            }
        }
    }

    /** Whether a client's join to the channel still runs. */
    synchronized boolean joined(String channel) {
        for (Client client : clients.values()) {
            Long until = client.channels.get(channel);
            if (until != null && until > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private Client client(String id) {
        Client client = clients.get(id);
        if (client == null) {
            client = new Client();
            clients.put(id, client);
        }
        return client;
    }
}
