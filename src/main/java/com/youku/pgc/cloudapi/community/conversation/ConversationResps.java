/*
 * Models conversations, their messages, members and share items for the chat feature, and converts
 * each to and from org.json objects through parseJSON and toJSON. Conversation and Message also
 * read and update shared local caches (ConversationMgr, ConvMemberMgr, RelationMgr, NoticeMgr) and
 * post ConversationEvent on the EventBus when state changes. A typical path is: a Message is
 * parsed, parseNotify applies a system notice to the cached conversation and members, and
 * refreshTopMember rebuilds the conversation's title, avatars and status from ConvMemberMgr.
 * Display text is built on demand from the caches, so names and previews reflect the newest cached
 * member and relation data.
 */
package com.youku.pgc.cloudapi.community.conversation;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine.UserBaseInfo;
import com.youku.pgc.cloudapi.community.CommunityResps.RelationUser;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.chat.ChatUtils;
import com.youku.pgc.qssk.user.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.ADD_MEMBER;
import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.AUTODEL;
import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.CHG_GRP_NICK;
import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.CMS_DEL_MEMBER;
import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.DEL_MEMBER;
import static com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMessageType.SUBJECT;

/**
 * 会话相关信息
 */
public class ConversationResps {

    /**
     * One chat conversation (private, group, letter or chat room, by type). Several methods write
     * it back to ConversationMgr, so changing fields here and then calling refreshTopMember or
     * switchType persists them.
     */
    public static class Conversation extends BaseRespObj {
        public Long id; // 会话ID
        public String creator; // 创建人UID
        public String tuid; // 私聊对象UID
        public String title; // 会话标题，群聊的话提取成员的名字
        public int create_time; // 创建时间 1416144333
        public int today_count; //今天消息数量
        public int my_active_time; //我产生/读取消息的时间 1416144333
        public int all_active_time; //任何人产生/读取消息的时间 1416144333
        public ConversationDefine.EStatus status; // 会话标志位
        public int member_count; // 会话成员总数
        public int message_count; // 会话消息总数
        /**
         * Filled by refreshTopMember: one avatar for a private chat, up to nine valid members'
         * avatars for a group.
         */
        public List<String> avatar = new ArrayList<>(); // 头像地址 群聊9个，单聊1个
        public Message message; //最后一条消息
        public int position;
        public boolean latest; // 是否本地最新的会话
        public int last_sync_tm; // 会话最后一次同步时间

        /**
         * Not written by toJSON, so a conversation restored from local JSON has no members until
         * setMemberArray is called or the JSON carries member_array.
         */
        public List<Member> member_array; // 成员数组（群成员），由本地来控制
        /**
         * Derived from member_array by refreshManager; the boss, when present, is always at index
         * 0, which isBoss and getBoss rely on.
         */
        public List<Member> manager_array; // 最高权限管理员数组，由本地来控制

        public ConversationDefine.EType type; // 会话类型
        public boolean favorite; // 会话收藏标志位
        public boolean top; // 顶置标志位
        public boolean silent; // 免打扰标志位
        public String draft; // 草稿
        /**
         * When the parsed JSON lacks this key it defaults to message_id.
         */
        public long max_msgid; // 最新消息ID
        /**
         * When the parsed JSON lacks this key it defaults to message_id.
         */
        public long min_msgid; // 最老消息ID
        public boolean has_title; // 是否自定义标题

        public long message_id; // 未读的起始消息ID
        public long my_msgid; // 我的提醒对应的消息ID
        public ConversationDefine.SubjectContent subject; // 聊天室信息

        public boolean sync_done; //会话是否拉取过一次最近消息
        public String chat_bg;//背景图片url

        @Override
        public JSONObject toJSON() {
            // Serializes for local storage; parseJSON reads the same keys back, with the last
            // message wrapped in a one-element array and subject stored under "content".
            JSONObject obj = new JSONObject();
            try {
                if (id != null) obj.put("id", id);
                if (creator != null) obj.put("creator", creator);
                if (tuid != null) obj.put("tuid", tuid);
                if (title != null) obj.put("title", title);
                if (status != null) obj.put("status", status.toString());
                obj.put("member_count", member_count);
                obj.put("today_count", today_count);
                obj.put("message_count", message_count);
                obj.put("create_time", create_time);
                obj.put("my_active_time", my_active_time);
                obj.put("all_active_time", all_active_time);
                obj.put("avatar", new JSONArray(avatar));
                // Wrapped in a JSONArray because parseJSON reads the last message from index 0 of
                // the "message" array.
                if (message != null) obj.put("message", new JSONArray().put(message.toJSON()));
                if (type != null)obj.put("type", type.ordinal());
                obj.put("favorite", favorite);
                obj.put("top", top);
                obj.put("silent", silent);
                if (draft!=null) obj.put("draft", draft);
                obj.put("max_msgid", max_msgid);
                obj.put("min_msgid", min_msgid);
                obj.put("message_id", message_id);
                obj.put("has_title", has_title);
                obj.put("my_msgid", my_msgid);
                if (subject!=null) obj.put("content", subject.toJson());
                if(chat_bg != null) obj.put("chat_bg",chat_bg);
                // member_array, manager_array are not saved to the local
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception et) {
                et.printStackTrace();
            }
            return obj;
        }

