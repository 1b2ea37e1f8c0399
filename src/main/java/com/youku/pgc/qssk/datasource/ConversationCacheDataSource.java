/*
 * Conversation list source that also writes each conversation it receives into the ConversationMgr
 * cache. Each batch is first added to the list through the parent. Conversations with a non-empty
 * title are then marked has_title, have their message set to null, and are stored as one batch.
 */
package com.youku.pgc.qssk.datasource;

import android.text.TextUtils;

import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.LinkedList;
import java.util.List;

public class ConversationCacheDataSource extends CloudApiDataSource {

	private static final String TAG = ConversationCacheDataSource.class.getSimpleName();

	public ConversationCacheDataSource(CloudApiDataset.DataSourceListener listener, BaseReq params, boolean isNeedLogin) {
		super(listener, params,  isNeedLogin);
	}

	@Override
	public void refresh(boolean cleanOldData) {
		
		super.refresh(cleanOldData);
	}

	@Override
	protected void addItemAll(List<? extends BaseRespObj> dataArray) {
		// A null batch adds nothing to the list and nothing to the cache.
		if(dataArray != null) {
			super.addItemAll(dataArray);
			
			List<ConversationResps.Conversation> convs = new LinkedList<ConversationResps.Conversation>();
			for(BaseRespObj b : dataArray) {
				// Items of other BaseRespObj types are passed to the parent but are not cached.
				if(b instanceof ConversationResps.Conversation ) {
					ConversationResps.Conversation conv = (ConversationResps.Conversation) b;
					if( !TextUtils.isEmpty(conv.title) ) {
						conv.has_title = true;
					}
					// Conversations are cached without their message.
					conv.message = null;
					
					convs.add(conv);
				}
			}
			ConversationMgr.addAll(convs);
		}
	}
}
