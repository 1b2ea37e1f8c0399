/*
 * Part of the cloud server replacement (see CloudServer): chats, letters and chat rooms
 * ("cloudcommunity/conversation"), each with its members and messages.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Conversations extends Service {
    // ConversationDefine.EType
    static final int PRIVATE = 0;
    static final int GROUP = 1;
    static final int LETTER = 2;
    static final int SUBJECT = 3;

    static class Conversation {
        long id;
        int type;
        String creator;
        String title = "";
        long createTime;
        long activeTime;
        Set<String> members = new LinkedHashSet<String>();
        /** In the shape ConversationResps.Message parses, oldest first. */
        List<JSONObject> messages = new ArrayList<JSONObject>();

        /** The fields ConversationResps.Conversation reads, with the last count messages. */
        JSONObject toJson(int count) {
            JSONArray last = new JSONArray();
            for (int i = Math.max(messages.size() - count, 0); i < messages.size(); i++) {
                last.put(messages.get(i));
            }
            return CloudServer.json("id", id, "type", type, "creator", creator, "title", title,
                    "create_time", createTime, "all_active_time", activeTime, "member_count", members.size(),
                    "message_count", messages.size(), "status", 0, "message", last);
        }
    }

    private final List<Conversation> conversations = new ArrayList<Conversation>();

    Conversations(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "list":
                return list(call);
            default:
                return null;
        }
    }

    /**
     * The caller's conversations, most recently active first. type is a
     * ConversationReqs.List.EListType ordinal (CHAT, PRIVATE, LETTER, ALL, SUBJECT); without it
     * every kind but letters.
     */
    private JSONObject list(Call call) throws Fail {
        String uid = call.session().account.uid;
        int listType = call.getInt("type", -1);
        int count = call.getInt("msg_count", 1);
        List<Conversation> mine = new ArrayList<Conversation>();
        for (Conversation conv : conversations) {
            if (conv.members.contains(uid) && listed(listType, conv.type)) {
                mine.add(conv);
            }
        }
        Collections.sort(mine, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.activeTime, a.activeTime);
            }
        });
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Conversation conv : mine) {
            items.add(conv.toJson(count));
        }
        return Call.page(items, call.getInt("page", 1), call.getInt("page_length", 20));
    }

    private static boolean listed(int listType, int type) {
        switch (listType) {
            case 0:
                return type == PRIVATE || type == GROUP;
            case 1:
                return type == PRIVATE;
            case 2:
                return type == LETTER;
            case 3:
                return true;
            case 4:
                return type == SUBJECT;
            default:
                return type != LETTER;
        }
    }
}