        @Override
        public Conversation parseJSON(JSONObject obj) {
            // id is read before member_array so each parsed member can take it as its cid.
            id = JSONUtils.getLong(obj, "id", 0L);
            creator = JSONUtils.getString(obj, "creator", "");
            tuid = JSONUtils.getString(obj, "tuid", null);
            title = JSONUtils.getString(obj, "title", "");
            create_time = JSONUtils.getInt(obj, "create_time", 0);
            today_count = JSONUtils.getInt(obj, "today_count", 0);
            my_active_time = JSONUtils.getInt(obj, "my_active_time", 0);
            all_active_time = JSONUtils.getInt(obj, "all_active_time", 0);
            member_count = JSONUtils.getInt(obj, "member_count", 0);
            message_count = JSONUtils.getInt(obj, "message_count", 0);
            status = ConversationDefine.EStatus.toEnum(JSONUtils.getInt(obj, "status", 0));
            avatar = JSONUtils.getStringList(obj, "avatar", new LinkedList<String>());
            JSONArray array = JSONUtils.getJSONArray(obj, "message", new JSONArray());
            if (array.length() > 0) {
                message = new Message();
                message.parseJSON(JSONUtils.getJSONObject(array, 0, new JSONObject()));
                // The last message can be newer than the stored activity time; e.g.
                // all_active_time 100 and message create_time 150 gives 150, which getSortTime
                // then uses.
                if(message.create_time > all_active_time) {
                    all_active_time = message.create_time;
                }
            }
            type = ConversationDefine.EType.toEnum(JSONUtils.getInt(obj, "type", 0));
            favorite = JSONUtils.getBoolean(obj, "favorite", false);
            top = JSONUtils.getBoolean(obj, "top", false);
            silent = JSONUtils.getBoolean(obj, "silent", false);
            draft = JSONUtils.getString(obj, "draft", null);
            // message_id is read before max_msgid and min_msgid because it is their fallback
            // value.
            message_id = JSONUtils.getLong(obj, "message_id", 0L);
            max_msgid = JSONUtils.getLong(obj, "max_msgid", message_id);
            min_msgid = JSONUtils.getLong(obj, "min_msgid", message_id);
            my_msgid = JSONUtils.getLong(obj, "my_msgid", 0L);

            // Members are only rebuilt when the array is present and non-empty; otherwise
            // member_array keeps its previous value and refreshManager works on that.
            array = JSONUtils.getJSONArray(obj, "member_array", null);
            if (array!= null && array.length() > 0) {
                member_array = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Member member = new Member().parseJSON(JSONUtils.getJSONObject(array, i, null));
                    member.cid = id;
                    member_array.add(member);
                }
            }
            // Must run after member_array is set so manager_array matches the members just parsed.
            refreshManager();
            has_title = JSONUtils.getBoolean(obj, "has_title", false);

            JSONObject js = JSONUtils.getJSONObject(obj, "content", null);
            if(js != null) {
                subject = new ConversationDefine.SubjectContent().parseJSON(js);
                // A non-empty chat-room subject title replaces the plain title read above.
                if(!TextUtils.isEmpty(subject.title)) {
                    title = subject.title;
                }
            }
            chat_bg = JSONUtils.getString(obj, "chat_bg", null);
            return this;
        }

        /**
         * Replaces the member list in place and rebuilds manager_array; the caller's list is
         * added, not kept as the field.
         */
        public void setMemberArray(List<Member> memberList) {
            if (member_array == null) {
                member_array = new ArrayList<>();
            } else {
                member_array.clear();
            }
            member_array.addAll(memberList);
            refreshManager();
        }

        /**
         * Rebuilds manager_array from scratch: a boss is inserted at the head and managers are
         * appended. E.g. members [M1 manager, B boss, M2 manager] give [B, M1, M2]. With no
         * members the result is an empty list, never null.
         */
        protected void refreshManager() {
            manager_array = new ArrayList<>();
            if(member_array == null || member_array.size() <= 0) {
                return;
            }
            for(Member member:member_array) {
                if(member.role.isBoss()) {
                    manager_array.add(0, member);
                } else if(member.role.isManager()) {
                    manager_array.add(member);
                }
            }
        }

        @Override
        public int getViewType() {
            // Offsets the inherited specialRes by the type's ordinal so each conversation type
            // gets its own view type.
            return specialRes + type.ordinal();
        }

        public boolean isDeleted() {
            return ConversationDefine.EStatus.DELETE.equals(status);
        }

        public int getSortTime() {
            // Sorting uses the later of the two activity times; e.g. my 120 and all 150 gives 150.
            return my_active_time > all_active_time ? my_active_time : all_active_time;
        }

        /**
         * Chat rooms show their title wrapped in '#', falling back to subject.getTitle() when the
         * title is empty. Private chats prefer the remark name of a followed contact. Otherwise an
         * empty title is rebuilt by refreshTopMember, which also writes the conversation back to
         * ConversationMgr.
         */
        public String getTitle() {
            String title;
            if(ConversationDefine.EType.SUBJECT.equals(type)) {
                if(!TextUtils.isEmpty(this.title)) {
                    title = "#"+this.title +"#";
                } else {
                    title = subject.getTitle();
                }
            } else {
                if(ConversationDefine.EType.PRIVATE.equals(type)) {
                    RelationUser user = RelationMgr.getByUid(tuid);
                    if(user != null && user.isFollowed() && !TextUtils.isEmpty(user.remark_name)) {
                        return user.remark_name;
                    }
                }
                if(TextUtils.isEmpty(this.title)) {
                    refreshTopMember();
                }
                title = this.title;
            }
            return title;
        }

        /**
         * Same as getTitle for private and group chats but without the '#' wrapping for chat
         * rooms; an empty title still triggers refreshTopMember.
         */
        public String getTrimTitle() {
            if(ConversationDefine.EType.PRIVATE.equals(type)) {
                RelationUser user = RelationMgr.getByUid(tuid);
                if(user != null && user.isFollowed() && !TextUtils.isEmpty(user.remark_name)) {
                    return user.remark_name;
                }
            }
            if(TextUtils.isEmpty(this.title)) {
                refreshTopMember();
            }
            return title;
        }

