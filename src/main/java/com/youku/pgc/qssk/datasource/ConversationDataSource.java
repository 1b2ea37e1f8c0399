/*
 * Conversation list source that fetches from the server only for ListSubject requests and
 * otherwise serves pages from the local ConversationMgr cache. refresh and loadMoreData pick the
 * path through loadFromServer. loadCache reads the page number and length from the request object,
 * appends the cached page to mListData, notifies the listener and advances the request. findItem,
 * addItem and sortItem let callers locate, insert and reorder conversations in the loaded list.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.UserCacheMgr;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.community.CommunityReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.Application;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationDataSource extends CloudApiDataSource {

	private static final String TAG = ConversationDataSource.class.getSimpleName();

	public ConversationDataSource(CloudApiDataset.DataSourceListener listener, BaseReq params, boolean isNeedLogin) {
		super(listener, params,  isNeedLogin);
	}

	@Override
	public void refresh() {
		if(loadFromServer()){
			super.refresh();
		}else{
			// For cache-backed requests, a plain refresh always starts a fresh list.
			loadCache(true);
		}
			
	}

	@Override
	public void refresh(boolean cleanOldData) {
		if(loadFromServer()){
			super.refresh(cleanOldData);
		}else{
			loadCache(cleanOldData);
		}
	}

	@Override
	public boolean loadMoreData() {
		if (loadFromServer()){
			return super.loadMoreData();
		}else{
			loadCache(false);
		}
		// The cache path returns true whether or not a page was found.
		return true;
	}
	
	/**
	 * Returns the first Conversation whose id equals cid, or null when cid is below 1 or the list
	 * is empty. It also sets position to the match's index counting Conversation items only; with
	 * one other entry first, the third list entry gets position 1.
	 */
	public ConversationResps.Conversation findItem(long cid) {
		ConversationResps.Conversation ret = null;
		if(cid >= 1 && !mListData.isEmpty()) {
			int i = 0;
			for(BaseRespObj b : mListData) {
				if(b instanceof ConversationResps.Conversation) {
					ConversationResps.Conversation ct = (ConversationResps.Conversation)b;
					if(ct.id.longValue() == cid) {
						ct.position = i;
						ret = ct;
						break;
					} else {
						++i;
					}
				}
			}
		}
		return ret;
	}
	
	public void addItem(int index, BaseRespObj obj) {
		// Index 0 is accepted on an empty list; otherwise only 0 to size-1 is accepted, so with 3
		// items index 3 is ignored.
		if(index >= 0 && (mListData.isEmpty() || index <= mListData.size()-1)){
			mListData.add(index, obj);
		}else{
			return;
		}
	}
	
	public void sortItem(){
		// Only cache-backed lists are reordered; ListSubject lists keep the order they were loaded
		// in.
		if(!(mParam instanceof ConversationReqs.ListSubject)) {
			Collections.sort(mListData,new Comparator<BaseRespObj>(){  
		  		   @Override  
				   public int compare(BaseRespObj lhs, BaseRespObj rhs) {  
		  			 // Non-Conversation items sort ahead of conversations; among conversations the
		  			 // later sort time comes first, so times 200 and 100 give 200 first.
		  			 if(!(lhs instanceof ConversationResps.Conversation))
		  				 return (rhs instanceof ConversationResps.Conversation) ? -1 : 0;
		  			 if(!(rhs instanceof ConversationResps.Conversation))
		  				 return 1;
		  			   
				     long lt = ((ConversationResps.Conversation)lhs).getSortTime();
				     long rt = ((ConversationResps.Conversation)rhs).getSortTime();
				     return rt < lt ? -1 : (rt == lt ? 0 : 1);
					} });
		}
	}

	public void loadCache(boolean cleanOldData){
		if(!UserCacheMgr.isInited()){
			UserCacheMgr.init(Application.getInstance());
		}
		// Every request handled here must be a CommunityReqs, or this cast throws.
		CommunityReqs command = (CommunityReqs) mParam;
		if(cleanOldData){
			// With cleanOldData, the request's onReset runs and mListData is emptied before the
			// cached page is read.
			command.onReset();
			mListData.clear();
		}
		List<ConversationResps.Conversation> convs = null;

		if(mParam instanceof ConversationReqs.List) {
			// If LETTER's ordinal were 1, List would read cache type 11 and ListLetter type 1, so
			// the two lists come from separate type values.
			Integer type = ConversationDefine.EType.LETTER.ordinal() + 10;
			Integer page = ((ConversationReqs.List) command).page;
			Integer per_page = ((ConversationReqs.List) command).page_length;
			convs = ConversationMgr.list(type, page, per_page);
		} else if(mParam instanceof ConversationReqs.ListLetter) {
			Integer type = ConversationDefine.EType.LETTER.ordinal();
			Integer page = ((ConversationReqs.ListLetter) command).page;
			Integer per_page = ((ConversationReqs.ListLetter) command).page_length;
			convs = ConversationMgr.list(type, page, per_page);
		} else if (mParam instanceof ConversationReqs.GetFavorite) {
			// Favorites are loaded whole: the list is replaced whatever cleanOldData says, and the
			// request's page is not advanced.
			convs = ConversationMgr.listFavorite();
			
			mListData.clear();
			mListData.addAll(convs);
			l.onLoadDataSuccess(null);
			return ;
		} else {
			return;
		}
		// A null cache result reports a NODATA failure; a non-null page, even an empty one, counts
		// as success and moves the request to the next page.
		if(convs != null){
			mListData.addAll(convs);
			l.onLoadDataSuccess(null);
			command.onPageNext();
		}else{
			l.onLoadDataFailed(null, CloudApiDataset.DataSourceError.NODATA);
		}
	}
	
	/**
	 * Only ListSubject requests go to the server.
	 */
	private boolean loadFromServer(){
		return mParam instanceof ConversationReqs.ListSubject;
	}
	
}
