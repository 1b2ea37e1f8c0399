/*
 * Builds a publish timeline from message pages by grouping consecutive messages by publish day.
 * Only the first message of each day gets a divider inserted before it and a date label. The label
 * is "today", "yesterday", or the day split into a day part and a month part. The field last
 * carries the previous day across pages, so a page that continues the same day adds no new
 * divider. When a page is replaced, last is rebuilt from the item just before that page.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.List;

public class PublishedDataSource extends CloudApiDataSource {

	String TAG = "PublishedDataSource";
	String today = "";
	String yesterday = "";
	/**
	 * The day string of the last grouped message; null means the next message always starts a new
	 * day group.
	 */
	String last = null;

	public PublishedDataSource(CloudApiDataset.DataSourceListener listener, BaseReq param,
			EmptyRespObj empty, boolean isNeedLogin) {
		super(listener, param, empty, isNeedLogin);

		setmDivider(new LayoutRespObj(R.layout.divider_area_publish, 1));
	}

	public PublishedDataSource(CloudApiDataset.DataSourceListener listener, BaseReq param,
			boolean isNeedLogin) {
		this(listener, param, null, isNeedLogin);
	}

	@Override
	protected void onReset() {
		super.onReset();
		last = null;
	}

	@Override
	protected void addItemAll(List<? extends BaseRespObj> array) {
		// Records where this page begins, so a later repalceItemAll can find the item just before
		// it.
		mStartIndex = mListData.size();
		Log.d(TAG, "addItemAll =" + mStartIndex);

		if (array != null) {
			// today and yesterday are recomputed per page, so labels follow the current date at
			// load time.
			today = TimeUtils.getPublishPreTime(0);
			yesterday = TimeUtils.getPublishPreTime(1);

			for (BaseRespObj item : array) {
				if (!item.isValid()) {
					continue;
				}

				if (item instanceof CommunityResps.Message) {
					CommunityResps.Message resp = (CommunityResps.Message) item;
					String day = TimeUtils
							.getPublishtime(resp.create_time * 1000L);
					// If the message falls on the same day as the previous one, its labels are
					// cleared and no divider is added.
					if (last != null && last.equals(day)) {
						resp.date_day = "";
						resp.date_mon = "";

						mListData.add(item);
						checkLocalRepeat(item);
						continue;
					}

					if (mDivider != null) {
						mListData.add(mDivider);
					}
					mListData.add(item);
					last = day;
					// A message whose day equals the string for offset 0 is labelled today, and
					// one matching offset 1 is labelled yesterday.
					if (day.equals(today)) {
						resp.date_day = "今天";
						resp.date_mon = "";
					} else if (day.equals(yesterday)) {
						resp.date_day = "昨天";
						resp.date_mon = "";
					} else {
						// Otherwise the first two characters of the day string become date_day,
						// and the rest plus 月 becomes date_mon. This requires a day string at
						// least two characters long.
						resp.date_day = day.substring(0, 2);
						resp.date_mon = day.substring(2) + "月";
					}
				}
				// Valid items that are not messages reach only checkLocalRepeat here; they are not
				// added to mListData.
				checkLocalRepeat(item);
			}
			dealLocalRepeat();
		}
	}

	@Override
	protected void repalceItemAll(BaseRespArray array) {
		// The replaced page starts at mStartIndex, so grouping must continue from the message just
		// before it. If that item is a divider, or the page is first, a new day group starts.
		if (mStartIndex > 0) {
			BaseRespObj respObj = mListData.get(mStartIndex - 1);
			if (respObj instanceof CommunityResps.Message) {
				last = TimeUtils.getPublishtime(((CommunityResps.Message) respObj).create_time
						* 1000L);
			} else {
				last = null;
			}
		} else {
			last = null;
		}
		super.repalceItemAll(array);
	}
}
