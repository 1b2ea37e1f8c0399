/*
 * Holds the conversation enums and the chat-room content model. Every enum turns an integer code
 * back into a constant with a toEnum or get method that falls back to a fixed constant on unknown
 * input instead of throwing. SubjectContent writes its non-null fields to JSON, fills every field
 * with defaults from a full JSON object, applies a partial update key by key, and turns an update
 * payload into a display notice.
 */
package com.youku.pgc.cloudapi.community.conversation;

import com.youku.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDefine {
	
	//用户在群聊中的角色
	public enum EMemberRole {
		/**
		 * Codes are the values exchanged as data, not ordinals; NOUSE (-1) is the fallback for
		 * unknown codes.
		 */
		MEMBER(0), MANAGER(3), BOSS(9),NOUSE(-1);
		
		private int code;
		EMemberRole(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
		
		@Override
		public String toString(){
			return String.valueOf(code);
		}
		
		/**
		 * Linear search by code; e.g. 3 gives MANAGER while 5 gives NOUSE.
		 */
		public static EMemberRole toEnum(int code) {
			EMemberRole[] array = values();
			for (EMemberRole source : array) {
				if (source.code == code) {
					return source;
				}
			}
			return NOUSE;
		}
		
		//是否是管理员
		public boolean isManager() {
			// BOSS counts as a manager too, so both higher roles pass this check.
			return this == MANAGER || this == BOSS;
		}
		
		public boolean isBoss() {
			return this == BOSS;
		}
	}
	
	public enum EMessageType {
		/**
		 * NOUSE carries code 0, so toEnum returns NOUSE both for 0 and for any unlisted code such
		 * as 7.
		 */
		TEXT(1), IMAGE(2), AUDIO(3), VIDEO(4),EMOJI(5),SHARE(6),ADD_MEMBER(100), DEL_MEMBER(101), CHG_TITLE(102), CHG_GRP_NICK(103), SET_MASTER(104), DESTORY(105), SUBJECT(106), AUTODEL(107), CMS_DEL_MEMBER(108),INNER_DEL(8888),NOUSE(0);
		
		private int code;
		EMessageType(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
		
		@Override
		public String toString(){
			return String.valueOf(code);
		}
		
		public static EMessageType toEnum(int code) {
			EMessageType[] array = values();
			for (EMessageType source : array) {
				if (source.code == code) {
					return source;
				}
			}
			return NOUSE;
		}
		
		/**
		 * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
		 * static type is EMessageType; it compares codes.
		 */
		public boolean equals(EMessageType t) {
			return t != null && t.code == this.code;
		}
	}
	
	public enum EType{
		/**
		 * Codes here are ordinals; MAX is both the upper bound and the fallback.
		 */
		PRIVATE, GROUP,LETTER,SUBJECT,//聊天房间
		MAX;
		public static EType toEnum(int code){
			// The range includes MAX itself, so 4 and any out-of-range value both give MAX; e.g. 2
			// gives LETTER.
			return code >= 0 && code <= MAX.ordinal() ? EType.values()[code] : MAX;
		}
		
		public static EType toEnum(String codeStr){
			// Non-numeric text becomes -1 and so maps to MAX; e.g. "x" gives MAX while "1" gives
			// GROUP.
			int code = -1;
			try{
				code = Integer.parseInt(codeStr);
			}catch(NumberFormatException e){
				code = -1;
			}
			return code >= 0 && code <= MAX.ordinal() ? EType.values()[code] : MAX;
		}

		@Override
		public String toString() {
			// Returns a Chinese display name; MAX reaches the default branch and yields an empty
			// string.
			String type = "";
			switch (this) {
			case PRIVATE:
				type = "私聊";
				break;
			case GROUP:
				type = "群聊";
				break;
			case LETTER:
				type = "私信";
				break;
			case SUBJECT:
				type = "聊天室";
				break;
			default:
				;
				break;
			}

			return type;
		}
		
		public boolean equals(EType t) {
			return t != null && t.ordinal() == this.ordinal();
		}
	}
	
	//聊天数据的状态
	public enum EStatus {
		/**
		 * Ordinals are the status codes, and toString returns the ordinal as text; e.g. DELETE
		 * prints "2".
		 */
		NORMAL, BLOCK, DELETE, USER_NOT_IN, SIZE;

		public static EStatus toEnum(int code) {
			// Out-of-range codes map to SIZE, as does 4 itself.
			return code >= 0 && code <= SIZE.ordinal() ? EStatus.values()[code] : EStatus.SIZE;
		}
		public boolean equals(EStatus type) {
			return type != null && type.ordinal() == this.ordinal();
		}
		@Override
		public String toString() {
			return String.valueOf(this.ordinal());
		}
	};
	
	//聊天室加入权限
	public enum ESubjectJoin{
		JOIN_ALL("允许任何人加入"), 
		JOIN_CONFIRM("加入人员需要发起人验证"),
		MAX("");
		
		/**
		 * Holds the Chinese display text returned by getCnName; MAX has an empty one.
		 */
		public String name ;
		private ESubjectJoin(String name){
			this.name = name ;
		}
		
		public static ESubjectJoin get(int ordinal){
			// Out-of-range input gives JOIN_ALL, but MAX's own ordinal 2 still returns MAX.
			return ordinal >= 0 && ordinal <= MAX.ordinal() ? ESubjectJoin.values()[ordinal] : JOIN_ALL ;
		}
		
		public String getCnName(){
			return name ;
		}
		
		public static List<String> getCnNames(){
			List<String> list = new ArrayList<String>();
			for(ESubjectJoin e : values()){
				// Only JOIN_ALL's name ends up in the list, since MAX and JOIN_CONFIRM are both
				// skipped.
				if(e != MAX && e != JOIN_CONFIRM)
					list .add(e.name);
			}
			return list ;
		}
	}
	//聊天室等级
	public enum ESubjectLevel{
		LEVEL_NONE(""),
		LEVEL_1("初级"),
		LEVEL_2("中级"),
		LEVEL_3("高级"),
		MAX("");
		
		public String name ;
		private ESubjectLevel(String name){
			this.name = name ;
		}
		
		static ESubjectLevel get(int ordinal){
			// Package-private; out-of-range values give LEVEL_NONE, while 4 returns MAX.
			return ordinal >= 0 && ordinal <= MAX.ordinal() ? ESubjectLevel.values()[ordinal] : LEVEL_NONE ;
		}
		public String getCnName(){
			return name ;
		}
	}
	
	public static class SubjectContent{
		public String title;
		public String desc;
		public Integer member_limit;//房间上限
		public String image_url;//图片
		public String thumb_url;//缩略图
		public Boolean inside;//是否站内
		public Boolean recommend;//是否推荐
		public Boolean hot;//是否热门
		public ESubjectLevel level;//聊天等级
		public ESubjectJoin privilege;//加入权限
		/**
		 * Starts as an empty list, so toJson writes a group array unless this is set to null.
		 */
		public List<Long> group = new ArrayList<Long>();//分组信息
		public Integer status ;//0 or 1
		public JSONArray flags ;
		public int dis_level ;
		public String nick;
		public String button_text ;
		
		/**
		 * Writes only the non-null fields, so boxed fields left unset are omitted rather than sent
		 * as zero or false; level and privilege go out as ordinals.
		 */
		public JSONObject toJson(){
			JSONObject json = new JSONObject();
			try{
				if(title!=null)
					json.put("title", title);
				if(desc!=null)
					json.put("desc", desc);
				if(inside != null)
					json.put("inside", inside);
				if(level != null)
					json.put("level", level.ordinal());
				if(member_limit!=null)
					json.put("member_limit", member_limit);
				if(image_url!=null)
					json.put("image_url", image_url);
				if(thumb_url!=null)
					json.put("thumb_url", thumb_url);
				if(privilege != null)
					json.put("privilege", privilege.ordinal());
				if(group!=null)
					json.put("group", new JSONArray(group));
				if(recommend!=null)
					json.put("recommend", recommend);
				if(hot != null)
					json.put("hot", hot);
				if(status != null)
					json.put("status", status);
				if(flags != null)
					json.put("flags", flags);
				if(nick != null)
					json.put("nick", nick);
				if(button_text != null)
					json.put("button_text", button_text);
				// dis_level is a primitive and is always written, as 0 if never set.
				json.put("dis_level", dis_level);
			}catch(Exception e){
				// Any JSON error is printed and the object built up to that point is returned.
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		public String toString(){
			return toJson().toString();
		}
		
		/**
		 * A null argument is treated as an empty object, so every field gets its default, e.g.
		 * member_limit 0, dis_level 1 and empty strings; group is not read here.
		 */
		public SubjectContent parseJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}

			title = JSONUtils.getString(json, "title", "");
			desc = JSONUtils.getString(json, "desc", "");
			member_limit = JSONUtils.getInt(json, "member_limit", 0);
			image_url = JSONUtils.getString(json, "image_url", "");
			thumb_url = JSONUtils.getString(json, "thumb_url", "");
			inside = JSONUtils.getBoolean(json, "inside", false);
			recommend = JSONUtils.getBoolean(json, "recommend", false);
			hot = JSONUtils.getBoolean(json, "hot", false);
			// Out-of-range codes fall back through ESubjectLevel.get and ESubjectJoin.get.
			level = ESubjectLevel.get( JSONUtils.getInt(json, "level", 0) );
			privilege = ESubjectJoin.get(JSONUtils.getInt(json, "privilege", 0 ));
			status = JSONUtils.getInt(json , "status" , 0);
			flags = JSONUtils.getJSONArray(json , "flags" , new JSONArray());
			dis_level = JSONUtils.getInt(json , "dis_level" , 1);
			nick = JSONUtils.getString(json , "nick" , "");
			button_text = JSONUtils.getString(json , "button_text" , "");
			return this;
		}

		/**
		 * Updates only the keys present in data and leaves the other fields as they are; text that
		 * is not valid JSON is printed and changes nothing.
		 */
		public void parseUpdateJsonStr(String data) {
			try{
				JSONObject json = new JSONObject(data);
				if(json.has("title"))
					title = JSONUtils.getString(json, "title", "");
				if(json.has("level"))
					level = ESubjectLevel.get( JSONUtils.getInt(json, "level", 0) );
				if(json.has("privilege"))
					privilege = ESubjectJoin.get(JSONUtils.getInt(json, "privilege", 0 ));
				if(json.has("desc"))
					desc = JSONUtils.getString(json, "desc", "");
				if(json.has("image_url"))
					image_url = JSONUtils.getString(json, "image_url", "");
				if(json.has("thumb_url"))
					thumb_url = JSONUtils.getString(json, "thumb_url", "");
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		/**
		 * Checks keys in the fixed order chat_bg, title, image_url, desc, level, privilege, status
		 * and builds one notice from the first found; a payload with none of them is returned
		 * unchanged, and unparsable text yields an empty string.
		 */
		public static String getNotifyStr(String data) {
			String notice = "";
			try{
				String type = "聊天室";
				JSONObject json = new JSONObject(data);
				if(json.has("chat_bg")){
					notice = "修改了"+type+"背景 ";
				}else if(json.has("title")){
					notice = "将"+type+"名称改为"+"\"" + JSONUtils.getString(json, "title", "") + "\"";
				}else if(json.has("image_url")){
					notice = "修改了" + type + "头像 ";
				}else if(json.has("desc")){
					notice = "修改了"+type+"简介 ";
				}else if (json.has("level")) {
					notice = "将" + type + "等级改为" + "\" " + ESubjectLevel.get(JSONUtils.getInt(json, "level", 0)).getCnName() + "\"";
				} else if (json.has("privilege")) {
					notice = "将" + type + "加入权限改为" + "\" " + ESubjectJoin.get(JSONUtils.getInt(json, "privilege", 0)).getCnName() + "\"";
				} else if (json.has("status")) {
					int status = JSONUtils.getInt(json, "status", -1);
					// A status other than 0 or 1 leaves the notice empty; 0 reads as opened and 1
					// as closed.
					if(status == 0 || status == 1)
						notice = "将" + type + ( status == 0 ? "打开" : "关闭" ) ;
				}else{
					notice = data;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return notice;
		}
		
		public String getTitle(){
			// Wraps the title in '#', e.g. "news" gives "#news#"; a null title gives "#null#".
			return "#"+title+"#";
		}
	}
	
	//自定义分享类型
	public enum EShareType {
		MESSAGE, SUBJECT, USER;
		public static EShareType toEnum(int code) {
			// Codes outside 0..2 fall back to MESSAGE.
			return code >= 0 && code < values().length ? EShareType.values()[code] : MESSAGE;
		}
	}
}
