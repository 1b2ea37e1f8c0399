/*
 * Defines the request objects for a community conversation API. Each request class extends
 * CommunityReqs and, in its constructor, picks an EApi endpoint and the response object to fill.
 * Its toMap adds the public fields to a string parameter map after the parent's entries. The paged
 * list requests keep page state: OnPageNext moves it on after a response, onReset rewinds it, and
 * buildCacheKey folds it into the cache key. Callers therefore set fields, send, and call
 * OnPageNext before asking for the next page. ListMessage pages by message id instead of by page
 * number.
 */
package com.youku.pgc.cloudapi.community.conversation;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static nested request classes and no state of its own, so callers create each request
 * directly, for example new ConversationReqs.GetSubject().
 */
public class ConversationReqs {

	/**
	 * ListSubject=列出主题列表
	 */
	public static class ListSubject extends CommunityReqs {
		/**
		 * 第几页，从1开始
		 */
		public Integer page;
		/**
		 * 页的长度，即每页返回多少个主题
		 */
		public Integer page_length;

		/**
		 * Starts at page 1 with 10 subjects per page, and parses the response as an array of
		 * Conversation items.
		 */
		public ListSubject() {
			setApi(EApi.CONVERSATION_LIST_SUBJECT);
			setResq(new BaseRespArray(ConversationResps.Conversation.class));
			page = 1;
			page_length = 10;
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				// page and page_length must be non-null here, because toString is called on them
				// without a check; a null field throws NullPointerException.
				map.put("page", page.toString());
				map.put("page_length", page_length.toString());
			}
		}

		@Override
		public void OnPageNext(JsonResponse request) {
			// Refreshes sn first, then moves the page on only when the response came from the
			// network. A response served from cache leaves page unchanged, so the next request
			// asks for the same page again. For example, page 2 answered from cache stays 2, while
			// page 2 answered from the network becomes 3.
			this.sn = System.currentTimeMillis();
			if (request != null && !request.mIsUsedCacheData)
				page++;
		}

		@Override
		public void onReset() {
			// Rewinds only page; page_length keeps whatever the caller set.
			page = 1;
		}

		@Override
		public CacheConfig getCacheConfig() {
			return this.getDefaultUrlCacheConfig();
		}

