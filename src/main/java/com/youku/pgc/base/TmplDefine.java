/*
 * Maps template names found in list item data to the view classes that render them, with each
 * constant's ordinal doubling as its Android view-type number. getTempletByData finds the name in
 * a JSONObject, in a CmsResps.FeItem's data, or takes the view type from a BaseRespObj. It
 * resolves the result through two lookup maps that are filled from values() on first use. An
 * unknown name or view type yields EmptyView.
 */
package com.youku.pgc.base;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.ui.DiscoverLayout9pictureView;
import com.youku.pgc.qssk.ui.DiscoverLayoutSpeak1PicView;
import com.youku.pgc.qssk.ui.DiscoverTextureLView;
import com.youku.pgc.qssk.view.DividerAreaView;
import com.youku.pgc.qssk.view.DividerItemView;
import com.youku.pgc.qssk.view.DividerTimeView;
import com.youku.pgc.qssk.view.SmallLoadingItemView;
import com.youku.pgc.qssk.view.SmallNoDataView;
import com.youku.pgc.qssk.view.content.comment.CommentAudioItemView;
import com.youku.pgc.qssk.view.content.comment.CommentReplyItemView;
import com.youku.pgc.qssk.view.content.comment.CommentTeletextItemView;
import com.youku.pgc.qssk.view.content.comment.CommentTextItemView;
import com.youku.pgc.qssk.view.content.comment.CommentVideoItemView;
import com.youku.pgc.qssk.view.discover.DiscoverBannerView;
import com.youku.pgc.qssk.view.discover.DiscoverBigVideoView;
import com.youku.pgc.qssk.view.discover.DiscoverHorizontalListView;
import com.youku.pgc.qssk.view.discover.DiscoverHotUserView;
import com.youku.pgc.qssk.view.discover.DiscoverHotVideoView;
import com.youku.pgc.qssk.view.discover.DiscoverImageListView;
import com.youku.pgc.qssk.view.discover.DiscoverMoreItemView;
import com.youku.pgc.qssk.view.discover.DiscoverMsgListView;
import com.youku.pgc.qssk.view.discover.DiscoverNewTitleItemView;
import com.youku.pgc.qssk.view.discover.DiscoverSimpleTextView;
import com.youku.pgc.qssk.view.discover.DiscoverSubjectView;
import com.youku.pgc.qssk.view.discover.DiscoverTeletextRView;
import com.youku.pgc.qssk.view.discover.DiscoverUserItemView;
import com.youku.pgc.qssk.view.discover.DiscoverUserListView;

import java.util.HashMap;

import org.json.JSONObject;

public enum TmplDefine {
	/**
	 * EmptyView has ordinal 0 and is the fallback for every failed lookup; its name matches
	 * DEFAULT_TEMPL_NAME.
	 */
	EmptyView("mod_item", com.youku.pgc.qssk.ui.EmptyView.class),
	DiscoverBannerView("itm_banner", DiscoverBannerView.class),
	DiscoverListHorizontalView("itm_hor_list", DiscoverHorizontalListView.class),
	DiscoverLayout9pictureView("itm_rich3", DiscoverLayout9pictureView.class),
	DiscoverLayoutSpeak1PicView("itm_rich2000", DiscoverLayoutSpeak1PicView.class),
	DiscoverVideoItemView("itm_rich1", DiscoverTextureLView.class),
	CommentVideoItemView("itm_comment_video", CommentVideoItemView.class),
	CommentAudioItemView("itm_comment_audio", CommentAudioItemView.class),
	CommentTextItemView("itm_comment_text", CommentTextItemView.class),
	CommentTeletextItemView("itm_comment_teletext", CommentTeletextItemView.class),
	CommentReplyItemView("itm_comment_reply", CommentReplyItemView.class),
	DiscoverTimeDeviderView("itm_dv_time", DividerTimeView.class),
	DiscoverModuleDeviderView("itm_dv_mod", DividerAreaView.class),
	DiscoverItemDeviderView("itm_dv_itm", DividerItemView.class),
	DiscoverTitleItemView("itm_mod_title", DiscoverNewTitleItemView.class),
	DiscoverUserListView("itm_user_list", DiscoverUserListView.class),
	DiscoverMsgListView("itm_msg_list", DiscoverMsgListView.class),
	DiscoverImageListView("itm_img_list", DiscoverImageListView.class),
	DiscoverSimpleTextView("itm_text", DiscoverSimpleTextView.class),
	DiscoverTeletextRView("itm_rich2", DiscoverTeletextRView.class),
	SmallLoadingItemView("itm_small_loading", SmallLoadingItemView.class),
	SmallNoDataView("itm_small_no_data", SmallNoDataView.class),
	DiscoverHotVideoView("mod_multi_video", DiscoverHotVideoView.class),
	DiscoverHotUserView("mod_user_hor_list", DiscoverHotUserView.class),
	DiscoverBigVideoView("mod_video_item", DiscoverBigVideoView.class),
	DiscoverUserItemView("mod_user_item", DiscoverUserItemView.class),
	DiscoverSubjectView("itm_subject", DiscoverSubjectView.class),
	DiscoverMoreItemView("itm_show_more", DiscoverMoreItemView.class),
	DiscoverTextureLView("itm_rich_l", DiscoverTextureLView.class),
	