        /**
         * 一部分值不用同步到数据库
         * @param conv
         */
        public void mergeValue(Conversation conv) {
            // A null argument leaves this conversation unchanged.
            if(conv == null) {
                return;
            }

            // Flags, draft and title only fill in what this copy lacks; message ids take the
            // larger of the two values.
            if(!has_title) {
                has_title = conv.has_title;
            }
            if(draft == null) {
                draft = conv.draft;
            }
            if(max_msgid<conv.max_msgid) {
                max_msgid = conv.max_msgid;
            }
            if(min_msgid<conv.min_msgid) {
                min_msgid = conv.min_msgid;
            }
            // The other copy's activity time wins when it is newer or when it carries a last
            // message, so the time stays consistent with the message taken on the next step.
            if(all_active_time<conv.all_active_time||conv.message!=null) {
                all_active_time = conv.all_active_time;
            }
            if(message_id<conv.message_id) {
                message_id = conv.message_id;
            }
            if(my_msgid<conv.my_msgid) {
                my_msgid = conv.my_msgid;
            }
            if(TextUtils.isEmpty(title)) {
                title = conv.title;
            }
            // The last message is always taken from conv, even when conv.message is null.
            message = conv.message;
        }

        /**
         * Rebuilds title, avatars, member count and status from ConvMemberMgr, then persists via
         * ConversationMgr.add. Chat rooms are left untouched; private chats only copy the
         * partner's nick and avatar when that member is cached.
         */
        public void refreshTopMember() {
            if(ConversationDefine.EType.SUBJECT.equals(type)) {
                return;
            }
            if(ConversationDefine.EType.PRIVATE.equals(type)) {
                Member member = ConvMemberMgr.get(id, tuid);
                if(member != null) {
                    title = member.getNick();
                    avatar.clear();
                    avatar.add(member.avatar);
                    ConversationMgr.add(this);
                }
                return;
            }
            member_count = ConvMemberMgr.count(id);
            // At most nine members are fetched, matching the nine-avatar grid for group chats.
            List<Member> memList = ConvMemberMgr.list(id, null, null, 9);
            // With no cached members, title, avatar and status stay as they were and nothing is
            // persisted.
            if(memList==null||memList.isEmpty()) {
                return;
            }
            String tmpTitle = "";
            avatar.clear();
            // Invalid members are skipped for both avatar and name, so the two lists stay aligned.
            for(Member member:memList) {
                if (member.isValid()) {
                    avatar.add(member.avatar);
                    tmpTitle += "、" + member.getNick();
                }
            }
            if(!has_title) {
                // Names are joined with a leading separator that is removed here; e.g. nicks A and
                // B build "、A、B", giving "A、B". A custom title (has_title) is never overwritten.
                this.title = tmpTitle.replaceFirst("、", "");
                int maxTitleLen = 32;
                if(title.length() > maxTitleLen) {
                    // A generated title longer than 32 characters is cut to its first 31; e.g. a
                    // 40-character list of names becomes 31 characters.
                    title = title.substring(0, 31);
                }
            }
            // 自己不在成员中时视为已退出
            if (ConvMemberMgr.get(id, User.getUserId()) == null) {
                status = ConversationDefine.EStatus.DELETE;
            } else  if(member_count > 1) {
                status = ConversationDefine.EStatus.NORMAL;
            }
            ConversationMgr.add(this);
        }

        /**
         * Does nothing when the current type is unknown or unchanged. Otherwise the unread count
         * moves between notice lists when the two types map to different lists; e.g. switching
         * from LETTER with 5 unread puts 5 on the chat list and 0 on the letter list. Then it
         * persists and posts an UPDATE event.
         */
        public void switchType(ConversationDefine.EType type) {
            if (this.type == null || this.type.equals(type)) {
                return;
            }
            if (!toNoticeType(this.type).equals(toNoticeType(type))) {
                int num = NoticeMgr.getNoticeNum(toNoticeType(this.type), id.toString());
                NoticeMgr.setNoticeNum(toNoticeType(type), id.toString(), num);
                NoticeMgr.setNoticeNum(toNoticeType(this.type), id.toString(), 0);
            }
            this.type = type;
            ConversationMgr.add(this);
            ConversationEvent event = new ConversationEvent(this.id);
            event.action = ConversationEvent.EAction.UPDATE;
            EventBus.getDefault().post(event);
        }

        public void clearNotice() {
            // Resets this conversation's unread count in whichever notice list its current type
            // maps to.
            NoticeMgr.setNoticeNum(Conversation.this.toNoticeType(), Conversation.this.id.toString(), 0);
        }

        public ENoticeType toNoticeType() {
            // LETTER conversations count in the letter list; every other type, including null,
            // counts in the chat list.
            return ConversationDefine.EType.LETTER.equals(type) ? ENoticeType.ENOTICE_ME_MSG_LETTER_LIST : ENoticeType.ENOTICE_CHAT_LIST;
        }

        public static ENoticeType toNoticeType(ConversationDefine.EType type) {
            return ConversationDefine.EType.LETTER.equals(type) ? ENoticeType.ENOTICE_ME_MSG_LETTER_LIST : ENoticeType.ENOTICE_CHAT_LIST;
        }