		@Override
		public void buildCacheKey() {
			// The key is the API plus "page=" and the page number, so page 3 gives API + "page=3".
			// page_length is not part of the key, so the same page fetched with two different
			// lengths shares one key.
			mCacheKey = mApi.API + "page=" + page;
		}
	}

	/**
	 * GetSubject=获取某个主题的基本信息
	 */
	public static class GetSubject extends CommunityReqs {
		/**
		 * 主题id
		 */
		public Long conv_id;

		public GetSubject() {
			setApi(EApi.CONVERSATION_GET_SUBJECT);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				// conv_id must be set before toMap runs; a null id throws NullPointerException
				// from toString. The same holds for JoinSubject, DestroySubject and UpdateSubject.
				map.put("conv_id", conv_id.toString());
			}
		}

		@Override
		public CacheConfig getCacheConfig() {
			return this.getDefaultUrlCacheConfig();
		}

		@Override
		public void buildCacheKey() {
			// One cache entry per subject, for example API + "conv_id=42" for subject 42.
			mCacheKey = mApi.API + "conv_id=" + conv_id;
		}
	}

	/**
	 * JoinSubject=参加某个主题
	 */
	public static class JoinSubject extends CommunityReqs {
		/**
		 * 主题id
		 */
		public Long conv_id;

		public JoinSubject() {
			setApi(EApi.CONVERSATION_JOIN_SUBJECT);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				map.put("conv_id", conv_id.toString());
			}
		}
	}

	/**
	 * DestroySubject=删除某个主题
	 */
	public static class DestroySubject extends CommunityReqs {
		/**
		 * 主题id
		 */
		public Long conv_id;

		public DestroySubject() {
			// Unlike the other subject requests, this constructor registers no response object.
			setApi(EApi.CONVERSATION_DESTORY_SUBJECT);
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				map.put("conv_id", conv_id.toString());
			}
		}
	}

	/**
	 * UpdateSubject=修改某个主题
	 */
	public static class UpdateSubject extends CommunityReqs {
		/**
		 * 主题内容
		 */
		public ConversationDefine.SubjectContent content;
		/**
		 * 主题id
		 */
		public Long conv_id;

		public UpdateSubject() {
			// content is created up front so callers can fill it in place. toMap sends
			// content.toString(), so what is sent depends on SubjectContent's toString.
			content = new ConversationDefine.SubjectContent();
			setApi(EApi.CONVERSATION_UPDATE_SUBJECT);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				map.put("content", content.toString());
				map.put("conv_id", conv_id.toString());
			}
		}
	}

	/**
	 * CreateSubject=创建一个新主题
	 */
	public static class CreateSubject extends CommunityReqs {
		/**
		 * 主题内容
		 */
		public ConversationDefine.SubjectContent content;

		public CreateSubject() {
			content = new ConversationDefine.SubjectContent();
			setApi(EApi.CONVERSATION_CREATE_SUBJECT);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				map.put("content", content.toString());
			}
		}
	}

	/**
	 * UpdateMember=更新聊天成员信息
	 */
	public static class UpdateMember extends CommunityReqs {
		/**
		 * 会话id
		 */
		public Long conv_id;
		/**
		 * 成员id
		 */
		public String memberid;
		/**
		 * 成员昵称
		 */
		public String nick;
		/**
		 * 是否置顶
		 */
		public Boolean istop;
		/**
		 * 是否收藏
		 */
		public Boolean isfavorite;
		/**
		 * 是否免打扰
		 */
		public Boolean issilent;
		public Integer setting;
		public Long message_id;

		public UpdateMember() {
			setApi(EApi.CONVERSATION_UPDATE_MEMBER);
		}

		/**
		 * Every field is optional here: only non-null fields become parameters. A caller can
		 * therefore change a single flag; setting only conv_id and istop=true sends just those
		 * two, plus whatever the parent adds.
		 */
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (memberid != null)
					map.put("memberid", memberid.toString());
				if (nick != null)
					map.put("nick", nick.toString());
				if (istop != null)
					map.put("istop", istop.toString());
				if (isfavorite != null)
					map.put("isfavorite", isfavorite.toString());
				if (issilent != null)
					map.put("issilent", issilent.toString());
				if (setting != null)
					map.put("setting", setting.toString());
				if (message_id != null)
					map.put("message_id", message_id.toString());
			}
		}
	}

	/**
	 * ListMember=获取会话成员列表
	 */
	public static class ListMember extends CommunityReqs {
		/**
		 * 会话id
		 */
		public Long conv_id;
		/**
		 * 第几页，从1开始
		 */
		public Integer page;
		/**
		 * 页的长度
		 */
		public Integer page_length;

		/**
		 * Defaults to page 1 with 50 members per page, and parses the response as an array of
		 * Member items.
		 */
		public ListMember() {
			page = 1;
			page_length = 50;
			setApi(EApi.CONVERSATION_LIST_MEMBER);
			setResq(new BaseRespArray(ConversationResps.Member.class));
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (page != null)
					map.put("page", page.toString());
				if (page_length != null)
					map.put("page_length", page_length.toString());
			}
		}

		@Override
		public void OnPageNext(JsonResponse request) {
			// The parent's handling runs first. request is then read without a null check, so a
			// null response throws NullPointerException. A cached response leaves page unchanged.
			super.OnPageNext(request);
			if (!request.mIsUsedCacheData)
				page++;
		}

		@Override
		public CacheConfig getCacheConfig() {
			return this.getDefaultUrlCacheConfig();
		}

		@Override
		public void buildCacheKey() {
			// The key holds the api, conv_id and the page, so each page of one conversation has
			// its own cache key.
			mCacheKey = mApi.API + conv_id + "page=" + page;
		}
	}

	/**
	 * DelMembers=删除聊天成员
	 */
	public static class DelMembers extends CommunityReqs {
		/**
		 * 聊天id
		 */
		public Long conv_id;
		/**
		 * 成员id
		 */
		public String memberid;

		public DelMembers() {
			setApi(EApi.CONVERSATION_DEL_MEMBERS);
			setResq(new ConversationResps.Conversation());
		}

		/**
		 * Removes a single member per request; memberid is one string, not a list.
		 */
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (memberid != null)
					map.put("memberid", memberid.toString());
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
			}
		}
	}

	/**
	 * ListLetter=获取私信聊天列表
	 */
	public static class ListLetter extends CommunityReqs {
		public Integer page;
		public Integer page_length;
		public Integer msg_count;

		/**
		 * Starts at page 1, 20 conversations per page, with msg_count 1; all three are sent only
		 * when non-null.
		 */
		public ListLetter() {
			msg_count = 1;
			setApi(EApi.CONVERSATION_LIST_LETTER);
			setResq(new BaseRespArray(ConversationResps.Conversation.class));
			page = 1;
			page_length = 20;
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (page != null)
					map.put("page", page.toString());
				if (page_length != null)
					map.put("page_length", page_length.toString());
				if (msg_count != null)
					map.put("msg_count", msg_count.toString());
			}
		}

		@Override
		public void onReset() {
			// Restores page and page_length to the constructor defaults and refreshes sn;
			// msg_count is left as it is.
			this.page = 1;
			this.page_length = 20;
			this.sn = System.currentTimeMillis();
		}

		@Override
		public void OnPageNext(JsonResponse request) {
			// Same rule as ListSubject: sn is always refreshed, but page advances only for a
			// non-null response that did not come from cache.
			this.sn = System.currentTimeMillis();
			if (request != null && !request.mIsUsedCacheData)
				page += 1;
		}

		/**
		 * Advances page without any check and without touching sn, unlike OnPageNext.
		 */
		public void onPageNext() {
			page += 1;
		}
	}

	/**
	 * ListMessage=获取消息列表
	 */
	public static class ListMessage extends CommunityReqs {
		/**
		 * 对话ID
		 */
		public Long conv_id;
		/**
		 * 获取minid之后（不包括minid）的消息，如果不传minid则获取最新消息
		 */
		public Long min_msgid;
		/**
		 * 获取maxid之前（不包括maxid）的消息，如果不传maxid则不截断
		 */
		public Long max_msgid;
		/**
		 * 返回的消息条数
		 */
		public Integer count;

		public ListMessage() {
			setApi(EApi.CONVERSATION_LIST_MESSAGE);
			setResq(new ConversationResps.MessageListReturn());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (min_msgid != null)
					map.put("min_msgid", min_msgid.toString());
				if (max_msgid != null)
					map.put("max_msgid", max_msgid.toString());
				if (count != null)
					map.put("count", count.toString());
			}
		}

		@Override
		public void OnPageNext(JsonResponse request) {
			// Pages backwards by id instead of by page number. After a successful
			// MessageListReturn, max_msgid becomes the id of the last message in the returned
			// list, so the next request asks for messages before that id. For example, ids [30,
			// 29, 28] set max_msgid to 28. An empty list leaves max_msgid unchanged, and a null
			// messages list throws NullPointerException. min_msgid is never changed here.
			this.sn = System.currentTimeMillis();
			if (request != null && request.isSuccess())
				if (request.mResq instanceof ConversationResps.MessageListReturn) {
					ConversationResps.MessageListReturn mlr = (ConversationResps.MessageListReturn) request.mResq;
					java.util.List<ConversationResps.Message> messages = mlr.messages;
					int size = messages.size();
					if (size >= 1) {
						max_msgid = messages.get(size - 1).id;
					}
				}
		}

		@Override
		public void onPageNext() {

		}

		@Override
		public void onReset() {
			// Clearing both bounds makes the next request fetch the newest messages with no
			// cut-off, as the field comments describe.
			this.min_msgid = null;
			this.max_msgid = null;
			this.sn = System.currentTimeMillis();
		}
	}

	/**
	 * DelMessage=删除某条聊天记录
	 */
	public static class DelMessage extends CommunityReqs {
		/**
		 * 会话id
		 */
		public Long conv_id;
		/**
		 * 删除消息id
		 */
		public Long msg_id;

		public DelMessage() {
			setApi(EApi.CONVERSATION_DEL_MESSAGE);
			// Registers null as the response object, so this request has no typed result to read.
			setResq(null);
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (msg_id != null)
					map.put("msg_id", msg_id.toString());
			}
		}
	}

	/**
	 * SendMessage=发送聊天消息
	 */
	public static class SendMessage extends CommunityReqs {
		/**
		 * 聊天id
		 */
		public Long conv_id;
		/**
		 * 发送者
		 */
		public String sender;
		/**
		 * 消息内容
		 */
		public String content;
		/**
		 * 消息类型
		 */
		public ConversationDefine.EMessageType type;
		public Integer order;

		public SendMessage() {
			setApi(EApi.CONVERSATION_SEND_MESSAGE);
			// The response is parsed as the single sent Message.
			setResq(new ConversationResps.Message());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (sender != null)
					map.put("sender", sender.toString());
				if (content != null)
					map.put("content", content.toString());
				// Sends type.toString(), which is the enum constant's name unless EMessageType
				// overrides toString.
				if (type != null)
					map.put("type", type.toString());
				if (order != null)
					map.put("order", order.toString());
			}
		}
	}

	/**
	 * RemoveFavorite=从收藏夹删除某聊天
	 */
	public static class RemoveFavorite extends CommunityReqs {
		/**
		 * 会话id
		 */
		public Long conv_id;

		public RemoveFavorite() {
			setApi(EApi.CONVERSATION_REMOVE_FAVORITE);
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null) {
					map.put("conv_id", conv_id.toString());
				}
			}
		}
	}

	/**
	 * GetFavorite=获取收藏夹中的聊天列表
	 */
	public static class GetFavorite extends CommunityReqs {

		public GetFavorite() {
			setApi(EApi.CONVERSATION_GET_FAVORITE);
			setResq(new BaseRespArray(ConversationResps.Conversation.class));
		}

		/**
		 * Adds nothing beyond the parent's parameters; the favourite list has no paging fields.
		 */
		protected void toMap(Map<String, String> map) {
			super.toMap(map);
		}
	}

	/**
	 * AddFavorite=添加某聊天到收藏夹
	 */
	public static class AddFavorite extends CommunityReqs {
		/**
		 * 会话id
		 */
		public Long conv_id;

		public AddFavorite() {
			setApi(EApi.CONVERSATION_ADD_FAVORITE);
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null) {
					map.put("conv_id", conv_id.toString());
				}
			}
		}
	}

	/**
	 * AddMembers=添加新的聊天成员
	 */
	public static class AddMembers extends CommunityReqs {
		/**
		 * 聊天id
		 */
		public Long conv_id;
		/**
		 * 要添加的成员
		 */
		public ArrayList<String> member_array;

		public AddMembers() {
			member_array = new ArrayList<String>();
			setApi(EApi.CONVERSATION_ADD_MEMBERS);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (member_array != null)
					map.put("member_array", member_array.toString());
			}
		}
	}

	/**
	 * Delete=删除某个聊天
	 */
	public static class Delete extends CommunityReqs {
		/**
		 * 聊天id
		 */
		public Long conv_id;
		public Long message_id;

		public Delete() {
			// Uses only conv_id and message_id, and each is sent only when set; no response object
			// is registered.
			setApi(EApi.CONVERSATION_DELATE);
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (message_id != null)
					map.put("message_id", message_id.toString());
			}
		}
	}

	/**
	 * Update=更新聊天信息
	 */
	public static class Update extends CommunityReqs {
		/**
		 * 聊天id
		 */
		public Long conv_id;
		/**
		 * 聊天标题
		 */
		public String title;
		/**
		 * 聊天状态
		 */
		public Integer status;
		/**
		 * 如果为true则为静默状态，如果为false则为一般状态
		 */
		public Boolean silent;
		/**
		 * 如果为true则是收藏的，如果为false则为一般状态
		 */
		public Boolean favorite;
		/**
		 * 如果为true则为优先，如果为false则为一般状态
		 */
		public Boolean top;

		public Update() {
			setApi(EApi.CONVERSATION_UPDATE);
			// The response is parsed as an array of Conversation items, even though only one
			// conversation is updated.
			setResq(new BaseRespArray(ConversationResps.Conversation.class));
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id != null)
					map.put("conv_id", conv_id.toString());
				if (title != null)
					map.put("title", title);
				if (status != null)
					map.put("status", status.toString());
				if (silent != null)
					map.put("silent", silent.toString());
				if (favorite != null)
					map.put("favorite", favorite.toString());
				if (top != null)
					map.put("top", top.toString());
			}
		}
	}

	/**
	 * List=获取聊天列表，type以EListType的序号传递
	 */
	public static class List extends CommunityReqs {
		public Integer page;
		/**
		 * 每页的长度
		 */
		public Integer page_length;
		public Integer msg_count;
		/**
		 * Sent as a plain integer when non-null; it is independent of page.
		 */
		public Integer last_time;
		/**
		 * 会话类型
		 */
		public EListType type;

		public List() {
			msg_count = 1;
			setApi(EApi.CONVERSATION_LIST);
			setResq(new BaseRespArray(ConversationResps.Conversation.class));
			page = 1;
			page_length = 20;
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (page != null)
					map.put("page", page.toString());
				if (page_length != null)
					map.put("page_length", page_length.toString());
				if (msg_count != null)
					map.put("msg_count", msg_count.toString());
				if (last_time != null)
					map.put("last_time", last_time.toString());
				// type is sent as its ordinal: CHAT gives 0 and SUBJECT gives 4. Reordering or
				// inserting EListType constants therefore changes the numbers sent.
				if (type != null)
					map.put("type", String.valueOf(type.ordinal()));
			}
		}

		@Override
		public void onReset() {
			this.page = 1;
			this.page_length = 20;
			// Restores the constructor defaults of page and page_length and refreshes sn;
			// msg_count, last_time and type keep their values.
			this.sn = System.currentTimeMillis();
		}

		@Override
		public void OnPageNext(JsonResponse request) {
			this.sn = System.currentTimeMillis();
			// page advances only for a non-null response that did not come from cache; sn is
			// refreshed either way.
			if (request != null && !request.mIsUsedCacheData)
				page += 1;
		}

		/**
		 * Unlike ListLetter's version, this also refreshes sn along with the unconditional page
		 * step.
		 */
		public void onPageNext() {
			page += 1;
			this.sn = System.currentTimeMillis();
		}

		public enum EListType {
			/**
			 * The order of these constants is part of the request format, because toMap sends
			 * ordinal() values.
			 */
			CHAT, PRIVATE, LETTER, ALL, SUBJECT, SIZE
		};
	}

	/**
	 * Get=获取某个聊天的基本信息
	 */
	public static class Get extends CommunityReqs {
		/**
		 * JSON数组的ID
		 */
		public ArrayList<Long> conv_id_array;

		public Get() {
			conv_id_array = new ArrayList<Long>();
			setApi(EApi.CONVERSATION_GET);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				if (conv_id_array != null)
					map.put("conv_id_array", conv_id_array.toString());
			}
		}
	}

	/**
	 * Create=创建一次新的聊天沟通
	 */
	public static class Create extends CommunityReqs {
		/**
		 * JSON数组形式的对话者
		 */
		public ArrayList<String> member_array;

		public Create() {
			member_array = new ArrayList<String>();
			setApi(EApi.CONVERSATION_CREATE);
			setResq(new ConversationResps.Conversation());
		}

		protected void toMap(Map<String, String> map) {
			super.toMap(map);
			if (map != null) {
				// member_array must not be null, since isEmpty is called on it directly. An empty
				// list omits the parameter entirely. A non-empty list is converted through
				// JSONUtils.stringsToJSONArray, and the resulting array's string form is sent.
				if (!member_array.isEmpty()) {
					map.put("member_array",
							JSONUtils
									.stringsToJSONArray(
											member_array.toArray(new String[0]),
											null).toString());
				}
			}
		}
	}

}
