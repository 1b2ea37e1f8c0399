/*
 * Polls the server every 30 seconds for an order message newer than the one the user last saw, and
 * raises the order notice when one appears. start() loads the last-seen id from the cache and
 * schedules the runnable on the static handler. Each run sends orderLastId and keeps the returned
 * id in orderCurrId. clearNotice() makes orderCurrId the last-seen id, saves it and sets the count
 * back to 0.
 */
package com.youku.pgc.notice;

import android.os.Handler;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cache.SampleDto;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;

public class OrderNotice {
	final static int SLEEP = 1000*30;
	static String TAG = OrderNotice.class.getSimpleName();
	static String orderLastId = "";
	static String orderCurrId = "";

	static Handler mHandler = new Handler();
	static CacheConfig cacheConfig = new CacheConfig(new SampleDto(ECacheList.ORDER_LASTID), ECacheList.ORDER_LASTID);
	static RelationReqs.RelationHasNewer relationTimeline = new RelationReqs.RelationHasNewer();
	
	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling before the request keeps the loop alive whatever the request does. Each
			// extra start() call adds another chain, since every run reposts itself once.
			mHandler.postDelayed(runnable, SLEEP);
			relationTimeline.last_msgid = orderLastId;
			CloudApi.sendReq(relationTimeline, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse jsonResp) {
					try {
						if (jsonResp.isSuccess()) {
							String id = JSONUtils.getString(jsonResp.mJsonResponse, "data", null);
							if (!TextUtils.isEmpty(id)) {
								// With last "A" and current "B", a reply of "B" raises nothing,
								// while "C" calls setNoticeNum with 1.
								if (!id.equals(orderCurrId) && !id.equals(orderLastId)) {
									NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ORDER, null, 1);
								}
								orderCurrId = id;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ErrorCode.DEFAULT_OK;
				}
			});
		}
	};
	
	public static void start() {
		loadLastId();
		mHandler.postDelayed(runnable, SLEEP);
	}

	public static void clearNotice() {
		setLastId(orderCurrId);
	}
	
	public static void loadLastId() {
		// A null or empty cache entry becomes "", so the equals call in setLastId never runs on
		// null.
		orderLastId = CacheMgr.get(ECacheList.ORDER_LASTID, String.class);
		if(TextUtils.isEmpty(orderLastId)) {
			orderLastId = "";
		}
	}

	public static void setLastId(String last) {
		if (last != null) {
			Log.d("setLastId", last + " ");
			// The cache is written only when the id changes, but the count is cleared on every
			// non-null call.
			if(!orderLastId.equals(last)) {
				orderLastId = last;
				CacheMgr.put(cacheConfig, last);
			}
			NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ORDER, null, 0);
		}
	}
}