        /**
         * The creator always counts as a manager; otherwise the uid is looked up in manager_array,
         * which also holds the boss. An empty uid never matches the creator.
         */
        public boolean isManager(String uid) {
            if (!TextUtils.isEmpty(uid) && uid.equals(creator)) {
                return true;
            }
            if(manager_array == null) {
                return false;
            }
            for(Member member:manager_array) {
                if (member.uid.equals(uid)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for the creator, or when the uid is the member at the head of manager_array, where
         * refreshManager places the boss.
         */
        public boolean isBoss(String uid) {
            if (!TextUtils.isEmpty(uid) && uid.equals(creator)) {
                return true;
            }
            if(manager_array == null) {
                return false;
            }

            return manager_array.size() > 0 && manager_array.get(0).uid.equals(uid);
        }

        public Member getBoss() {
            // Null when manager_array is missing or empty; the head may be a plain manager if no
            // boss exists.
            return manager_array!= null && manager_array.size() > 0 ? manager_array.get(0) : null;
        }

        public boolean isSubject() {
            return ConversationDefine.EType.SUBJECT.equals(type);
        }
    }

    /**
     * One chat message or system notice. Its text, preview and nickname are computed on demand
     * from content and the member, relation and conversation caches, so results can change as
     * those caches update.
     */
    public static class Message extends BaseRespObj {
        public Long id; // 消息ID
        public Long cid; // 所属会话ID
        public String uid; // 发消息人的UID
        public String content; // 消息体
        public String nick;
        /**
         * Lazily parsed object form of content, cached by getContentNick and getShareTitle.
         */
        public JSONObject jsonContent2;
        public UserBaseInfo user_info = new UserBaseInfo();
        /**
         * Holds the parsed array form of content for image, video and audio messages only.
         */
        public JSONArray jsonContent = new JSONArray();
        public int status; // 消息状态
        /**
         * Used as the identity of locally inserted messages that have no server id yet; see
         * equals.
         */
        public int order; // 插入顺序, 本地用于生成插入顺序
        public int create_time; // 消息创建时间

        public boolean insert; // 插入会话的消息是否已被处理了(未读数/timebar)
        public boolean dispTime; // 无TimeBar信息显示时间
        public boolean newest; // 无确认提醒
        public ConversationDefine.EMessageType type; // 消息类型
        public Integer state; // 消息流程状态 ChatUtils.ELocalState
        public int position;

        public boolean isUploaded = false; //图片、视频是否上传成功

        @Override
        public JSONObject toJSON() {
            // Serializes for local storage; jsonContent and jsonContent2 are not written because
            // content already carries the same data.
            JSONObject obj = new JSONObject();
            try {
                if (id != null) obj.put("id", id);
                if (cid != null) obj.put("cid", cid);
                if (uid != null) obj.put("uid", uid);
                if (content != null) obj.put("content", content);
                if (nick != null) obj.put("nick", nick);
                obj.put("status", status);
                obj.put("create_time", create_time);
                if (user_info != null) obj.put("user_info", user_info.toJSON());
                if (type != null) obj.put("type", type.getCode());
                obj.put("order", String.valueOf(order));
                if (state != null) obj.put("state", state.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public Message parseJSON(JSONObject obj) {
            // A null object leaves every field as it was and still returns this.
            if (obj != null) {
                id = JSONUtils.getLong(obj, "id", 0L);
                cid = JSONUtils.getLong(obj, "cid", 0L);
                uid = JSONUtils.getString(obj, "uid", "");
                nick = JSONUtils.getString(obj, "nick", "");
                status = JSONUtils.getInt(obj, "status", 0);
                create_time = JSONUtils.getInt(obj, "create_time", 0);
                content = JSONUtils.getString(obj, "content", "");
                user_info.parseJSON(JSONUtils.getJSONObject(obj, "user_info", new JSONObject()));
                type = ConversationDefine.EMessageType.toEnum(JSONUtils.getInt(obj, "type", 0));
                order = JSONUtils.getInt(obj, "order", 0);
                state = JSONUtils.getInt(obj, "state", null);

                // Media messages keep a JSON array inside the content string; isUploaded is set
                // only for these types, when the local state check against
                // ChatUtils.ELocalState.SUCCESS passes.
                if (type == ConversationDefine.EMessageType.IMAGE || type == ConversationDefine.EMessageType.VIDEO || type == ConversationDefine.EMessageType.AUDIO) {
                    jsonContent = JSONUtils.parseJSONArray(content, new JSONArray());
                    if(ChatUtils.ELocalState.SUCCESS.equals(state))
                        isUploaded = true;
                }
            }

            return this;
        }

        @Override
        public int getViewType() {
            // Offsets the inherited specialRes by the message type's ordinal, as Conversation
            // does.
            return specialRes + type.ordinal();
        }

        @Override
        public boolean isValid() {
            // Needs a positive cid and non-empty display text; parseMsgContent falls back to raw
            // content when the conversation is not cached.
            return cid > 0 && !TextUtils.isEmpty(parseMsgContent());
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals = false;

            if (obj instanceof Message) {
                Message message = (Message)obj;

                // A message with an id never equals one without; two messages without ids match by
                // order, and two with ids match by id.
                if ((id != null && message.id == null) || (id == null && message.id != null)) {
                    return false;
                } else if (id == null && message.id == null) {
                    // 插入的消息ID都为null
                    equals = order == message.order;
                } else {
                    equals = id.equals(message.id);
                }
            }

            return equals;
        }

        @Override
        public boolean isNeedShow() {
            // Relies on case fallthrough: text and media cases pass through the type checks and
            // reach isShow = true. ADD_MEMBER, DEL_MEMBER and AUTODEL are hidden in chat rooms,
            // SUBJECT is always hidden, and types not listed (such as EMOJI or CHG_GRP_NICK) stay
            // false.
            boolean isShow = false;

            if(type != null) {
                Conversation conv = null;
                switch (type) {
                    case TEXT:
                    case IMAGE:
                    case VIDEO:
                    case AUDIO:
                    case ADD_MEMBER:
                        if(type.equals(ADD_MEMBER)){
                            conv =  ConversationMgr.get(cid);
                            if(conv!=null&&conv.isSubject())
                                break;
                        }
                    case AUTODEL:
                    case DEL_MEMBER:
                        if(type.equals(DEL_MEMBER)||type.equals(AUTODEL)) {
                            conv =  ConversationMgr.get(cid);
                            if(conv!=null&&conv.isSubject())
                                break;
                        }
                    case CHG_TITLE:
                    case SET_MASTER:
                    case CMS_DEL_MEMBER:
                    case DESTORY:
                    case SHARE:
                    case INNER_DEL:
                    case SUBJECT:
                        if(type.equals(SUBJECT)) {
                            break;
                        }
                        isShow = true;
                        break;
                }

            }
            return isShow;
        }

        public boolean isIgnore() {
            // Only group-nickname changes are ignored; a null type would throw here.
            return type.equals(CHG_GRP_NICK);
        }

        public String getNotifyText() {
            // Text and emoji give the raw content, media and shares give a bracketed label, and
            // every other type gives null.
            String message = null;

            if(type != null) {
                switch (type) {
                    case TEXT:
                    case EMOJI:
                        message = content;
                        break;
                    case IMAGE:
                        message = "[图片]";
                        break;
                    case VIDEO:
                        message = "[视频]";
                        break;
                    case AUDIO:
                        message = "[语音]";
                        break;
                    case SHARE:
                        message = "[分享]";
                        break;
                }

            }

            return message;
        }

        /**
         * @return 是否是提醒消息
         */
        public boolean isNotify() {
            // Membership, title, master, destroy, nick and chat-room subject changes all count as
            // notices; a null type returns false.
            boolean isNotify = false;

            if(type != null) {
                switch (type) {
                    case ADD_MEMBER:
                    case AUTODEL:
                    case DEL_MEMBER:
                    case SET_MASTER:
                    case CHG_TITLE:
                    case DESTORY:
                    case CMS_DEL_MEMBER:
                    case INNER_DEL:
                    case CHG_GRP_NICK:
                        isNotify = true;
                        break;
                    case SUBJECT:
                        isNotify = true;
                        break;
                }
            }

            return isNotify;
        }

        public boolean isSelf() {
            // Compares the sender uid with the logged-in user's id.
            return User.getUserId().equals(uid);
        }

        public boolean isUserCreate(String useruid) {
            // False when either uid source is null; compares against user_info.uid, not the sender
            // uid field.
            if (useruid==null || user_info == null) {
                return false;
            }
            return useruid.equals(user_info.uid);
        }

        /**
         * Resolves the nickname of the user named inside content: remark name from relations
         * first, then the conversation member's nick, then the "nick" field in content.
         */
        public String getContentNick() {
            if(jsonContent2 == null) {
                jsonContent2 = JSONUtils.parseJSONObjct(content, new JSONObject());
            }
            String content_uid = JSONUtils.getString(jsonContent2, "uid", "");
            RelationUser user = RelationMgr.getByUid(content_uid);
            String nick_name;
            if(user != null && !TextUtils.isEmpty(user.remark_name)) {
                nick_name = user.remark_name;
            } else {
                Member member = ConvMemberMgr.get(cid, content_uid);
                if(member != null && !TextUtils.isEmpty(member.nick))
                    nick_name = member.nick;
                else
                    nick_name = JSONUtils.getString(jsonContent2, "nick", "");
            }
            return nick_name;
        }

        public String getShareTitle() {
            if(jsonContent2 == null) {
                jsonContent2 = JSONUtils.parseJSONObjct(content, new JSONObject());
            }
            // A missing "title" key yields the default untitled label.
            String share_title = JSONUtils.getString(jsonContent2, "title", "无标题");
            return share_title;
        }

        /**
         * 获取与此次会话的昵称
         * @return
         */
        public String getNick() {
            // Sender nickname lookup order: relation remark name, then the conversation member's
            // nick, then the nick carried in user_info.
            RelationUser user = RelationMgr.getByUid(uid);
            String nick_name;
            if(user != null && !TextUtils.isEmpty(user.remark_name)) {
                nick_name = user.remark_name;
            } else {
                Member member = ConvMemberMgr.get(cid, uid);
                if(member != null && !TextUtils.isEmpty(member.nick))
                    nick_name = member.nick;
                else
                    nick_name = user_info.nick;
            }
            return nick_name;
        }

        public String getNick(UserBaseInfo user_info) {
            // Same lookup order as getNick(), but for another user; user_info must not be null.
            RelationUser user = RelationMgr.getByUid(user_info.uid);
            String nick_name;
            if(user != null && !TextUtils.isEmpty(user.remark_name)) {
                nick_name = user.remark_name;
            } else {
                Member member = ConvMemberMgr.get(cid, user_info.uid);
                if(member != null && !TextUtils.isEmpty(member.nick))
                    nick_name = member.nick;
                else
                    nick_name = user_info.nick;
            }
            return nick_name;
        }

        public String getAvatar() {
            Member member = ConvMemberMgr.get(cid, uid);
            // The cached member's avatar wins; user_info's avatar is only used when the sender is
            // not a cached member.
            return member == null ? user_info.avatar : member.avatar;
        }

        public String getNotifyTitle() {
            return getNick();
        }

        /**
         * 解析提醒消息
         * @param isParseSequence 是否解析
         * @param isNeedNotify 是否发送会话事件
         */
        public void parseNotify(boolean isParseSequence,boolean isNeedNotify) {
            // Applies a system notice to local state. Returns early when parsing is not requested,
            // the message is not a notice, or the conversation is not cached. ce starts as UPDATE
            // and individual cases change it to DELETE or KICKOUT; it is posted at the end only
            // when isNeedNotify is true.
            if(!isParseSequence||!isNotify()) {
                return;
            }

            // Reset so the notice is treated as not yet handled for unread counts and time bars.
            insert = false;
            Conversation conv = ConversationMgr.get(cid);
            if (conv == null) {
                return;
            }
            ConversationEvent ce = new ConversationEvent(cid);
            ce.action = ConversationEvent.EAction.UPDATE;
            switch (type) {
                case ADD_MEMBER: {
                    JSONArray array = JSONUtils.parseJSONArray(content, new JSONArray());
                    // An empty member array returns before any event is posted.
                    if (array.length() < 1) {
                        return;
                    }
                    List<Member> memberList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject userJson = JSONUtils.getJSONObject(array, i, null);
                        if (userJson == null) {
                            continue;
                        }
                        Member member = new Member().parseJSON(userJson);
                        member.cid = cid;
                        memberList.add(member);
                    }
                    ConvMemberMgr.addAll(memberList);
                    conv.refreshTopMember();
                    break;
                }
                case AUTODEL:
                case DEL_MEMBER:
                case CMS_DEL_MEMBER: {
                    JSONObject userJson = JSONUtils.parseJSONObjct(content, null);
                    if (userJson == null) {
                        return;
                    }
                    UserBaseInfo user = new UserBaseInfo().parseJSON(userJson);
                    // When the removed user is the current user: if they removed themselves the
                    // conversation is deleted locally and the member deletion below is skipped;
                    // otherwise the event becomes KICKOUT.
                    if(user.uid.equals(User.getUserId())) {
                        if(user.uid.equals(uid)) {
                            ConversationMgr.delete(cid, false);
                            ce.action = ConversationEvent.EAction.DELETE;
                            break;
                        }
                        ce.action = ConversationEvent.EAction.KICKOUT;
                    }
                    // Being removed by an administrator or pushed out automatically marks the user
                    // as no longer inside the chat room.
                    if(CMS_DEL_MEMBER.equals(type) || AUTODEL.equals(type)) {
                        if(conv.subject != null) {
                            conv.subject.inside = false;
                        }
                    }
                    ConvMemberMgr.delete(cid, user.uid);
                    conv.refreshTopMember();
                    break;
                }
                case SET_MASTER: {
                    JSONObject userJson = JSONUtils.parseJSONObjct(content, null);
                    if (userJson == null) {
                        break;
                    }
                    // Only the uid is needed from the parsed member to promote that cached member
                    // to boss.
                    UserBaseInfo user = new Member().parseJSON(userJson);
                    Member.setMaster(cid, user.uid);
                    break;
                }
                case CHG_TITLE: {
                    // A change also sets has_title so refreshTopMember stops replacing the title
                    // with member names.
                    if (content != null && !content.equals(conv.title)) {
                        conv.title = content;
                        conv.has_title = true;
                        ConversationMgr.add(conv);
                    }
                    break;
                }
                case DESTORY: {
                    // The conversation is kept but marked deleted, and the event becomes DELETE.
                    conv.status = ConversationDefine.EStatus.DELETE;
                    ConversationMgr.add(conv);
                    ce.action = ConversationEvent.EAction.DELETE;
                    break;
                }
                case SUBJECT: {
                    if(conv.subject != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // A "status" key takes precedence; chat_bg is read only when status is
                            // absent.
                            if(json.has("status")) {
                                conv.status = ConversationDefine.EStatus.toEnum(JSONUtils.getInt(json, "status", 0));
                            } else if (json.has("chat_bg")){
                                conv.chat_bg = JSONUtils.getString(json, "chat_bg", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        conv.subject.parseUpdateJsonStr(content);
                        ConversationMgr.add(conv);
                        // Posts a separate SUBJECT event immediately, independent of isNeedNotify;
                        // nothing happens when the conversation has no subject.
                        EventBus.getDefault().post(new ConversationEvent(conv.id, ConversationEvent.EAction.SUBJECT));
                    }

                    break;
                }
                case CHG_GRP_NICK: {
                    if (content != null) {
                        Member.updateNick(cid, uid, content);
                        conv.refreshTopMember();
                        // The CHG_NICK subtype lets listeners tell a nick change apart from other
                        // updates.
                        ce.type = ConversationEvent.ESubType.CHG_NICK;
                    }
                    break;
                }
                default:
                    // Unhandled notice types return without posting the event.
                    return;
            }
            if(isNeedNotify)
                EventBus.getDefault().post(ce);
        }

        /**
         * 在聊天列表最后一句消息预览中显示的字符串
         * @return
         */
        public String getMsgPreview() {
            String msg = null;

            // Media types get fixed labels; CHG_GRP_NICK leaves msg null so no preview is shown.
            switch (type) {
                case TEXT:
                    msg = parseMsgContent();
                    break;
                case IMAGE:
                    msg = "[图片]";
                    break;
                case VIDEO:
                    msg = "[视频]";
                    break;
                case AUDIO:
                    msg = "[声音]";
                    break;
                case CHG_GRP_NICK:
                    break;
                default:
                    msg = parseMsgContent();
            }

            // Ordinary messages from others are prefixed with the sender's name; e.g. "hello" from
            // Alice becomes "Alice: hello".
            if (msg != null && !User.getUserId().equals(uid) && !isNotify()) {
                String name = getNick();
                msg = name + ": " + msg;
            }

            return msg;
        }

        /**
         * Builds the display text of a message; notices are turned into sentences using the
         * current caches. Without a cached conversation the raw content is returned. gName is the
         * chat-room or group label, and myName is "you" for the current user's own messages.
         */
        public String parseMsgContent() {
            String json = "";
            String membs = "";
            Conversation conv = ConversationMgr.get(cid);
            if(conv == null) {
                return this.content;
            }
            String gName = ConversationDefine.EType.SUBJECT.equals(conv.type) ? "聊天室" : "群聊";
            boolean isSelf = uid.equals(User.getUserId());
            String myName = isSelf ? "你" : getNick();
            switch (type) {
                case ADD_MEMBER:
                    JSONArray array = JSONUtils.parseJSONArray(content, new JSONArray());
                    // In a chat room only the first entry is used; a "kick" object means another
                    // member was pushed out to make room, with a different sentence when the
                    // pushed-out uid is the current user.
                    if(conv.isSubject()) {
                        JSONObject member = JSONUtils.getJSONObject(array, 0,null);
                        if(member == null) {
                           return json;
                        }
                        UserBaseInfo u = new Member().parseJSON(member);
                        myName = User.getUserId().equals(uid) ? "你" : getNick(u);
                        if(member.optJSONObject("kick")==null)
                            json += myName +"加入了"+ gName;
                        else {
                            JSONObject kickobj = JSONUtils.getJSONObject(member,"kick", new JSONObject());
                            JSONObject contobj = JSONUtils.getJSONObject(kickobj,"content", new JSONObject());
                            String c_uid = JSONUtils.getString(contobj, "uid", "");
                            if(c_uid.equals(User.getUserId()))
                                json += myName +"加入了"+ gName + ",并将你挤出会话啦";
                            else
                                json += myName +"加入了"+ gName + ",并将潜水太深的小伙伴挤出会话啦";
                        }
                    }else {
                        // For groups the sender (the inviter) is skipped in the list, and the
                        // current user is listed as "you" unless they are the sender. E.g. sender
                        // A adding [A, B, me] gives "B、you" after the leading separator is
                        // removed. An empty list leaves the result empty.
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject member = JSONUtils.getJSONObject(array, i, null);
                            if(member == null) {
                                continue;
                            }
                            UserBaseInfo u = new Member().parseJSON(member);
                            if(u.uid.equals(uid)) {
                                if(ConversationDefine.EType.SUBJECT.equals(conv.type)) {
                                    myName = User.getUserId().equals(uid) ? "你" : getNick(u);
                                    json = myName + "加入了" + gName;
                                    return json;
                                }
                                continue;
                            }
                            if(u.uid.equals(User.getUserId())) {
                                if(!isSelf) {
                                    membs += "、你";
                                }
                                continue;
                            }
                            membs += "、" + getNick(u);
                        }
                        if(!TextUtils.isEmpty(membs))
                            json += myName+"邀请"+membs.replaceFirst("、", "")+"加入"+gName;
                    }

                    break;
                case CMS_DEL_MEMBER: // 管理员移除成员
                    // Falls through to the removal cases with the administrator label as the
                    // actor.
                    myName = "管理员";
                case AUTODEL:
                case DEL_MEMBER:
                    JSONObject object = JSONUtils.parseJSONObjct(content, null);
                    if (object == null) {
                        return json;
                    }
                    UserBaseInfo u = new Member().parseJSON(object);
                    boolean isDSelf = u.uid.equals(User.getUserId());
                    String u_name =isDSelf ?  "你" : getContentNick();
                    // A DEL_MEMBER where the sender is the removed user reads as leaving; AUTODEL
                    // reads as being pushed out for inactivity; every other case reads as the
                    // actor removing the user.
                    if (uid.equals(u.uid)&&!AUTODEL.equals(type)&&!CMS_DEL_MEMBER.equals(type))
                        json += u_name+"退出了"+gName;
                    else if(AUTODEL.equals(type)){
                        json += u_name+"潜水太深，被新的小伙伴挤出会话啦";
                    } else
                        json +=  myName +"将"+u_name+"移出了"+gName;
                    break;
                case SET_MASTER:
                    object = JSONUtils.parseJSONObjct(content, null);
                    if (object == null) {
                        return json;
                    }
                    u = new Member().parseJSON(object);
                    myName = u.uid.equals(User.getUserId()) ? "你" : getNick(u);
                    json += myName + "成为了群主";
                    break;
                case CHG_TITLE:
                    json = myName + "将"+gName+"标题修改为\"" + content+"\"";
                    break;
                case DESTORY:
                    json = myName + "解散了" + gName;
                    break;
                case SUBJECT:
                    try {
                        // Any failure while describing the subject change falls back to a generic
                        // "changed info" sentence.
                        String edit = ConversationDefine.SubjectContent.getNotifyStr(content);
                        json = myName + edit;
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = myName + "修改了" + gName + "信息";
                    }

                    break;
                case TEXT:
                case IMAGE:
                case VIDEO:
                case AUDIO:
                case EMOJI:
                    json = content;
                    break;
                case SHARE:
                    json = "[分享] " + getShareTitle();
                    break;
                case INNER_DEL:
                    // The sentence depends on whether the conversation is a chat room or a group.
                    if(ConversationDefine.EType.SUBJECT.equals(conv.type)) {
                        json = "你被挤出了聊天室";
                    } else {
                        json = "你退出了群聊";
                    }
                    break;
                case CHG_GRP_NICK:
                    break;
                default:
                    json = content;
            }
            return json;
        }

        /**
         * 根据消息中的用户信息更新成员的头像和昵称
         */
        public void refreshMember(boolean isNotify) {
            // Syncs the cached member with the profile carried in this message; does nothing when
            // the sender is not cached.
            Member member = ConvMemberMgr.get(cid, uid);
            if (member == null) {
                return;
            }

            boolean updated = false;
            if (!member.avatar.equals(user_info.avatar)) {
                member.avatar = user_info.avatar;
                updated = true;
            }

            // The nick is only updated when the message's nick field matches user_info.nick and
            // the cached nick differs.
            if (nick.equals(user_info.nick) && !member.nick.equals(nick)) {
                member.nick = user_info.nick;
                updated = true;
            }

            if (updated) {
                // Persists the member; the event always uses the CHG_AVATAR subtype, even when
                // only the nick changed, and is posted only when isNotify is true.
                ConvMemberMgr.add(member);
                ConversationEvent event = new ConversationEvent(cid);
                event.action = ConversationEvent.EAction.UPDATE;
                event.type = ConversationEvent.ESubType.CHG_AVATAR;
                if(isNotify)
                    EventBus.getDefault().post(event);
            }
        }
    }


    /**
     * A page of messages parsed from a response.
     */
    public static class MessageListReturn extends BaseRespObj {
        public List<Message> messages = new ArrayList<>();

        @Override
        public JSONObject toJSON() {
            // Returns null; the list is only built by parsing.
            return null;
        }

        @Override
        public BaseRespObj parseJSON(JSONObject obj) {
            // Cleared first, so parsing again replaces the list rather than appending; a null
            // array entry still adds a Message with default fields.
            messages.clear();
            JSONArray array = JSONUtils.getJSONArray(obj,"message",new JSONArray());
            for(int i=0;i<array.length();i++){
                JSONObject object = JSONUtils.getJSONObject(array,i,null);
                messages.add(new Message().parseJSON(object));
            }
            return this;
        }
    }

    /**
     * A user's membership in one conversation, extending the base profile with role, last-read
     * message and conversation id.
     */
    public static class Member extends UserBaseInfo {
        public Long cid; // 所属会话ID
        public Long id; // 成员ID
        public int status; // 成员状态
        public int create_time; // 创建时间
        public Long message_id; // 成员最后查看过的消息ID
        public ConversationDefine.EMemberRole role; // 会话权限

        @Override
        public JSONObject toJSON() {
            // The base profile JSON is extended with membership fields; role must be set or this
            // throws.
            JSONObject obj = super.toJSON();
            if (obj != null) {
                try {
                    obj.put("id", id);
                    obj.put("cid", cid);
                    obj.put("status", status);
                    obj.put("create_time", create_time);
                    obj.put("message_id", message_id);
                    obj.put("role", role.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return obj;
        }

        @Override
        public Member parseJSON(JSONObject obj) {
            Long currentCid = null;
            // When this object came from a ConversationReqs.ListMember request, that request's
            // conv_id is used as the cid.
            if((resp!=null)&&(resp.mReq instanceof ConversationReqs.ListMember)) {
                ConversationReqs.ListMember listMember = (ConversationReqs.ListMember) resp.mReq;
                currentCid = listMember.conv_id;
            }
            return parseJSON(obj, currentCid);
        }

        public Member parseJSON(JSONObject obj, Long conv_id) {
            super.parseJSON(obj);
            id = JSONUtils.getLong(obj, "id", 0L);
            cid = JSONUtils.getLong(obj, "cid", 0L);
            if(conv_id != null) {
                // A given conv_id overrides the cid in the JSON.
                cid = conv_id;
            }
            status = JSONUtils.getInt(obj, "status", 0);
            create_time = JSONUtils.getInt(obj, "create_time", 0);
            message_id = JSONUtils.getLong(obj, "message_id", 0L);
            role = ConversationDefine.EMemberRole.toEnum(JSONUtils.getInt(obj, "role", 0));
            String nick_name = JSONUtils.getString(obj, "nick", "");
            // An empty nick keeps the value set by the base parser.
            if(!TextUtils.isEmpty(nick_name)) {
                nick = nick_name;
            }
            return this;
        }

        /**
         * 合并一些值，服务器没有同步的值
         * @param oldMember
         */
        public void mergeValue(Member oldMember) {
            // Fills blank avatar and nick from the old copy; message_id keeps the larger value,
            // e.g. new 10 and old 12 gives 12. A null oldMember changes nothing.
            if(oldMember == null) {
                return;
            }
            if(TextUtils.isEmpty(avatar))
                avatar = oldMember.avatar;
            if(TextUtils.isEmpty(nick))
                nick = oldMember.nick;

            if(message_id == null) {
                message_id = oldMember.message_id;
            } else if(oldMember.message_id != null && message_id < oldMember.message_id) {
                message_id = oldMember.message_id;
            }
        }

        public String getNick() {
            String nick_name;
            // The current user always sees their own nick; other users show a remark name when one
            // exists.
            if(uid.equals(User.getUserId())) {
                nick_name = nick;
            } else {
                RelationUser user = RelationMgr.getByUid(uid);
                nick_name = user == null || TextUtils.isEmpty(user.remark_name) ? nick : user.remark_name;
            }
            return nick_name;
        }

        public boolean higherPermission(Member member) {
            // A null member counts as lower; otherwise compares role codes, so equal roles give
            // false.
            return member == null || role.getCode() > member.role.getCode();
        }

        public static void updateNick(Long cid, String uid, String nick) {
            Member member = ConvMemberMgr.get(cid, uid);
            // Writes to the cache only when the nick actually changes.
            if(member != null && nick != null && !nick.equals(member.nick)) {
                member.nick = nick;
                ConvMemberMgr.add(member);
            }
        }

        public static void setMaster(Long cid, String uid) {
            Member user = ConvMemberMgr.get(cid, uid);
            // No-op when the member is not cached or is already boss.
            if(user != null && !ConversationDefine.EMemberRole.BOSS.equals(user.role)) {
                user.role = ConversationDefine.EMemberRole.BOSS;
                ConvMemberMgr.add(user);
            }

        }
    }

    /**
     * Content shared into a chat; type defaults to MESSAGE.
     */
    public static class ShareItem extends BaseRespObj {
        public ConversationDefine.EShareType type = ConversationDefine.EShareType.MESSAGE;
        public String content;
        public String cover;
        public String title;
        public String desc;

        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            try {
                // The type is written as its ordinal; null fields are omitted and a JSONException
                // returns whatever was written so far.
                json.put("type", type.ordinal());
                if(content != null) json.put("content", content);
                if(cover != null)json.put("cover", cover);
                if(title != null)json.put("title", title);
                if(desc != null)json.put("desc", desc);
            } catch (JSONException e) {
            }

            return json;
        }

        @Override
        public ShareItem parseJSON(JSONObject obj) {
            // Missing type falls back to MESSAGE's ordinal, and missing strings become empty.
            type = ConversationDefine.EShareType.toEnum(JSONUtils.getInt(obj, "type", ConversationDefine.EShareType.MESSAGE.ordinal()));
            content = JSONUtils.getString(obj, "content", "");
            cover = JSONUtils.getString(obj, "cover", "");
            title = JSONUtils.getString(obj, "title", "");
            desc = JSONUtils.getString(obj, "desc", "");

            return this;
        }
    }
}
