/*
 * Defines the community module's protocol enums and JSON-backed response models. The enums turn
 * integer or string codes from the server into constants, mostly by ordinal lookup with a fallback
 * constant for out-of-range input, and some carry a separate wire code or template name. The model
 * classes extend BaseRespObj: parseJSON fills public fields from a JSONObject through JSONUtils
 * with per-key defaults and returns this, and toJSON builds a JSONObject back. Some models nest
 * others: UserInfo parses UserAuthority, UserSetting, UserStat and Growth, and Comment parses a
 * UserBaseInfo. The search and comment models also report adapter view types derived from their
 * enums.
 */
package com.youku.pgc.cloudapi.community;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace: every member is a static nested enum or class.
 */
public class CommunityDefine {

    public static enum EPointType {
        UKNOWN, CHECK_IN, MAX;

        /**
         * Index 0 and anything outside 1..length-1 fall back to UKNOWN; with three constants, 1
         * gives CHECK_IN and 2 gives MAX.
         */
        public static EPointType toEnum(int from) {
            if (from <= 0 || from >= values().length) {
                return UKNOWN;
            } else {
                return values()[from];
            }
        }
    }

    /**
     * Pairs a numeric code with the template string the server sends in SearchResult.tmpl; in this
     * file, lookups and view types use the name and the ordinal, not the code.
     */
    public static enum ESearchTmplType {
        UNKNOWN(0, ""), VIDEO(1, ""), USER(2, "itm_user"), MESSAGE(3, "itm_msg"), COMMENT(4,
                        "itm_comment"), PHONE(5, "itm_phone"), SUBJECT(7, "itm_subject"), TOPIC(7, "itm_topic"), TITLE(8,
                                        "itm_title"), DIV(9, "itm_div_item"), DIV_CATEGORY(10,
                                                        "itm_div_category"), MORE(11, "itm_more"), MAX(-1, "");
        public int code;
        /**
         * Holds the template string; it is a field and does not replace Enum.name(), which still
         * returns the constant's identifier.
         */
        public String name;

