/*
 * Fetches search hot words from the cloud API asynchronously and stores their names as a JSONArray
 * in CacheMgr under ECacheList.HOT_WORDS, where getHotWords reads them back. getHotWords sees
 * fetched data only after a pullHotWords response has succeeded with a non-empty list. Until then
 * it returns whatever CacheMgr holds for that key. howWordArray is a separate public array seeded
 * when the class loads.
 */
package com.youku.pgc.utils;

import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.search.SearchReqs;

import java.util.List;

import org.json.JSONArray;

public class HotWordsUtils {
    public static JSONArray howWordArray = new JSONArray();
    static{
        howWordArray.put("养生");        
    }
    
    public static void pullHotWords() {
        SearchReqs.SearchHotWords req = new SearchReqs.SearchHotWords();
        // The request asks for at most 15 words.
        req.count = 15;

        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public void onFailed(ErrorCode errorCode) {
                super.onFailed(errorCode);
                if (ErrorCode.isNoData(errorCode)) {
                }
            }

            @Override
            public ErrorCode OnRespData(JsonResponse resp) {
                ErrorCode errorCode = resp.mErrorCode;

                // Only a successful response whose body is an array is processed. The error code
                // is returned unchanged in every case.
                if (ErrorCode.isSuccess(errorCode) && resp.mResq instanceof BaseRespArray) {
                    BaseRespArray results = (BaseRespArray) resp.mResq;
                    List<BaseRespObj> lists = results.values();

                    /*
                     * 获取结果数据
                     */
                    if (lists != null && lists.size() != 0) {
                        // Null entries are skipped. Each element is cast to SearchHotWordsResult,
                        // so any other element type would throw ClassCastException. An empty or
                        // null list leaves the cached value as it was.
                        JSONArray datas = new JSONArray();
                        for (BaseRespObj baseRespObj : lists) {
                            CommunityDefine.SearchHotWordsResult result = (CommunityDefine.SearchHotWordsResult) baseRespObj;
                            if(result!=null){
                                datas.put(result.name);
                            }
                        }
                        
                        // 保存到内存中去
                        CacheMgr.put(ECacheList.HOT_WORDS, datas);                       
                    }
                }
                return errorCode;
            }
        });
    }
    
    /**
     * Returns the last array stored by pullHotWords, not howWordArray.
     */
    public static JSONArray getHotWords() {
        return CacheMgr.get(ECacheList.HOT_WORDS, JSONArray.class);
    }
}
