/*
 * Part of the cloud server replacement (see CloudServer): chats, letters and chat rooms
 * ("cloudcommunity/conversation"), each with its members and messages. A message sent, and each
 * change of members, title or room, is a message of the conversation that goes to every member's
 * real-time push channel (the uid) as "conversation" ("letter" for letters). A member's role
 * (member, manager, owner) decides what the member may do to others.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Conversations extends Service {
    // ConversationDefine.EType
    static final int PRIVATE = 0;
    static final int GROUP = 1;
    static final int LETTER = 2;
    static final int SUBJECT = 3;
    // ConversationDefine.EMemberRole
    static final int MEMBER = 0;
    static final int MANAGER = 3;
    static final int BOSS = 9;
    // ConversationDefine.EMessageType of the messages the server writes
    static final int ADD_MEMBER = 100;
    static final int DEL_MEMBER = 101;
    static final int CHG_TITLE = 102;
    static final int DESTROY = 105;
    static final int SUBJECT_CHANGE = 106;
    // ErrorCode
    static final int NOT_ALLOWED = -117;
    static final int CONV_NOT_EXIST = -142;
    static final int NOT_IN_CONV = -144;

    static class Member {
        String uid;
        long id;
        int role = MEMBER;
        String nick = "";
        long createTime = now();
        boolean silent;
        boolean favorite;
        boolean top;
        /** Deleted from this member's list until the next message. */
        boolean hidden;
        /** The messages up to this id are cleared for this member. */
        long clearedTo;
    }

    static class Conversation {
        long id;
        int type;
        String creator;
        String title = "";
        long createTime = now();
        long activeTime = createTime;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        /** In the shape ConversationResps.Message parses, oldest first. */
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        /** A chat room's ConversationDefine.SubjectContent. */
        JSONObject subject;
    }

    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private long lastConvId = 1000;
    private long lastMessageId = 5000;
    private long lastMemberId;

    Conversations(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "list":
                return list(call, call.getInt("type", -1));
            case "list_letter":
                return list(call, 2);
            case "get":
                return get(call);
            case "create":
                return create(call);
            case "update":
                return update(call);
            case "delete":
                mine(call).hidden = true;
                return CloudServer.ok(null);
            case "add_members":
                return addMembers(call);
            case "delete_member":
                return deleteMember(call);
            case "list_member":
                return listMembers(call);
            case "update_member":
                return updateMember(call);
            case "send_message":
                return sendMessage(call);
            case "list_message":
                return listMessages(call);
            case "add_favorite":
            case "remove_favorite":
                mine(call).favorite = method.equals("add_favorite");
                return CloudServer.ok(null);
            case "get_favorite":
                return favorites(call);
            case "create_subject":
                return createSubject(call);
            case "get_subject":
                return CloudServer.ok(toJson(conversation(call), uid(call), 1, true));
            case "update_subject":
                return updateSubject(call);
            case "join_subject":
                return joinSubject(call);
            case "destroy_subject":
                return destroySubject(call);
            case "list_subject":
                return listSubjects(call);
            default:
                return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String uid(Call call) throws Fail {
        return call.session().account.uid;
    }

    /** The conversation of conv_id; -142 when there is none. */
    private Conversation conversation(Call call) throws Fail {
        long id;
        try {
            id = Long.parseLong(call.need("conv_id"));
        } catch (NumberFormatException e) {
            throw new Fail(Fail.PARAMS, "conv_id is not a number");
        }
        Conversation conv = find(id);
        if (conv == null) {
            throw new Fail(CONV_NOT_EXIST, "conversation not exists");
        }
        return conv;
    }

    /** The SubjectContent of chat room id (a decimal string), as its home shows it to outsiders; null when none. */
    synchronized JSONObject subject(String id) {
        Conversation conv;
        try {
            conv = find(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return conv == null || conv.subject == null ? null : CloudServer.put(copy(conv.subject), "inside", false, "nick", "");
    }

    private Conversation find(long id) {
        for (Conversation conv : conversations) {
            if (conv.id == id) {
                return conv;
            }
        }
        return null;
    }

    /** The caller's member entry in conv_id; -144 when the caller is not in it. */
    private Member mine(Call call) throws Fail {
        Member member = conversation(call).members.get(uid(call));
        if (member == null) {
            throw new Fail(NOT_IN_CONV, "not in conversation");
        }
        return member;
    }

    /** The fields ConversationResps.Conversation reads, as uid sees them, with the last count messages. */
    private JSONObject toJson(Conversation conv, String uid, int count, boolean withMembers) {
        Member me = conv.members.get(uid);
        List<JSONObject> visible = visible(conv, me);
        JSONArray last = new JSONArray();
        for (int i = Math.max(visible.size() - count, 0); i < visible.size(); i++) {
            last.put(visible.get(i));
        }
        JSONArray avatars = new JSONArray();
        String tuid = null;
        for (Member member : conv.members.values()) {
            if (avatars.length() < 9) {
                avatars.put(user(member).optString("avatar"));
            }
            if (!member.uid.equals(uid) && (conv.type == PRIVATE || conv.type == LETTER)) {
                tuid = member.uid;
            }
        }
        JSONObject json = CloudServer.json("id", conv.id, "type", conv.type, "creator", conv.creator, "title", conv.title,
                "create_time", conv.createTime, "all_active_time", conv.activeTime, "member_count", conv.members.size(),
                "message_count", conv.messages.size(), "status", 0, "message", last, "avatar", avatars,
                "my_msgid", conv.messages.isEmpty() ? 0 : conv.messages.get(conv.messages.size() - 1).optLong("id"));
        if (tuid != null) {
            CloudServer.put(json, "tuid", tuid);
        }
        if (me != null) {
            CloudServer.put(json, "silent", me.silent, "favorite", me.favorite, "top", me.top, "message_id", me.clearedTo);
        }
        if (conv.subject != null) {
            JSONObject content = copy(conv.subject);
            CloudServer.put(content, "inside", me != null, "nick", me == null ? "" : me.nick);
            CloudServer.put(json, "content", content);
        }
        if (withMembers) {
            JSONArray members = new JSONArray();
            for (Member member : conv.members.values()) {
                members.put(memberJson(conv, member));
            }
            CloudServer.put(json, "member_array", members);
        }
        return json;
    }

    private static List<JSONObject> visible(Conversation conv, Member me) {
        List<JSONObject> visible = new ArrayList<JSONObject>();
        for (JSONObject message : conv.messages) {
            if (me == null || message.optLong("id") > me.clearedTo) {
                visible.add(message);
            }
        }
        return visible;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's UserBaseInfo fields. */
    private JSONObject user(Member member) {
        Passport.Account account = server.passport.account(member.uid);
        return account == null ? CloudServer.json("uid", member.uid, "nick", "", "avatar", "") : Users.base(account);
    }

    /** The fields ConversationResps.Member reads; the nick is the one set in the conversation, else the user's. */
    private JSONObject memberJson(Conversation conv, Member member) {
        JSONObject json = user(member);
        if (!member.nick.isEmpty()) {
            CloudServer.put(json, "nick", member.nick);
        }
        return CloudServer.put(json, "id", member.id, "cid", conv.id, "status", 0, "create_time", member.createTime,
                "message_id", member.clearedTo, "role", member.role);
    }

    private Member addMember(Conversation conv, String uid, int role) throws Fail {
        if (server.passport.account(uid) == null) {
            throw new Fail(Fail.PARAMS, "no such user: " + uid);
        }
        Member member = conv.members.get(uid);
        if (member == null) {
            member = new Member();
            member.uid = uid;
            member.id = ++lastMemberId;
            member.role = role;
            conv.members.put(uid, member);
        }
        return member;
    }

    private Conversation newConversation(int type, String creator) {
        Conversation conv = new Conversation();
        conv.id = ++lastConvId;
        conv.type = type;
        conv.creator = creator;
        conversations.add(conv);
        return conv;
    }

    /**
     * Appends a message from uid and pushes it to every member; a deleted conversation comes back
     * to the lists of those who deleted it.
     */
    private JSONObject post(Conversation conv, String uid, int type, String content, String order) {
        Member sender = conv.members.get(uid);
        JSONObject userInfo = sender != null ? user(sender)
                : Users.base(server.passport.account(uid));
        JSONObject message = CloudServer.json("id", ++lastMessageId, "cid", conv.id, "uid", uid,
                "nick", sender != null && !sender.nick.isEmpty() ? sender.nick : userInfo.optString("nick"),
                "content", content, "type", type, "status", 0, "create_time", now(), "user_info", userInfo);
        if (order != null) {
            CloudServer.put(message, "order", order);
        }
        conv.messages.add(message);
        conv.activeTime = now();
        for (Member member : conv.members.values()) {
            member.hidden = false;
        }
        publish(conv, message);
        return message;
    }

    private void publish(Conversation conv, JSONObject message) {
        for (String uid : conv.members.keySet()) {
            server.realPush.publish(uid, conv.type == LETTER ? "letter" : "conversation", message);
        }
    }

    /** Members as ADD_MEMBER's content lists them. */
    private JSONArray membersContent(Conversation conv, List<String> uids) {
        JSONArray array = new JSONArray();
        for (String uid : uids) {
            array.put(memberJson(conv, conv.members.get(uid)));
        }
        return array;
    }

    /**
     * The caller's conversations, most recently active first. type is a
     * ConversationReqs.List.EListType ordinal (CHAT, PRIVATE, LETTER, ALL, SUBJECT); without it
     * every kind but letters.
     */
    private JSONObject list(Call call, int listType) throws Fail {
        String uid = uid(call);
        int count = call.getInt("msg_count", 1);
        List<Conversation> mine = new ArrayList<Conversation>();
        for (Conversation conv : conversations) {
            Member me = conv.members.get(uid);
            if (me != null && !me.hidden && listed(listType, conv.type)) {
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
            items.add(toJson(conv, uid, count, false));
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

    /** The conversations of conv_id_array that exist; none gives -142. */
    private JSONObject get(Call call) throws Fail {
        String uid = uid(call);
        JSONArray found = new JSONArray();
        for (String id : call.ids("conv_id_array")) {
            Conversation conv = find(Long.parseLong(id));
            if (conv != null) {
                found.put(toJson(conv, uid, 1, false));
            }
        }
        if (found.length() == 0) {
            throw new Fail(CONV_NOT_EXIST, "conversation not exists");
        }
        return CloudServer.ok(found);
    }

    /**
     * Two people: their one chat, a private chat when they follow each other, else a letter.
     * More: a new group chat owned by the caller, announced with ADD_MEMBER.
     */
    private JSONObject create(Call call) throws Fail {
        String uid = uid(call);
        List<String> uids = new ArrayList<String>();
        uids.add(uid);
        for (String id : call.ids("member_array")) {
            if (!uids.contains(id)) {
                uids.add(id);
            }
        }
        if (uids.size() < 2) {
            throw new Fail(Fail.PARAMS, "member_array needs another user");
        }
        if (uids.size() == 2) {
            String other = uids.get(1);
            for (Conversation conv : conversations) {
                if ((conv.type == PRIVATE || conv.type == LETTER) && conv.members.containsKey(uid) && conv.members.containsKey(other)) {
                    conv.members.get(uid).hidden = false;
                    return CloudServer.ok(toJson(conv, uid, 1, true));
                }
            }
            boolean friends = server.relations.follows(uid, other) && server.relations.follows(other, uid);
            Conversation conv = newConversation(friends ? PRIVATE : LETTER, uid);
            addMember(conv, uid, MEMBER);
            addMember(conv, other, MEMBER);
            return CloudServer.ok(toJson(conv, uid, 1, true));
        }
        Conversation conv = newConversation(GROUP, uid);
        for (String id : uids) {
            addMember(conv, id, id.equals(uid) ? BOSS : MEMBER);
        }
        post(conv, uid, ADD_MEMBER, membersContent(conv, uids).toString(), null);
        return CloudServer.ok(toJson(conv, uid, 1, true));
    }

    /** A member renames the group chat (announced with CHG_TITLE) or sets their own flags. */
    private JSONObject update(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        String title = call.get("title");
        if (title != null && !title.equals(conv.title)) {
            conv.title = title;
            post(conv, me.uid, CHG_TITLE, title, null);
        }
        if (call.get("silent") != null) {
            me.silent = Boolean.parseBoolean(call.get("silent"));
        }
        if (call.get("favorite") != null) {
            me.favorite = Boolean.parseBoolean(call.get("favorite"));
        }
        if (call.get("top") != null) {
            me.top = Boolean.parseBoolean(call.get("top"));
        }
        return CloudServer.ok(new JSONArray().put(toJson(conv, me.uid, 1, false)));
    }

    /**
     * Adds people to a group chat or room; added to a chat of two, they form a new group with
     * both instead.
     */
    private JSONObject addMembers(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        List<String> added = new ArrayList<String>();
        if (conv.type == PRIVATE || conv.type == LETTER) {
            Conversation group = newConversation(GROUP, me.uid);
            for (String uid : conv.members.keySet()) {
                addMember(group, uid, uid.equals(me.uid) ? BOSS : MEMBER);
                added.add(uid);
            }
            conv = group;
        }
        for (String uid : call.ids("member_array")) {
            if (!conv.members.containsKey(uid)) {
                addMember(conv, uid, MEMBER);
                added.add(uid);
            }
        }
        if (!added.isEmpty()) {
            post(conv, me.uid, ADD_MEMBER, membersContent(conv, added).toString(), null);
        }
        return CloudServer.ok(toJson(conv, me.uid, 1, true));
    }

    /**
     * Anyone leaves (memberid is the caller); removing someone else takes a manager whose role is
     * above theirs (-117). Announced with DEL_MEMBER, to the one removed too.
     */
    private JSONObject deleteMember(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        Member target = conv.members.get(call.need("memberid"));
        if (target == null) {
            throw new Fail(NOT_IN_CONV, "not in conversation");
        }
        if (target != me && (me.role < MANAGER || me.role <= target.role)) {
            throw new Fail(NOT_ALLOWED, "not allowed");
        }
        post(conv, me.uid, DEL_MEMBER, memberJson(conv, target).toString(), null);
        conv.members.remove(target.uid);
        return CloudServer.ok(toJson(conv, me.uid, 1, true));
    }

    /** A room's members anyone may see; other chats' only their members (-144). */
    private JSONObject listMembers(Call call) throws Fail {
        Conversation conv = conversation(call);
        if (conv.type != SUBJECT) {
            mine(call);
        }
        List<JSONObject> members = new ArrayList<JSONObject>();
        for (Member member : conv.members.values()) {
            members.add(memberJson(conv, member));
        }
        return Call.page(members, call.getInt("page", 1), call.getInt("page_length", 50));
    }

    /** The caller's own nick, mute setting, flags or cleared history. */
    private JSONObject updateMember(Call call) throws Fail {
        Member me = mine(call);
        if (call.get("memberid") != null && !call.get("memberid").equals(me.uid)) {
            throw new Fail(NOT_ALLOWED, "not allowed");
        }
        if (call.get("nick") != null) {
            me.nick = call.get("nick");
        }
        if (call.get("setting") != null) {
            me.silent = call.getInt("setting", 0) == 1;
        }
        if (call.get("issilent") != null) {
            me.silent = Boolean.parseBoolean(call.get("issilent"));
        }
        if (call.get("istop") != null) {
            me.top = Boolean.parseBoolean(call.get("istop"));
        }
        if (call.get("isfavorite") != null) {
            me.favorite = Boolean.parseBoolean(call.get("isfavorite"));
        }
        if (call.get("message_id") != null) {
            me.clearedTo = Long.parseLong(call.get("message_id"));
        }
        return CloudServer.ok(null);
    }

    /** A member's message of any type (text, media, a shared post or user card), pushed to all members. */
    private JSONObject sendMessage(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        return CloudServer.ok(post(conv, me.uid, call.getInt("type", 1), call.need("content"), call.get("order")));
    }

    /**
     * Newest first, count at a time, ids between min_msgid and max_msgid (both left out). A room's
     * messages anyone may read; other chats' only their members, after what they cleared.
     */
    private JSONObject listMessages(Call call) throws Fail {
        Conversation conv = conversation(call);
        Member me = conv.type == SUBJECT ? conv.members.get(uid(call)) : mine(call);
        long min = call.get("min_msgid") == null ? 0 : Long.parseLong(call.get("min_msgid"));
        long max = call.get("max_msgid") == null ? Long.MAX_VALUE : Long.parseLong(call.get("max_msgid"));
        int count = call.getInt("count", 20);
        List<JSONObject> visible = visible(conv, me);
        JSONArray page = new JSONArray();
        for (int i = visible.size() - 1; i >= 0 && page.length() < count; i--) {
            long id = visible.get(i).optLong("id");
            if (id > min && id < max) {
                page.put(visible.get(i));
            }
        }
        if (page.length() == 0) {
            throw new Fail(Fail.NO_DATA, "no data");
        }
        return CloudServer.ok(CloudServer.json("message", page));
    }

    private JSONObject favorites(Call call) throws Fail {
        String uid = uid(call);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Conversation conv : conversations) {
            Member me = conv.members.get(uid);
            if (me != null && me.favorite) {
                items.add(toJson(conv, uid, 1, false));
            }
        }
        return Call.page(items, 1, Math.max(items.size(), 1));
    }

    /** content: a SubjectContent; the caller owns the new room. */
    private JSONObject createSubject(Call call) throws Fail {
        String uid = uid(call);
        JSONObject content = json(call.need("content"));
        if (content.optString("title").isEmpty()) {
            throw new Fail(Fail.PARAMS, "title missing");
        }
        if (!content.has("member_limit")) {
            CloudServer.put(content, "member_limit", 500);
        }
        Conversation conv = newConversation(SUBJECT, uid);
        conv.subject = content;
        conv.title = content.optString("title");
        addMember(conv, uid, BOSS);
        return CloudServer.ok(toJson(conv, uid, 1, true));
    }

    /** A manager changes the keys given (announced with SUBJECT and the change). */
    private JSONObject updateSubject(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        if (me.role < MANAGER) {
            throw new Fail(NOT_ALLOWED, "not allowed");
        }
        JSONObject change = json(call.need("content"));
        change.remove("dis_level");
        change.remove("group");
        for (Iterator<String> it = change.keys(); it.hasNext(); ) {
            String key = it.next();
            CloudServer.put(conv.subject, key, change.opt(key));
        }
        conv.title = conv.subject.optString("title");
        post(conv, me.uid, SUBJECT_CHANGE, change.toString(), null);
        return CloudServer.ok(toJson(conv, me.uid, 1, true));
    }

    private JSONObject joinSubject(Call call) throws Fail {
        String uid = uid(call);
        Conversation conv = conversation(call);
        if (conv.type != SUBJECT) {
            throw new Fail(NOT_ALLOWED, "not a chat room");
        }
        if (!conv.members.containsKey(uid)) {
            addMember(conv, uid, MEMBER);
            List<String> joined = new ArrayList<String>();
            joined.add(uid);
            post(conv, uid, ADD_MEMBER, membersContent(conv, joined).toString(), null);
        }
        return CloudServer.ok(toJson(conv, uid, 1, true));
    }

    /** Only the owner dismisses a room; its members get DESTORY. */
    private JSONObject destroySubject(Call call) throws Fail {
        Member me = mine(call);
        Conversation conv = conversation(call);
        if (me.role != BOSS) {
            throw new Fail(NOT_ALLOWED, "not allowed");
        }
        post(conv, me.uid, DESTROY, "", null);
        conversations.remove(conv);
        return CloudServer.ok(null);
    }

    /** LIST_SUBJECT: every room, the fullest first. */
    private JSONObject listSubjects(Call call) throws Fail {
        return Call.page(subjects(uid(call)), call.getInt("page", 1), call.getInt("page_length", 10));
    }

    /** Every room as uid (may be null) sees it, the fullest first. */
    synchronized List<JSONObject> subjects(String uid) {
        List<Conversation> rooms = new ArrayList<Conversation>();
        for (Conversation conv : conversations) {
            if (conv.type == SUBJECT) {
                rooms.add(conv);
            }
        }
        Collections.sort(rooms, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                int byMembers = Integer.compare(b.members.size(), a.members.size());
                return byMembers != 0 ? byMembers : Long.compare(b.id, a.id);
            }
        });
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Conversation conv : rooms) {
            items.add(toJson(conv, uid, 1, false));
        }
        return items;
    }

    /** The chat rooms whose title holds the text (lower case), newest first, as uid sees them: search reads them. */
    synchronized List<JSONObject> subjects(String text, String uid) {
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (Conversation conv : conversations) {
            if (conv.type == SUBJECT && conv.title.toLowerCase().contains(text)) {
                rooms.add(0, toJson(conv, uid, 1, false));
            }
        }
        return rooms;
    }

    private static JSONObject json(String text) throws Fail {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Fail(Fail.PARAMS, "not a json object");
        }
    }
}