        private ESearchTmplType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Scans constants in declaration order and returns the first whose name equals from; a
         * null or unmatched string yields UNKNOWN. MAX has the same name as UNKNOWN, which is
         * scanned first, so MAX is never returned.
         */
        public static ESearchTmplType toEnum(String from) {
            ESearchTmplType[] types = ESearchTmplType.values();
            for (ESearchTmplType enumType : types) {
                if (enumType.name.equals(from)) {
                    return enumType;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Lists the result categories a search may target; tmpl ties each one to an ESearchTmplType
     * name, and isSearch marks whether its code goes into the category list.
     */
    public static enum ESearchCategory {
        USER(2, "itm_user", true), MESSAGE(3, "itm_msg", true), COMMENT(4, "itm_comment",
                        false), PHONE(5, "itm_phone", true), SUBJECT(6, "itm_subject",
                                        true), TOPIC(7, "itm_topic", false);
        public int code;
        public boolean isSearch;
        public String tmpl;

        private ESearchCategory(int code, String tmpl, boolean isSearch) {
            this.code = code;
            this.tmpl = tmpl;
            this.isSearch = isSearch;
        }

        /**
         * Checks cate against the tmpl strings, not the codes, so 'itm_topic' is legal even though
         * TOPIC has isSearch false; a null cate returns false.
         */
        public static boolean isLegal(String cate) {
            for (ESearchCategory type : values()) {
                if (type.tmpl.equals(cate)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Joins the codes of constants with isSearch true, in declaration order: USER 2, MESSAGE
         * 3, PHONE 5 and SUBJECT 6 give '2,3,5,6'.
         */
        public static String getSearchCategory() {
            StringBuilder result = new StringBuilder();
            for (ESearchCategory type : values()) {
                if (type.isSearch) {
                    result.append(type.code + ",");
                }
            }
            // The length check only skips the deletion when nothing was appended, since any
            // appended code leaves at least two characters, a digit and a comma.
            if (result.length() > 1) {
                // drop the trailing separator
                result.deleteCharAt(result.length() - 1);
            }
            return result.toString();
        }
    }

    public static enum ETranType {
        APP, WECHAT, FRIENDCIRCLE, COPYLINK, MAX
    }

    public static enum ELikeType {
        LIKE_NONE, LIKE_MESSAGE, LIKE_COMMENT, LIKE_USER, LIKE_MAX
    }

    public static enum EMessageStatus {
        DRAFT, CHECK_AFTER_SENDED, CHECK_BEFOR_SENDED, BLOCKED,DELETED;

        /**
         * Maps an ordinal to a status, falling back to DRAFT outside 0..4; for example, 3 gives
         * BLOCKED and 7 gives DRAFT.
         */
        public static EMessageStatus convert(int p) {
            if (p < 0 || p >= values().length) {
                return DRAFT;
            }
            return values()[p];
        }

        /**
         * Only BLOCKED and DELETED count as invalid; DRAFT and both checking states are valid.
         */
        public boolean isValid() {
            return !equals(BLOCKED) && !equals(DELETED);
        }

        /**
         * Null-safe form of the instance check, so a missing status is treated as invalid.
         */
        public static boolean isValid(EMessageStatus st) {
            return st != null && st.isValid();
        }
    }

    public static enum ECommentAuth {
        AUTH_CMT_NONE, AUTH_CMT_TEXT, AUTH_CMT_PHOTO, AUTH_CMT_AUDIO, AUTH_CMT_VIDEO, AUTH_CMT_MAX;

        /**
         * Treats auth as a level compared with the ordinal of need, so each level includes all
         * lower ones: auth 2 allows AUTH_CMT_TEXT (1) and AUTH_CMT_PHOTO (2) but not
         * AUTH_CMT_AUDIO (3). A null need is refused.
         */
        public static boolean checkAuth(int auth, ECommentAuth need) {
            return need != null && auth >= need.ordinal();
        }
    }

    public static enum EMessageAuth {
        AUTH_MSG_NONE, AUTH_MSG_TEXT, AUTH_MSG_PHOTO, AUTH_MSG_VIDEO, AUTH_MSG_ARTICLE, AUTH_MSG_ACTIVITY, AUTH_MSG_TOPICS, AUTH_MSG_MAX;

        /**
         * Uses the same level rule as ECommentAuth, but over message kinds: auth 3 allows up to
         * AUTH_MSG_VIDEO and refuses AUTH_MSG_ARTICLE (4). A null need is refused.
         */
        public static boolean checkAuth(int auth, EMessageAuth need) {
            return need != null && auth >= need.ordinal();
        }
    }

    public static enum EStatus {
        PRE_DEAL, NORMAL, KEYWORD, FORBID, DELETE, REPORTED
    }

    public static enum EMessageType {
        MSG_NONE, MSG_LETTER, MSG_COMMENT, MSG_REPLAY, MSG_FOLLOW, MSG_SYSTEM, MSG_DIVIDER_LINE, MSG_DIVIDER_AREA, MSG_LIKE, MAX
    }

    public static enum EMeType {
        ME_NONE, ME_INFO, ME_NEWS, ME_PUBLISH, ME_FAVORITE, ME_SETTING, ME_CHECK_IN, ME_DIVIDER_LINE, ME_DIVIDER_AREA, ME_DIVIDER_SETTING_AREA, ME_MAX
    }

    public static enum ENoticeType {
        NOTICE_NONE(0), NOTICE_COMMENT(1), NOTICE_REPLAY(2), NOTICE_MESSAGELIKE(3), NOTICE_REPLAYLIKE(4), NOTICE_FOLLOW(
                        5), NOTICE_UNFOLLOW(6), NOTICE_LIKE(-1), NOTICE_SYSTEM(100), MAX(101);
        /**
         * Wire code of the notice. It matches the ordinal only for NOTICE_NONE through
         * NOTICE_UNFOLLOW; NOTICE_LIKE uses -1, NOTICE_SYSTEM uses 100 and MAX uses 101.
         */
        public int type;

        private ENoticeType(int tpye) {
            this.type = tpye;
        }

        public static ENoticeType get(int type) {
            // Codes 0 through 6 are looked up by position in values(), where the ordinals match
            // those codes. Exactly 100 maps to NOTICE_SYSTEM. Every other code becomes
            // NOTICE_NONE.
            ENoticeType result = type >= 0 && type < ENoticeType.MAX.type
                            ? type == ENoticeType.NOTICE_SYSTEM.type ? ENoticeType.NOTICE_SYSTEM
                                            : type <= ENoticeType.NOTICE_UNFOLLOW.type ? ENoticeType.values()[type]
                                                            : ENoticeType.NOTICE_NONE
                            : ENoticeType.NOTICE_NONE;
            // For example, 3 gives NOTICE_MESSAGELIKE, 100 gives NOTICE_SYSTEM and -1 gives
            // NOTICE_NONE, so NOTICE_LIKE and MAX are never returned.
            return result;
        }
    }

    public static enum ECmsItemType {
        ITEM_NONE, ITEM_PHOTO, ITEM_VIDEO, ITEM_ARTICLE, ITEM_VUSER, ITEM_USER, ITEM_SUBJECT
    }

    public static enum EUserInfoType {
        USERINFO_NONE, USERINFO_BASE, USERINFO_STAT, USERINFO_ACC
    }

    public static enum ERelationType {
        RELATION_NONE, RELATION_FOLLOW, RELATION_FOLLOWED, RELATION_BOTH, MAX;
        public static ERelationType getType(int type) {
            // Accepts 0..3 by ordinal; MAX (4), anything larger and any negative value become
            // RELATION_NONE.
            return type >= 0 && type < MAX.ordinal() ? (values()[type])
                            : RELATION_NONE;
        }
        
        /**
         * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
         * static type is ERelationType; it compares ordinals and returns false for null.
         */
        public boolean equals(ERelationType other){
            return other != null && other.ordinal() == ordinal();
        }
    }

    public static enum ECommentDeleteType {
        DELETE_COMMENT, DELETE_REPLY
    }

    public static enum EReportReason {
        REPORT_UNKNOWN, REPORT_SEXY_VULGARITY, REPORT_AD_HARASS, REPORT_GUIDE_SHARE, REPORT_RUMOUR, REPORT_POHTICAL_SENS, REPORT_ILLEGALITY, REPORT_OTHER;
    }

    public static enum EReportSubType {
        REPORT_UNKNOWN, REPORT_USER_NICK, REPORT_USER_AVATOR, REPORT_USER_SIGN
    }

    public static enum EReportType {
        REPORT_UNKNOWN, REPORT_CONTENT, REPORT_COMMENT, REPORT_REPLY, REPORT_USER, REPORT_SUBJECT
    }

    public static enum EFavoriteType {
        FAVORITE_ALL, FAVORITE_MESSAGE, FAVORITE_COMMENT
    }

    public static enum EMessageSubject {
        NONE, SUBJECT_CREATE, SUBJECT_SHARE, MAX
    }

    public static enum EContentType {
        TYPE_NONE, TYPE_TEXT, TYPE_PHOTO, TYPE_AUDIO, TYPE_VIDEO, TYPE_ARTICLE, TYPE_SUBJECT, MAX;

        /**
         * Accepts every ordinal 0..7, MAX included, so a code of 7 passes and later maps to MAX.
         */
        public static boolean isValid(int type) {
            return type >= 0 && type < values().length;
        }
    }

    /**
     * Carries the public profile fields of one user; Comment nests it and UserInfo extends it.
     */
    public static class UserBaseInfo extends BaseRespObj {
        public String uid;
        public String nick;
        public String avatar;
        public String avatar_big;
        public Integer gender;
        public Integer status;
        public Integer verified;

        /**
         * A null object is swapped for an empty one, so every key falls back to its default. When
         * uid equals the signed-in user's id, nick, avatars and gender come from the local User
         * profile instead of the payload. Otherwise they are read from the payload, with gender
         * defaulting to 2.
         */
        @Override
        public UserBaseInfo parseJSON(JSONObject data) {
            if (data == null) {
                data = new JSONObject();
            }
            uid = JSONUtils.getString(data, "uid", "");
            if(uid.equals(User.getUserId())){
                nick = User.getUserName();
                avatar = User.getUserAvatarUrl();
                avatar_big = User.getUserBigAvatarUrl();
                gender = User.getUserGender();
            } else {
                nick = JSONUtils.getString(data, "nick", "");
                avatar = JSONUtils.getString(data, "avatar", "");
                avatar_big = JSONUtils.getString(data, "avatar_big", "");
                gender = JSONUtils.getInt(data, "gender", 2);
            }
            
            // These checks run after both branches, so an empty local or remote avatar ends up as
            // the default drawable URI, and toJSON later writes that URI back out.
            if (TextUtils.isEmpty(avatar)) {
                avatar = "drawable://@drawable/default_user_160_160";
            }
            if (TextUtils.isEmpty(avatar_big)) {
                avatar_big = "drawable://@drawable/default_user_160_160";
            }
            status = JSONUtils.getInt(data, "status", 0);
            // verified is read from the v_certification key, the same key toJSON writes it under.
            verified = JSONUtils.getInt(data, "v_certification", 0);
            return this;
        }

        /**
         * Writes only non-null fields, under the keys parseJSON reads, so a parsed object
         * round-trips. JSON errors are printed and the partly filled object is still returned.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject result = new JSONObject();
            try {
                if (uid != null) {
                    result.put("uid", uid);
                }
                if (nick != null) {
                    result.put("nick", nick);
                }
                if (avatar != null) {
                    result.put("avatar", avatar);
                }
                if (avatar_big != null) {
                    result.put("avatar_big", avatar_big);
                }
                if (gender != null) {
                    result.put("gender", gender);
                }
                if (status != null) {
                    result.put("status", status);
                }
                if (verified != null) {
                    result.put("v_certification", verified);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        
        /**
         * Prefers the display name from the RelationMgr record for this uid, and falls back to the
         * nick parsed from the payload when no record exists.
         */
        public String getShowNick(){
            CommunityResps.RelationUser user = RelationMgr.getByUid(uid);
            return user != null ? user.getNick() : nick;
        }
        
        /**
         * True only when a relation record exists, the user is followed and the record's
         * remark_name is non-empty.
         */
        public boolean hasRemark(){
            CommunityResps.RelationUser user = RelationMgr.getByUid(uid);
            return user != null && user.isFollow() && !TextUtils.isEmpty(user.remark_name);
        }
    }

    /**
     * One hot search term row; its fields map one-to-one to JSON keys of the same names.
     */
    public static class SearchHotWordsResult extends BaseRespObj {
        public int id;
        public String appid;
        public String name;
        public int score;
        public String creator;
        public String ip;
        public int ctime;
        public int status;

        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            try {
                json.put("id", id);
                json.put("appid", appid);
                json.put("name", name);
                json.put("score", score);
                json.put("creator", creator);
                json.put("ip", ip);
                json.put("ctime", ctime);
                json.put("status", status);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * A null object leaves all fields at their previous values and still returns this.
         */
        @Override
        public SearchHotWordsResult parseJSON(JSONObject data) {
            if (data != null) {
                id = JSONUtils.getInt(data, "id", 0);
                appid = JSONUtils.getString(data, "appid", "");
                name = JSONUtils.getString(data, "name", "");
                score = JSONUtils.getInt(data, "score", 0);
                creator = JSONUtils.getString(data, "creator", "");
                ip = JSONUtils.getString(data, "ip", "");
                ctime = JSONUtils.getInt(data, "ctime", 0);
                status = JSONUtils.getInt(data, "status", 0);
            }
            return this;
        }

        /**
         * Hot words use a single row layout, so the count is 1 and every item reports type 0.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getViewType() {
            return 0;
        }
    }

    /**
     * One search hit: category is the numeric category, tmpl names the row template, and tmpl_data
     * and obj hold the raw payloads for that template.
     */
    public static class SearchResult extends BaseRespObj {
        public int category;
        public String tmpl;
        public JSONObject tmpl_data;
        public JSONObject obj;

        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            try {
                json.put("category", category);
                json.put("tmpl", tmpl);
                json.put("tmpl_data", tmpl_data);
                json.put("obj", obj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public SearchResult parseJSON(JSONObject data) {
            if (data != null) {
                category = JSONUtils.getInt(data, "category", 0);
                tmpl = JSONUtils.getString(data, "tmpl", "");
                // Missing tmpl_data or obj are requested with a fresh empty JSONObject as the
                // default rather than null.
                tmpl_data = JSONUtils.getJSONObject(data, "tmpl_data",
                                new JSONObject());
                obj = JSONUtils.getJSONObject(data, "obj", new JSONObject());
            }
            return this;
        }

        /**
         * Returns MAX.ordinal(), which is 12; toEnum never yields MAX, so view types from
         * getViewType fall in 0..11.
         */
        @Override
        public int getViewTypeCount() {
            return ESearchTmplType.MAX.ordinal();
        }

        /**
         * Uses the ordinal of the template matched by name, not its code: 'itm_topic' gives TOPIC
         * at ordinal 7, and an unmatched template gives UNKNOWN at 0.
         */
        @Override
        public int getViewType() {
            return ESearchTmplType.toEnum(tmpl).ordinal();
        }
    }

    public static class MsgStat extends BaseRespObj {
        public Integer stat;
        public Integer transmit;
        public Integer share;
        public Integer view;
        public Integer like;
        public Integer comment;
        public Integer favorite;

        /**
         * Android's JSONObject.put removes the key for a null value, so counters left null on an
         * unparsed instance are absent from the output.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            try {
                json.put("stat", stat);
                json.put("transmit", transmit);
                json.put("share", share);
                json.put("view", view);
                json.put("like", like);
                json.put("comment", comment);
                json.put("favorite", favorite);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Each counter defaults to 0 when its key is missing; a null object leaves the fields as
         * they were.
         */
        @Override
        public MsgStat parseJSON(JSONObject json) {
            if (json != null) {
                stat = JSONUtils.getInt(json, "stat", 0);
                transmit = JSONUtils.getInt(json, "transmit", 0);
                share = JSONUtils.getInt(json, "share", 0);
                view = JSONUtils.getInt(json, "view", 0);
                like = JSONUtils.getInt(json, "like", 0);
                comment = JSONUtils.getInt(json, "comment", 0);
                favorite = JSONUtils.getInt(json, "favorite", 0);
            }
            return this;
        }
    }

    /**
     * Full profile: the base fields plus permission, settings, counter and growth objects and a
     * few extra strings.
     */
    public static class UserInfo extends UserBaseInfo {
        /**
         * The initializers make the nested objects exist before any parse; parseJSON replaces each
         * one with a newly parsed instance.
         */
        public UserAuthority authority = new UserAuthority();
        public UserSetting settings = new UserSetting();
        public UserStat stat = new UserStat();
        public Growth growth = new Growth();
        public String background;
        public String signature;
        public String area;
        public int role_certification;

        // 用户信息
        @Override
        public JSONObject toJSON() {
            // Serializes only the base-user keys; authority, settings, stat, growth, background,
            // signature, area and role_certification are not written.
            JSONObject json = super.toJSON();
            return json;
        }

        @Override
        public UserInfo parseJSON(JSONObject data) {
            // The base parse runs first, including the signed-in-user override for nick, avatars
            // and gender.
            super.parseJSON(data);
            authority = new UserAuthority().parseJSON(JSONUtils.getJSONObject(
                            data, "authority", null));
            settings = new UserSetting().parseJSON(JSONUtils.getJSONObject(
                            data, "settings", null));
            stat = new UserStat().parseJSON(JSONUtils.getJSONObject(data,
                            "stat", null));
            growth = new Growth().parseJSON(JSONUtils.getJSONObject(data,
                            "growth", null));
            background = JSONUtils.getString(data, "background", "");
            signature = JSONUtils.getString(data, "signature", "");
            area = JSONUtils.getString(data, "area", "");
            role_certification = JSONUtils.getInt(data,
                            "role_certification", 0);
            return this;
        }
    }

    /**
     * Integer permission values read from the nested authority object.
     */
    public static class UserAuthority extends BaseRespObj {
        public Integer message;
        public Integer shut_conversation;
        public Integer forbidden_be_followed;
        public Integer shut_subscribe;
        public Integer comment;
        public Integer forbidden_letter;
        public Integer able_create_subject;
        public Integer share_message;
        public Integer share_user;

        // 用户权限
        public UserAuthority() {
            // Zeroing every value means an instance created without data, or parsed from a null
            // object, reads as all zero rather than null.
            message = 0;
            shut_conversation = 0;
            forbidden_be_followed = 0;
            shut_subscribe = 0;
            comment = 0;
            forbidden_letter = 0;
            able_create_subject = 0;
            share_message = 0;
            share_user = 0;
        }

        /**
         * Each key defaults to 0 when missing; a null object keeps the current values.
         */
        @Override
        public UserAuthority parseJSON(JSONObject data) {
            if (data != null) {
                message = JSONUtils.getInt(data, "message", 0);
                shut_conversation = JSONUtils.getInt(data, "shut_conversation",
                                0);
                forbidden_be_followed = JSONUtils.getInt(data,
                                "forbidden_be_followed", 0);
                shut_subscribe = JSONUtils.getInt(data, "shut_subscribe", 0);
                comment = JSONUtils.getInt(data, "comment", 0);
                forbidden_letter = JSONUtils.getInt(data, "forbidden_letter", 0);
                able_create_subject = JSONUtils.getInt(data,
                                "able_create_subject", 0);
                share_message = JSONUtils.getInt(data, "share_message", 0);
                share_user = JSONUtils.getInt(data, "share_user", 0);
            }
            return this;
        }

        /**
         * Returns an empty object; none of the permission values are serialized.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            return json;
        }
    }

    /**
     * Integer counters read from the nested stat object.
     */
    public static class UserStat extends BaseRespObj {
        public Integer follower;
        public Integer subscribe;
        public Integer send_like;
        public Integer letter;
        public Integer conversation;
        public Integer favorite;
        public Integer comment;
        public Integer msg;
        public Integer friend;
        public Integer message;

        // 用户统计
        public UserStat() {
            // Zero defaults keep the counters non-null when stat is absent or parsed from a null
            // object.
            follower = 0;
            subscribe = 0;
            send_like = 0;
            letter = 0;
            conversation = 0;
            favorite = 0;
            comment = 0;
            msg = 0;
            friend = 0;
            message = 0;
        }

        /**
         * Missing keys fall back to 0; a null object keeps the values from the constructor.
         */
        @Override
        public UserStat parseJSON(JSONObject data) {
            if (data != null) {
                follower = JSONUtils.getInt(data, "follower", 0);
                subscribe = JSONUtils.getInt(data, "subscribe", 0);
                send_like = JSONUtils.getInt(data, "send_like", 0);
                letter = JSONUtils.getInt(data, "letter", 0);
                comment = JSONUtils.getInt(data, "comment", 0);
                conversation = JSONUtils.getInt(data, "conversation", 0);
                favorite = JSONUtils.getInt(data, "favorite", 0);
                msg = JSONUtils.getInt(data, "msg", 0);
                friend = JSONUtils.getInt(data, "friend", 0);
                message = JSONUtils.getInt(data, "message", 0);
            }
            return this;
        }

        /**
         * Returns an empty object; the counters are not serialized.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            return json;
        }
    }

    /**
     * Integer settings read from the nested settings object.
     */
    public static class UserSetting extends BaseRespObj {
        public Integer forbid_comment_me;
        public Integer forbid_stranger_letter;
        public Integer notice_at_me;
        public Integer notice_comment;
        public Integer notice_letter;
        public Integer notice_like;

        // 用户设置
        public UserSetting() {
            // The notice_* fields are set only here, because parseJSON never reads them, so they
            // stay 0 after parsing.
            forbid_comment_me = 0;
            forbid_stranger_letter = 0;
            notice_comment = 0;
            notice_letter = 0;
            notice_at_me = 0;
            notice_like = 0;
        }

        /**
         * Returns an empty object; the settings are not serialized.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            return json;
        }

        /**
         * Reads only forbid_comment_me and forbid_stranger_letter; a null object leaves both at
         * their current values.
         */
        @Override
        public UserSetting parseJSON(JSONObject json) {
            if (json != null) {
                forbid_comment_me = JSONUtils.getInt(json,
                                "forbid_comment_me", 0);
                forbid_stranger_letter = JSONUtils.getInt(json,
                                "forbid_stranger_letter", 0);
            }
            return this;
        }
    }

    /**
     * Holds a uid with three long counters read from the nested growth object.
     */
    public static class Growth extends BaseRespObj {
        public String uid;
        public long last_sign = 0;
        public long continuous = 0;
        public long points = 0;

        /**
         * Passes json to JSONUtils without its own null check; absent long keys default to 0 and
         * uid defaults to an empty string.
         */
        @Override
        public Growth parseJSON(JSONObject json) {
            uid = JSONUtils.getString(json, "uid", "");
            last_sign = JSONUtils.getLong(json, "last_sign", 0L);
            continuous = JSONUtils.getLong(json, "continuous", 0L);
            points = JSONUtils.getLong(json, "points", 0L);
            return this;
        }

        /**
         * Writes all four fields. The longs are primitives and always appear, while a null uid
         * drops its key.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            try {
                json.put("uid", uid);
                json.put("last_sign", last_sign);
                json.put("continuous", continuous);
                json.put("points", points);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Text, title, media URLs, a duration and a msg_id for one piece of comment content.
     */
    public static class CommentContent extends BaseRespObj {
        public String msg_id;
        public String text = "";
        public String title = "";
        public List<String> image_urls = new ArrayList<String>();
        public List<String> thumb_urls = new ArrayList<String>();
        public Integer duration = 0;
        public String audio_url;
        public String thumb_url;
        public String video_url;

        /**
         * The title wins when it is non-empty; otherwise text is shown, which may itself be empty.
         */
        public String getPreViewStr() {
            return !TextUtils.isEmpty(title) ? title : text;
        }

        /**
         * Skips null fields and wraps the URL lists in JSONArray. duration is written as a decimal
         * string only when above 0, so a zero duration omits the key.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject result = null;
            try {
                result = new JSONObject();
                if (text != null) {
                    result.put("text", text);
                }

                if (title != null) {
                    result.put("title", title);
                }
                if (image_urls != null) {
                    result.put("image_urls", new JSONArray(image_urls));
                }

                if (thumb_urls != null) {
                    result.put("thumb_urls", new JSONArray(thumb_urls));
                }

                if (duration > 0) {
                    result.put("duration", duration.toString());
                }
                if (audio_url != null) {
                    result.put("audio_url", audio_url);
                }

                if (thumb_url != null) {
                    result.put("thumb_url", thumb_url);
                }
                if (video_url != null) {
                    result.put("video_url", video_url);
                }

                if (msg_id != null) {
                    result.put("msg_id", msg_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Media URLs and msg_id default to null, so toJSON leaves them out when absent, while text
         * and title default to empty strings. The two lists are rebuilt from the image_urls and
         * thumb_urls arrays.
         */
        @Override
        public CommentContent parseJSON(JSONObject obj) {
            if (obj != null) {
                text = JSONUtils.getString(obj, "text", "");
                title = JSONUtils.getString(obj, "title", "");

                duration = JSONUtils.getInt(obj, "duration", 0);

                audio_url = JSONUtils.getString(obj, "audio_url", null);
                thumb_url = JSONUtils.getString(obj, "thumb_url", null);
                video_url = JSONUtils.getString(obj, "video_url", null);
                msg_id = JSONUtils.getString(obj, "msg_id", null);

                image_urls = JSONUtils.jsonArrayToList(JSONUtils.getJSONArray(
                                obj, "image_urls", null));
                thumb_urls = JSONUtils.jsonArrayToList(JSONUtils.getJSONArray(
                                obj, "thumb_urls", null));
            }
            return this;
        }
    }

    /**
     * A comment with its author, content type and type-specific media, plus counters and a status
     * code compared against EStatus ordinals.
     */
    public static class Comment extends BaseRespObj {
        public String comment_id;
        public String uid;
        public UserBaseInfo user_info;
        /**
         * Set by parseJSON; getViewType dereferences it, so the comment must be parsed first.
         */
        public EContentType type;
        public String text = "";
        public String title = "";
        public List<String> image_urls = new ArrayList<String>();
        public List<String> thumbnail_urls = new ArrayList<String>();
        public Long duration = 0l;
        public Long video_duration = 0l;
        public String audio_url;
        public String video_url;
        public String msg_id;
        public String from;
        public Long create_time;
        public Long reply_count;
        public Long status;
        public Long like_count;
        public Boolean isNotice = false;

        /**
         * Null fields are omitted, except create_time, which is put directly, so Android's
         * JSONObject.put drops its key when it is null. The content type goes out as its ordinal,
         * and duration as a string only when above 0.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject result = new JSONObject();
            try {
                if (comment_id != null) {
                    result.put("comment_id", comment_id);
                }
                if (uid != null) {
                    result.put("uid", uid);
                }
                if (video_duration != null) {
                    result.put("video_duration", video_duration);
                }
                if (from != null) {
                    result.put("from", from);
                }
                if (reply_count != null) {
                    result.put("reply_count", reply_count);
                }
                if (like_count != null) {
                    result.put("like_count", like_count);
                }

                if (status != null) {
                    result.put("status", status);
                }

                result.put("create_time", create_time);
                // user_info is serialized through UserBaseInfo.toJSON, so the nested object uses
                // the same keys that parseJSON reads back.
                result.put("user_info", user_info.toJSON());

                result.put("type", type.ordinal());

                if (text != null) {
                    result.put("text", text);
                }

                if (title != null) {
                    result.put("title", title);
                }
                if (image_urls != null) {
                    result.put("image_urls", new JSONArray(image_urls));
                }
                if (thumbnail_urls != null) {
                    result.put("thumbnail_urls", new JSONArray(thumbnail_urls));
                }
                if (duration > 0) {
                    result.put("duration", duration.toString());
                }

                if (audio_url != null) {
                    result.put("audio_url", audio_url);
                }

                if (video_url != null) {
                    result.put("video_url", video_url);
                }

                if (msg_id != null) {
                    result.put("msg_id", msg_id);
                }

                if (isNotice != null) {
                    result.put("isNotice", isNotice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // getViewType is type.ordinal() + specialRes with ordinals up to MAX (7), so the
            // count must be MAX.ordinal() + 1 + specialRes.
            return EContentType.MAX.ordinal() + 1 + specialRes;
        }

        /**
         * Offsets the content ordinal by the inherited specialRes: if specialRes were 2, a
         * TYPE_PHOTO comment (ordinal 2) would report view type 4.
         */
        @Override
        public int getViewType() {
            return type.ordinal() + specialRes;
        }

        public String getPreViewStr() {
            return !TextUtils.isEmpty(title) ? title : text;
        }

        /**
         * Fields common to every type are read first; title is not read here and keeps its prior
         * value. The type code is then checked with EContentType.isValid, and only the media
         * fields for that type are read: photo lists for TYPE_PHOTO, duration and audio_url for
         * TYPE_AUDIO, and video_duration, video_url and thumbnails for TYPE_VIDEO.
         */
        @Override
        public Comment parseJSON(JSONObject obj) {
            super.parseJSON(json);
            if (obj != null) {
                user_info = new UserBaseInfo().parseJSON(JSONUtils.getJSONObject(
                                obj, "user_info", null));

                comment_id = JSONUtils.getString(obj, "comment_id", "");
                text = JSONUtils.getString(obj, "text", "");
                msg_id = JSONUtils.getString(obj, "msg_id", "");
                from = JSONUtils.getString(obj, "from", "");
                reply_count = JSONUtils.getLong(obj, "reply_count", 0l);
                status = JSONUtils.getLong(obj, "status", 0l);
                like_count = JSONUtils.getLong(obj, "like_count", 0l);
                create_time = JSONUtils.getLong(obj, "create_time", 0l);
                
                isNotice = JSONUtils.getBoolean(obj, "isNotice", false);

                int typeIdx = JSONUtils.getInt(obj, "type", 0);
                // An out-of-range code such as 9 becomes TYPE_NONE, while 7 passes the check and
                // becomes MAX.
                type = EContentType.isValid(typeIdx) ? EContentType.values()[typeIdx] : EContentType.TYPE_NONE;
                if (type == EContentType.TYPE_PHOTO) {
                    image_urls = JSONUtils.jsonStringArrayToList(
                                    JSONUtils.getJSONArray(obj, "image_urls",
                                                    null));
                    thumbnail_urls = JSONUtils.jsonStringArrayToList(
                                    JSONUtils.getJSONArray(obj,
                                                    "thumbnail_urls", null));
                } else if (type == EContentType.TYPE_AUDIO) {
                    duration = JSONUtils.getLong(obj, "duration", 0l);
                    audio_url = JSONUtils.getString(obj, "audio_url", "");
                } else if (type == EContentType.TYPE_VIDEO) {

                    video_duration = JSONUtils.getLong(obj, "video_duration",
                                    0l);
                    video_url = JSONUtils.getString(obj, "video_url", "");

                    thumbnail_urls = JSONUtils.jsonStringArrayToList(
                                    JSONUtils.getJSONArray(obj,
                                                    "thumbnail_urls", null));
                }
            }
            return this;
        }

        /**
         * The Long status unboxes for comparison with the int ordinals. Null, FORBID (3) and
         * DELETE (4) are invalid; PRE_DEAL (0), NORMAL (1), KEYWORD (2) and REPORTED (5) are
         * valid.
         */
        @Override
        public boolean isValid() {
            return status != null && status != EStatus.FORBID.ordinal()
                            && status != EStatus.DELETE.ordinal();
        }

        /**
         * Treats null, 0 (PRE_DEAL), FORBID (3) and DELETE (4) as deleted; NORMAL (1), KEYWORD (2)
         * and REPORTED (5) are not.
         */
        public boolean isDelete() {
            return status == null
                            || status == 0 || status == EStatus.DELETE.ordinal() || status == EStatus.FORBID.ordinal();
        }
    }

    /**
     * Keeps the raw reply object and extracts only the ids, source and status it checks.
     */
    public static class Reply extends BaseRespObj {
        public String comment_id;
        public String reply_id;
        public Long status;
        /**
         * Kept so that toJSON can return the object exactly as it was received.
         */
        private JSONObject mRawData;
        public String from;
        public String uid;

        /**
         * Returns the stored object itself, not a copy, so edits to the result change the reply's
         * data. It is null until parseJSON receives a non-null object.
         */
        @Override
        public JSONObject toJSON() {
            return mRawData;
        }

        @Override
        public Reply parseJSON(JSONObject data) {
            if (data != null) {
                mRawData = data;
                comment_id = JSONUtils.getString(data, "comment_id", "");
                reply_id = JSONUtils.getString(data, "reply_id", "");
                from = JSONUtils.getString(data, "from", "");
                status = JSONUtils.getLong(data, "status", 0l);
            }
            return this;
        }

        /**
         * Uses the same rule as Comment.isValid: null, FORBID (3) and DELETE (4) are invalid, and
         * every other status is valid.
         */
        @Override
        public boolean isValid() {
            return status != null && status != EStatus.FORBID.ordinal()
                            && status != EStatus.DELETE.ordinal();
        }
    }

}
