/*
 * Holds two response models for the community API. RelationUser reads and writes a user's relation
 * type and profile fields. Its follow, unFollow and refreshType calls update the RelationMgr
 * cache, and any cached conversation with that uid is switched between LETTER and PRIVATE. Message
 * parses a feed item while keeping the raw JSON it was given, resolving enum indexes with range
 * checks and recursively parsing a forwarded source message. It derives list view types, plus a
 * share title, brief and thumbnail, by following the forwarding chain to the innermost message.
 */
package com.youku.pgc.cloudapi.community;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityResps {

	/**
	 * Extends the base user info with relation state; type drives the nickname choice, the follow
	 * helpers and the conversation type.
	 */
	public static class RelationUser extends CommunityDefine.UserBaseInfo {
        
        public CommunityDefine.ERelationType type;
        public Long sid;
        public String area;
        public int level;
        public String remark_description;
        public String remark_name;
        public String signature;
        public String background;
        public Integer friend_prevent;
        public Integer follower_prevent;
        public String tags;
        public Character initial;
        public int position;
        public Integer create_time;
        
        /**
         * Starts from the superclass JSON and adds only non-null fields, except level, which is
         * always written. type is stored as its ordinal, the form that parseJSON reads back
         * through getType.
         */
        public JSONObject toJSON(){
            JSONObject obj = super.toJSON();
            try {
                obj.put("level", level);
                if(type != null)obj.put("type", type.ordinal());
                if(sid != null)obj.put("sid", sid);
                if(area != null)obj.put("area", area);
                if(remark_description != null)obj.put("remark_description", remark_description);
                if(remark_name != null)obj.put("remark_name", remark_name);
                if(signature != null)obj.put("signature", signature);
                if(background!= null)obj.put("background", background);
                if(friend_prevent!= null)obj.put("friend_prevent", friend_prevent);
                if(follower_prevent!= null)obj.put("follower_prevent", follower_prevent);
                if(tags!= null)obj.put("tags", tags);
                if (create_time != null) obj.put("create_time", create_time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
        
        public RelationUser parseJSON(JSONObject json){
            super.parseJSON(json);
            // The superclass parse runs even for null input; returning here keeps all relation
            // fields at their current values.
            if(json == null)return this;
            // sid stays null when absent, unlike the string fields, which default to empty
            // strings, so toJSON then leaves it out.
            sid = JSONUtils.getLong(json, "sid", null);
            area = JSONUtils.getString(json, "area", "");
            level = JSONUtils.getInt(json, "level", 0);
            type = CommunityDefine.ERelationType.getType(JSONUtils.getInt(json, "type", 0));
            remark_description = JSONUtils.getString(json, "remark_description", "");
            remark_name = JSONUtils.getString(json, "remark_name", "");
            signature = JSONUtils.getString(json, "signature", "");
            create_time = JSONUtils.getInt(json,"create_time",0);
            background =  JSONUtils.getString(json, "background", "");
            friend_prevent =  JSONUtils.getInt(json, "friend_prevent", 0);
            follower_prevent =  JSONUtils.getInt(json, "follower_prevent", 0);
            tags = JSONUtils.getString(json, "tags", "");
            return this;
        }
        
        /**
         * Remarks are ignored only for RELATION_FOLLOWED; every other type, null included, prefers
         * a non-empty remark_name over nick.
         */
        public String getNick(){
            if(type == CommunityDefine.ERelationType.RELATION_FOLLOWED) return nick;
            if(!StringUtils.isEmpty(remark_name)) return remark_name;
            return nick;
        }
        
        /**
         * RELATION_BOTH makes isFollowed, isFollow and isFriends all true.
         */
        public boolean isFollowed(){
            return  type == CommunityDefine.ERelationType.RELATION_FOLLOWED ||
                    type == CommunityDefine.ERelationType.RELATION_BOTH;
        }
        
        public boolean isFollow(){
            return  type == CommunityDefine.ERelationType.RELATION_FOLLOW ||
                    type == CommunityDefine.ERelationType.RELATION_BOTH;
        }
        
        public boolean isFriends(){
            return type == CommunityDefine.ERelationType.RELATION_BOTH;
        }
        
        /**
         * RELATION_FOLLOWED becomes RELATION_BOTH, RELATION_FOLLOW and RELATION_BOTH stay as they
         * are, and any other value becomes RELATION_FOLLOW. The cache entry and the conversation
         * type are then refreshed even when nothing changed.
         */
        public void follow(){
            switch(type){
                default:
                    type = CommunityDefine.ERelationType.RELATION_FOLLOW;
                    break;
                case RELATION_FOLLOW:
                case RELATION_BOTH:
                    break;
                    
                case RELATION_FOLLOWED:
                    type = CommunityDefine.ERelationType.RELATION_BOTH;
                    break;
            }
            RelationMgr.add(this);
            refreshConversation();
        }

        /**
         * RELATION_FOLLOW drops to RELATION_NONE and removes the uid from the cache. RELATION_BOTH
         * drops to RELATION_FOLLOWED and rewrites the cache entry. Other types change nothing but
         * still refresh the conversation.
         */
        public void unFollow(){
            switch(type){
                case RELATION_FOLLOW:
                    type = CommunityDefine.ERelationType.RELATION_NONE;
                    RelationMgr.delete(uid);//退出的时候可以直接删除
                    break;
                case RELATION_BOTH:
                    type = CommunityDefine.ERelationType.RELATION_FOLLOWED;
                    RelationMgr.add(this);
                    break;
                        
                case RELATION_FOLLOWED:
                case RELATION_NONE:
            }
            refreshConversation();
        }
        
        // 同步状态
        public void refreshType(){
            // Brings the RelationMgr cache in line with the current type: RELATION_NONE removes
            // the uid, and any other type stores this object.
            if(type.equals(CommunityDefine.ERelationType.RELATION_NONE)){
                RelationMgr.delete(uid);
            }else{
                RelationMgr.add(this);
            }
        }
        
        /**
         * Only RELATION_BOTH maps to PRIVATE, and every other type maps to LETTER. A cached
         * conversation for the uid is switched only when its type differs, and nothing is created
         * if none is cached.
         */
        public void refreshConversation(){
            ConversationDefine.EType convType = ConversationDefine.EType.LETTER;
            if(type.equals(CommunityDefine.ERelationType.RELATION_BOTH)) convType = ConversationDefine.EType.PRIVATE;
            ConversationResps.Conversation conv = ConversationMgr.getByUid(uid);
            if(conv != null && !conv.type.equals(convType)){
                conv.switchType(convType);
            }
        }
    }
	
	/**
	 * A feed item that keeps the JSON object it was parsed from; toJSON returns that same object
	 * rather than rebuilding it from the fields.
	 */
	public static class Message extends BaseRespObj{
        public String uid;
        public Boolean isOpenInput;
        public String id;
        public String from;
        public CommunityDefine.EContentType type;
        public String title;
        public String brief;
        public String text;
        public CommunityDefine.EMessageSubject sub_type;
        public String src_msgid;
        public int create_time;
        public int like_count;
        public CommunityDefine.UserBaseInfo user;
        public Boolean favorite;
        public Boolean is_transmit = false;
        public Message src_msg;
        public List<String> content_urls = new ArrayList<String>();
        public List<String> thumbs = new ArrayList<String>();
        public Integer duration = 0;
        public CommunityDefine.MsgStat stat;
        public String h5_url = "";
        public String cover = "";
        public int status;
        public ConversationDefine.SubjectContent src_subject;
        public BaseRespArray comments = new BaseRespArray(CommunityDefine.Comment.class);
        public Boolean subscribe = true;
        public String date_day = "";
        public String date_mon = "";
        public int comment_count;
        
        /**
         * Returns null before parseJSON has stored a JSON object. Otherwise it writes isOpenInput,
         * when set, into the stored object and returns that object.
         */
        @Override
        public JSONObject toJSON(){
            if(json != null){
                if(isOpenInput != null)
                    try {
                        json.put("isOpenInput", isOpenInput);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            return json;
        }
        
        public Message parseJSON(JSONObject json){
            super.parseJSON(json);
            if (json == null) {
                return this;
            }
            // The caller's object is kept by reference, so later writes, such as the user
            // replacement below and isOpenInput in toJSON, change the caller's JSON too.
            this.json = json;
            uid = JSONUtils.getString(json, "uid", "");
            id = JSONUtils.getString(json, "id", "");
            from = JSONUtils.getString(json, "from", "");
            title = JSONUtils.getString(json, "title", "");
            brief = JSONUtils.getString(json, "brief", "");
            text = JSONUtils.getString(json, "text", "");
            src_msgid = JSONUtils.getString(json, "src_msgid", null);
            create_time = JSONUtils.getInt(json, "create_time", 0);
            like_count = JSONUtils.getInt(json, "like_count", 0);
            favorite = JSONUtils.getBoolean(json, "favorite", false);
            is_transmit = JSONUtils.getBoolean(json, "is_transmit", false);
            subscribe = JSONUtils.getBoolean(json,"subscribe",false);
            comment_count = JSONUtils.getInt(json, "comment_count", 0);
            h5_url = JSONUtils.getString(json, "h5_url", "");
            cover = JSONUtils.getString(json, "cover", "");
            status = JSONUtils.getInt(json, "status", 0);
            int typeIdx = JSONUtils.getInt(json, "type", 0);
            // Out-of-range indexes map to MAX; for example, type 99 gives MAX, which isValid
            // rejects.
            type = typeIdx >= 0 && typeIdx < CommunityDefine.EContentType.values().length ? CommunityDefine.EContentType.values()[typeIdx] : CommunityDefine.EContentType.MAX;
            // sub_type is touched only when the key exists, so a reparse without the key keeps the
            // previous value; an out-of-range index sets it to null.
            if (json.has("sub_type")) {
                int subIdx = JSONUtils.getInt(json, "sub_type", 0);
                sub_type = subIdx >= 0 && subIdx < CommunityDefine.EMessageSubject.values().length ? CommunityDefine.EMessageSubject.values()[subIdx] : null;
            }
            comments.parseJSON(JSONUtils.getJSONArray(json, "comments", null));
            
        	// An absent user key yields an empty object, so user is always built. When uid equals
        	// the logged-in user's id, that uid is put into the user object and user is reparsed.
        	// Its toJSON result then replaces user in the stored JSON.
        	JSONObject userJson = JSONUtils.getJSONObject(json, "user",new JSONObject());
            user = new CommunityDefine.UserBaseInfo().parseJSON(userJson);
            // 自己的消息进行替换
            if(uid.equals(User.getUserId())){
                try {
					userJson.put("uid", uid);
					user = new CommunityDefine.UserBaseInfo().parseJSON(userJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                try {
                    this.json.put("user", user.toJSON());
                } catch (JSONException e) {}
            }
            
            stat = new CommunityDefine.MsgStat().parseJSON(JSONUtils.getJSONObject(json, "stat", null));
            // A forwarded message recursively parses src_msg, so src_msg is non-null whenever
            // is_transmit is true after parsing; getShareMsg and getShareMsgId rely on that.
            if(is_transmit) src_msg = new Message().parseJSON(JSONUtils.getJSONObject(json, "src_msg", null));
            
            // src_subject is only set or cleared for subject messages; other types keep its
            // previous value.
            if(isSubject()){
                if (json.has("src_subject")) {
                    src_subject = new ConversationDefine.SubjectContent().parseJSON(JSONUtils.getJSONObject(json, "src_subject", new JSONObject()));
                } else {
                    src_subject = null;
                }

            }
            duration = JSONUtils.getInt(json, "duration", 0);
            // Missing arrays are read as empty JSONArray instances instead of null before
            // conversion.
            content_urls = JSONUtils.jsonArrayToList(JSONUtils.getJSONArray(json, "content_urls", new JSONArray()));
            thumbs = JSONUtils.jsonArrayToList(JSONUtils.getJSONArray(json, "thumbs", new JSONArray()));
            return this;
        }
        
        /**
         * Accepts the five listed content types; MAX, which out-of-range indexes map to, and any
         * other value fail.
         */
        public boolean isValid(){
            return  type == CommunityDefine.EContentType.TYPE_TEXT ||
                    type == CommunityDefine.EContentType.TYPE_PHOTO ||
                    type == CommunityDefine.EContentType.TYPE_VIDEO ||
                    type == CommunityDefine.EContentType.TYPE_ARTICLE ||
                    type == CommunityDefine.EContentType.TYPE_SUBJECT;
        }
        
        /**
         * Compares the raw status int with the ordinals of DRAFT, DELETED and BLOCKED, so status
         * numbers must follow that enum order.
         */
        public boolean isDelete(){
            return (status == CommunityDefine.EMessageStatus.DRAFT.ordinal()) || (status == CommunityDefine.EMessageStatus.DELETED.ordinal()) || (status == CommunityDefine.EMessageStatus.BLOCKED.ordinal());
        }
        
        public boolean isSubject(){
            return CommunityDefine.EContentType.TYPE_SUBJECT.equals(type);
        }
        
        /**
         * Deleted messages render as TEXT, forwarded ones use the MAX ordinal as a separate view
         * type, and the rest use their own type ordinal. specialRes is added as an offset in each
         * case.
         */
        @Override
        public int getViewType(){

            return isDelete() ? CommunityDefine.EContentType.TYPE_TEXT.ordinal()+specialRes : (is_transmit != null && is_transmit ? CommunityDefine.EContentType.MAX.ordinal() : type.ordinal())+specialRes;
        }
        
        @Override
        public int getViewTypeCount(){
            return CommunityDefine.EContentType.MAX.ordinal() + 5;
        }
        
        @Override
        public String getObjectId() {
            return id;
        }
        
        /**
         * Falls through the title, brief and text of this message itself, not of the forwarded
         * source, before using the share title with isCanNull false.
         */
        public String getPreViewStr() {
            if (!TextUtils.isEmpty(title)) {
                return title;
            } else if (!TextUtils.isEmpty(brief)) {
                return brief;
            } else if (!TextUtils.isEmpty(text)) {
                return text;
            } else {
                return getShareTitle(false);
            }
        }
        
        /**
         * Subject messages use the source subject's title, or a fixed placeholder when src_subject
         * is null. Others resolve the innermost forwarded message. They return a placeholder if it
         * is deleted, its title if it has one, and otherwise the share brief, or null when
         * isCanNull is true.
         */
        public String getShareTitle(boolean isCanNull){
            String st = null;
            if(isSubject()){
                st = src_subject != null ? src_subject.getTitle() : "原聊天室已删除";
            }else{
                Message shareMsg = this;
                if(is_transmit){
                    shareMsg = getShareMsg();
                }
                if(shareMsg .isDelete()){// 如果source被删除了
                    st = "原内容已删除";
                }else if(!TextUtils.isEmpty(shareMsg.title)){// 如果有标题
                    st = shareMsg.title;
                }else if(!isCanNull){//如果允许为空的话，就直接返回null了，不用走brief
                    st = getShareBrief();
                }else{
                    st = null;
                }
            }
            return st;
        }
        
        /**
         * Works on the innermost forwarded message. A deleted one gives a placeholder; otherwise
         * it tries brief, then text, then title, then a type-based default. Text is cut to 40
         * characters plus an ellipsis, so a 100-character text gives 43 characters and a
         * 40-character one stays whole.
         */
        public String getShareBrief(){
            String brief = null;
            Message shareMsg = this;
            if(is_transmit){
                shareMsg = getShareMsg();
            }
            if(shareMsg .isDelete()){// 如果source被删除了
                brief = "原内容已删除";
            }else if(!TextUtils.isEmpty(shareMsg.brief)){// 如果有brief
                brief = shareMsg.brief;
            }else if(!TextUtils.isEmpty(shareMsg.text)){// 如果有text
                brief =  shareMsg.text.length() <= 40 ? shareMsg.text : shareMsg.text.substring(0, 40) + "...";
            }else if(!TextUtils.isEmpty(shareMsg.title)){// 如果有标题
                brief = shareMsg.title;
            }else {// 默认
                // Photo and video get their own strings, subject gives null, and text and any
                // unlisted type keep this generic string.
                brief =  "分享精彩内容";
                switch(shareMsg.type){
                case TYPE_PHOTO:
                    brief =  "分享精彩图片";
                    break;
                case TYPE_SUBJECT:
                    brief = null;
                    break;
                case TYPE_TEXT:
                    break;
                case TYPE_VIDEO:
                    brief =  "分享精彩视频";
                    break;
            }
        }
        return brief;
    }

		
                /**
                 * Subject messages take src_subject.thumb_url. Others use the innermost message's
                 * cover, then its first thumb, and return null when that message is deleted or has
                 * neither.
                 */
                public String getShareThumb(){
                    String thumb = null;
                    if(isSubject()){
                        if(src_subject != null)thumb = src_subject.thumb_url;
                    }else{
                        Message shareMsg = this;
                        if(is_transmit){
                            shareMsg = getShareMsg();
                        }
                        if(shareMsg .isDelete()){// 如果source被删除了
                            
                        }else if(!TextUtils.isEmpty(shareMsg.cover)){
                            thumb = shareMsg.cover;
                        }else if(shareMsg.thumbs != null && !shareMsg.thumbs.isEmpty()){// 如果有资源
                            thumb = shareMsg.thumbs.get(0);
                        }
                    }
                    return thumb;
                }

            	/**
            	 * Follows src_msg until it reaches a message that is not forwarded; for A
            	 * forwarding B forwarding C it returns C's id.
            	 */
            	public String getShareMsgId() {
            		return is_transmit ? src_msg.getShareMsgId() : id;
            	}
            	
            	/**
            	 * Uses the same recursion as getShareMsgId but returns the message itself; each
            	 * level needs src_msg set when is_transmit is true.
            	 */
            	public Message getShareMsg() {
            		return is_transmit ? src_msg.getShareMsg() : this;
            	}
    }
}