	// end
	MAX_TEMPLET("fffffffffffffff", null);

	public final String resId;
	public final int locId;
	public final Class<?> classNm;

	private TmplDefine(String resId, Class<?> classNm) {
		this.resId = resId;
		this.classNm = classNm;
		// The ordinal follows declaration order, so reordering constants changes the view-type
		// numbers.
		locId = ordinal();
	}

	private static int auto = 0;

	static class AutoNumber {
		static int getValue() {
			return ++auto;
		}
	}

	
	final public static String TMPL_PARAM_NAME = "template";
	public final static String DEFAULT_TEMPL_NAME = "mod_item";
	

	/**
	 * Both maps stay empty until the first lookup of their kind, and that call fills them with
	 * every constant.
	 */
	private final static HashMap<Integer, TmplDefine> mapLocId = new HashMap<Integer, TmplDefine>();
	private final static HashMap<String, TmplDefine> mapResId = new HashMap<String, TmplDefine>();

	public static TmplDefine getTempletByData(final Object data) {

		String templName = DEFAULT_TEMPL_NAME;

		if (data instanceof JSONObject) {
			// If the key is absent, the "mod_item" default stands.
			templName = JSONUtils.getString((JSONObject) data, TMPL_PARAM_NAME,
					templName);

		} else if (data instanceof CmsResps.FeItem) {
			CmsResps.FeItem feItem = (CmsResps.FeItem) data;
			templName = JSONUtils.getString(feItem.data, TMPL_PARAM_NAME,
					templName);
			// The generic itm_rich1 name is refined by the item's "type" field: a type equal to
			// ITEM_VIDEO's ordinal selects mod_video_item, and ITEM_USER or ITEM_VUSER selects
			// mod_user_item.
			if (DiscoverVideoItemView.resId.equals(templName)) {
				if (JSONUtils.getInt(feItem.data,
						"type", 0) == CommunityDefine.ECmsItemType.ITEM_VIDEO
						.ordinal()) {
					templName = DiscoverBigVideoView.resId;
				} else if (JSONUtils.getInt(feItem.data,
						"type", 0) == CommunityDefine.ECmsItemType.ITEM_USER
						.ordinal()
						|| JSONUtils
								.getInt(feItem.data,
										"type",
										0) == CommunityDefine.ECmsItemType.ITEM_VUSER
										.ordinal()) {
					templName = DiscoverUserItemView.resId;
				}
			}
		} else if (data instanceof BaseRespObj) {
			BaseRespObj baseRespObj = (BaseRespObj) data;
			// A BaseRespObj supplies its view type number directly, so the name lookup is skipped.
			return getByLocId(baseRespObj.getViewType());
		}
		// Any other data type, including null, keeps the default name and resolves to EmptyView.
		return getByResId(templName);

	}

	public static TmplDefine getByLocId(final int locId) {
		TmplDefine target = TmplDefine.EmptyView;

		// Once the map is filled, a locId with no constant, such as 30, returns EmptyView.
		if (!mapLocId.isEmpty()) {
			if (mapLocId.containsKey(locId)) {
				target = mapLocId.get(locId);
			} else {
				target = TmplDefine.EmptyView;
			}
		} else {
			// On the first call the whole map is built, and the match is picked up during the same
			// pass.
			for (TmplDefine tmp : TmplDefine.values()) {
				if (tmp.locId == locId) {

					target = tmp;
				}
				mapLocId.put(tmp.locId, tmp);
			}
		}
		return target;
	}

	public static TmplDefine getByResId(final String resId) {
		TmplDefine target = TmplDefine.EmptyView;

		// Same scheme as getByLocId, keyed on the template name; names are compared exactly, so
		// case must match.
		if (!mapResId.isEmpty()) {
			if (mapResId.containsKey(resId)) {
				target = mapResId.get(resId);
			} else {
				target = TmplDefine.EmptyView;
			}
		} else {
			for (TmplDefine tmp : TmplDefine.values()) {

				if (tmp.resId.equals(resId)) {
					target = tmp;
				}
				mapResId.put(tmp.resId, tmp);
			}
		}
		return target;
	}

	public static int getMaxId() {
		// Returns 29 here, one past the last real view type.
		return TmplDefine.MAX_TEMPLET.locId;
	}
}
