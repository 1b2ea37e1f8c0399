/*
 * Drives the personal menu list from a caller-supplied list of MeListItem entries instead of a
 * data source. Each row's view type is its item's enum ordinal, and findLayoutId maps the same
 * type to a layout. initNoticeUI attaches the four notice counters of this screen to their text
 * views on every bind.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;

import java.util.ArrayList;

@TargetApi(11)
public class MeListVwAdapter extends ListVwBaseAdapter {
	
	private final String TAG = "OrderListVwAdapter";

	/**
	 * Holds the caller's list, not a copy, so changes the caller makes show on the next refresh;
	 * null means an empty list.
	 */
	ArrayList<CmsResps.MeListItem> mListData = null;

	/**
	 * 构造器
	 */
	public MeListVwAdapter(Context context, ArrayList<CmsResps.MeListItem> data, View.OnClickListener linst) {
		super(context, linst);
		mListData = data;
	}

	@Override
	public int getCount() {
		return (mListData == null) ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		AdapterSafeCheck.checkGetItem(this, position);
		return (mListData == null) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each type's ordinal must be below ME_MAX.ordinal() so it falls within getViewTypeCount;
		// for instance, if ME_MAX had ordinal 10, only types with ordinals 0 to 9 would fit.
		int viewType = (mListData == null) ? 0 : mListData.get(position).type.ordinal();
		AdapterSafeCheck.checkGetItemViewType(this, position, viewType);
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return CommunityDefine.EMeType.ME_MAX.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	protected void initNoticeUI(ViewGroup viewGroup) {
		// Every row is searched for all four ids, so a row whose layout lacks one passes a null
		// view for it.
		NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeNews));
		NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_PUBLISH, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticePublish));
		NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_FAVORITE, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeFavorite));
		NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_SETTING, null, (TextView)viewGroup.findViewById(R.id.ttVwNoticeSetting));
	}

	@Override
	protected int findLayoutId(Object data, int type) {
		// item_me_access is the fallback for non-MeListItem data and for types with no case below;
		// both divider area types share divider_area_publish.
		int id = R.layout.item_me_access;
		if (data instanceof CmsResps.MeListItem) {

			switch (((CmsResps.MeListItem) data).type) {
			case ME_INFO:
				id = R.layout.item_me_info;
				break;
			case ME_NEWS:
				id =  R.layout.item_me_news;
				break;
			case ME_PUBLISH:
				id = R.layout.item_me_publish;
				break;
			case ME_FAVORITE:
				id = R.layout.item_me_favorite;
				break;
			case ME_SETTING:
				id = R.layout.item_me_setting;
				break;
			case ME_CHECK_IN:
				id = R.layout.item_me_check_in;
				break;
			case ME_DIVIDER_LINE:
				id = R.layout.divider_item;
				break;
			case ME_DIVIDER_AREA:
				id = R.layout.divider_area_publish;
				break;
			case ME_DIVIDER_SETTING_AREA:
				id = R.layout.divider_area_publish;
				break;

			default:

				break;
			}
		}
		return id;
	}
}
