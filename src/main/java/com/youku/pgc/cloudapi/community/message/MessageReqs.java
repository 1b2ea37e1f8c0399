/*
 * Builds the message requests: a parameterless MessageGetSn, listing, fetching one message,
 * posting, forwarding and deleting. Each constructor selects its endpoint with setApi, and three
 * of them also register the object that parses the reply, either one Message or an array of them.
 * toMap turns fields into string parameters; MessageContent serializes itself to JSON text, which
 * MessagePost sends as a single content parameter. MessageList keeps paging state across calls
 * through onReset and OnPageNext. It also folds its query fields into a cache key used with the
 * default URL cache config.
 */
package com.youku.pgc.cloudapi.community.message;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReqs {

    /**
     * 获取初始序列号
     */

    public static class MessageGetSn extends CommunityReqs {

        /**
         * Adds no fields of its own, so only the base class's parameters are sent.
         */
        public MessageGetSn() {
            super();
            this.setApi(EApi.MESSAGE_GET_SN);
        }
    }

    /**
     * 删除消息
     */
    public static class MessageDelete extends CommunityReqs {

        public String msgId = ""; /* 消息id */
        /**
         * Read once when the object is built; a later change in what User.getUserId returns does
         * not update it.
         */
        public String operator = User.getUserId(); /* 操作者的id */

        public MessageDelete() {
            super();
            this.setApi(EApi.MESSAGE_DELETE);
        }

        protected boolean checkArgs() {

            return true;
        }


        protected void toMap(Map<String, String> map) {
            if (map != null) {
                map.put("msgid", this.msgId);
                map.put("operator", this.operator);
            }
        }

    }


    /**
     * 显示给定消息
     * 
     */

    public static class MessageFeGet extends CommunityReqs {
        /**
         * Package-private with no setter in this class, so only code in this package can assign
         * msgid.
         */
        String msgid; // 消息id
        Integer res_level; // 资源级别

        public MessageFeGet() {
            super();
            this.setApi(EApi.MESSAGE_FE_GET);
            this.setResq(new CommunityResps.Message());
            // res_level defaults to 3 and toMap always sends it, so it must not be set to null.
            this.res_level = 3;
        }

        @Override
        protected boolean checkArgs() {

            return true;
        }


        protected void toMap(Map<String, String> map) {
            super.toMap(map);

            if (map != null) {
                map.put("msgid", this.msgid);
                map.put("res_level", this.res_level.toString());

            }
        }

        public CacheConfig getCacheConfig() {
            return getDefaultUrlCacheConfig();
        }

    }

    /**
     * 转发消息
     */
    public static class MessageTransmit extends CommunityReqs {

        public String msgId = ""; // 之前的id
        public String tags = "";
        public String text = "";
        public CommunityDefine.ETranType trans_type;
        public Object location;

        public MessageTransmit() {
            super();
            this.setApi(EApi.MESSAGE_TRANSMIT);
        }

        @Override
        protected boolean checkArgs() {

            return true;
        }


        protected void toMap(Map<String, String> map) {
            if (map != null) {
                map.put("msgid", this.msgId);
                map.put("text", this.text);

                // trans_type is optional; when it is null the key is left out instead of sending a
                // value.
                if ( this.trans_type != null ) {
                	map.put("trans_type", "" + this.trans_type.ordinal());
                }
            }

        }
    }


    /**
     * 消息内容
     */

    public static class MessageContent {
        public String text = ""; /* 消息文本 */
        public String title = "";
        public String brief = "";
        public List<String> images = new ArrayList<String>();
        public List<String> thumbs = new ArrayList<String>();
        public String cover; /* 封面大图 */
        public Integer duration = 0; /* 时长 */
        public String audio; /* 语音地址 */
        public String video; /* 视频 */
        public String did; /* 设备信息 */
        public CommunityDefine.EMessageSubject sub_type; /* 特殊消息的子类型 */

        public MessageContent() {
            super();
        }

        /**
         * Writes only fields that are set: null strings, null or empty image and thumb lists, and
         * a non-positive duration are left out. Any exception is printed and the object built so
         * far is returned, so a null duration would drop that key and every key after it.
         */
        public JSONObject toJSON() {
            JSONObject j = new JSONObject();
            try {
                if (this.text != null) {
                    j.put("text", this.text);
                }
                if (this.title != null) {
                    j.put("title", this.title);
                }
                if (this.brief != null) {
                    j.put("brief", this.brief);
                }
                if (this.images != null && this.images.size() > 0) {
                    j.put("images", new JSONArray(this.images));
                }
                if (this.thumbs != null && this.thumbs.size() > 0) {
                    j.put("thumbs", new JSONArray(this.thumbs));
                }
                if (this.cover != null) {
                    j.put("cover", this.cover);
                }
                if (this.duration > 0) {
                    j.put("duration", this.duration);
                }
                if (this.audio != null) {
                    j.put("audio", this.audio);
                }
                if (this.video != null) {
                    j.put("video", this.video);
                }
                if (this.did != null) {
                    j.put("did", this.did);
                }
                if ( this.sub_type != null ) {
                	// sub_type goes in as a string holding its ordinal, so ordinal 2 becomes "2"
                	// rather than the number 2.
                	j.put("sub_type", "" + this.sub_type.ordinal());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception et ) {
            	et.printStackTrace();
            }

            return j;
        }

        @Override
        public String toString() {
            // MessagePost sends this JSON text as its content parameter.
            return toJSON().toString();
        }

    }

    /**
     * 消息列表
     */

    public static class MessageList extends CommunityReqs {
        /**
         * Sent as JSON array text; the constructor seeds it with 1, which gives [1].
         */
        public JSONArray status = new JSONArray(); // 状态类型
        public Integer count;  // 一页item的个数
        public Integer page; // 页码，从1开始
        public String min_msgid; // 起始msgid
        public String max_msgid; // 终止msgid
        public String query_uid; // 查询的消息列表属于哪个用户
        public Integer res_level; // 资源级别

        public MessageList() {
            super();
            this.setApi(EApi.MESSAGE_LIST);
            this.setResq(new BaseRespArray (CommunityResps.Message.class));
            this.status.put(1);
            // Defaults give 20 items per page, starting at page 1, at resource level 3.
            this.count = 20;
            this.page = 1;
            this.res_level = 3;
        }


        @Override
        protected void toMap(Map<String, String> map) {
        	super.toMap(map);
            if (map != null) {
                if (this.min_msgid != null) {
                    map.put("min_msgid", this.min_msgid);
                }
                if (this.max_msgid != null) {
                    map.put("max_msgid", this.max_msgid);
                }
                if (this.status != null) {
                    map.put("status", this.status.toString());	
                }
                if (this.query_uid != null ) {
                    // query_uid is sent under the key uid.
                    map.put("uid", this.query_uid );	
                }
                if (this.count != null) {
                    map.put("count", this.count.toString());
                }
                if (this.page != null) {
                    map.put("page", this.page.toString());
                }
                if ( this.res_level != null ) {
                    map.put("res_level", this.res_level.toString());
                }
            }
        }


        /**
         * Only page and sn are reset; filters such as min_msgid, max_msgid, status and query_uid
         * keep their values.
         */
        public void onReset() {
            this.page = 1;
            this.sn = System.currentTimeMillis();
        }

		public void OnPageNext(JsonResponse jsonResponse) {
			this.sn = System.currentTimeMillis();
			// jsonResponse must not be null here; a cached response leaves page unchanged, so the
			// next toMap sends the same page again.
			if ( !jsonResponse.mIsUsedCacheData ) {
				this.page ++;
			}
		}
		
		public CacheConfig getCacheConfig() {
			return getDefaultUrlCacheConfig();
		}
		
		/**
		 * Null fields appear as the text null: with only the defaults, the key is the API path
		 * plus max_msgid=nullmin_msgid=nullpage=1status=[1]query_uid=null.
		 */
		public void buildCacheKey() {
            this.mCacheKey = mApi.API + "max_msgid=" + max_msgid +
                    "min_msgid=" + min_msgid + "page=" + page + "status=" + status+
                    "query_uid=" + query_uid;
		}
    }

    /**
     * 消息发布
     */
    public static class MessagePost extends CommunityReqs {

        public CommunityDefine.EContentType type; /* 消息类型 */
        public String id;
        public MessageContent content = new MessageContent(); /* 消息内容 */

        public MessagePost() {
            super();
            this.setApi(EApi.MESSAGE_POST);
            this.setResq( new CommunityResps.Message() );
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }


        protected void toMap(Map<String, String> map) {
            if (map != null) {
                // type must be set before sending because its ordinal is read here; content goes
                // out as MessageContent's JSON text.
                map.put("type", "" + (this.type.ordinal()));
                map.put("id", this.id);
                map.put("content", this.content.toString());
            }
        }

    }
}
