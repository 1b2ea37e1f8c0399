/*
 * Wraps community API calls. Each public method packs its arguments into a string map of request
 * parameters and hands it to request. request sends the map through CloudApi.communitySendMap and
 * turns the BaseListener events into calls on the small Callback interface. Write actions send no
 * cache config, while message reads send a STR_2_DATA cache config. All write actions except post
 * first require User.checkAndLoginIn() to return true; when it does not, nothing is sent and the
 * callback is never called.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.qssk.user.User;

import java.util.HashMap;

import org.json.JSONArray;

public class ApiFunction {

    /**
     * Type codes for content, comment and user run from 1 to 3, and the like and favorite groups
     * use identical values.
     */
    public static final int LIKE_TYPE_CONTENT = 1;
    public static final int LIKE_TYPE_COMMENT = 2;
    public static final int LIKE_TYPE_USER = 3;
    public static final int FAVORITE_TYPE_CONTENT = 1;
    public static final int FAVORITE_TYPE_COMMENT = 2;
    public static final int FAVORITE_TYPE_USER = 3;

    /**
     * Unlike the other write calls, posting does not check login first; type is sent as its
     * decimal string.
     */
    public static void post(String msgId, int type, String content, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        params.put("type", String.valueOf(type));
        params.put("content", content);
        request(EApi.COMMENT_POST, params, callback, null);
    }


    /**
     * srid is added only when srId is non-empty, so both null and "" leave it out of the request.
     */
    public static void reply(String cid, int type, String srId, String text, Callback callback) {
        if (User.checkAndLoginIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cid", cid);
            params.put("type", String.valueOf(type));
            params.put("text", text);
            if (!TextUtils.isEmpty(srId)) {
                params.put("srid", srId);
            }
            request(EApi.COMMENT_REPLY, params, callback, null);
        }
    }

    public static void likeCreate(String oid, int type, Callback callback) {
        if (User.checkAndLoginIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("oid", oid);
            params.put("type", String.valueOf(type));
            request(EApi.LIKE_CREATE, params, callback, null);
        }
    }

    public static void likeCancel(String oid, int type, Callback callback) {
        if (User.checkAndLoginIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("oid", oid);
            params.put("type", String.valueOf(type));
            request(EApi.LIKE_CANCEL, params, callback, null);
        }
    }

    /**
     * Fetches the current user's profile at level 2 by wrapping User.getUserId() in a one-element
     * array.
     */
    public static void userGetSelf(Callback callback) {
        String[] uids = new String[]{User.getUserId()};
        userGet(uids, 2, callback);
    }
    /**
     * userids go out as JSON array text in uid_array, for example {"a","b"} becomes ["a","b"].
     */
    public static void userGet(String[] userids, int level, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        JSONArray jsonArray = JSONUtils.stringsToJSONArray(userids, new JSONArray());
        params.put("uid_array", jsonArray.toString());
        params.put("level",String.valueOf(level));
        request(EApi.USER_GET,params,callback,null);
    }

    /**
     * Forwards to messageFeGet with res_level 3 and sends no count_view parameter.
     */
    public static void messageGetWithUser(String msgId, Callback callback) {
        messageFeGet(msgId, 3, callback);
    }

    /**
     * Does the same single-message fetch at res_level 3, but through the overload that adds
     * count_view=1.
     */
    public static void messageFeGetWithView(String msgId, Callback callback) {
        messageFeGetWithView(msgId, 3, callback);
    }

    /**
     * In this batch form, msgids carries every id as JSON array text, while the single-message
     * methods send one id as msgid to MESSAGE_FE_GET.
     */
    public static void messageGet(String[] msgIdArray, int level, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgids", JSONUtils.stringsToJSONArray(msgIdArray, new JSONArray()).toString());
        params.put("res_level", String.valueOf(level));
        request(EApi.MESSAGE_GET, params, callback, new CacheConfig(ECacheList.STR_2_DATA));
    }

    public static void messageFeGet(String msgId, int level, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgid", msgId);
        params.put("res_level", String.valueOf(level));
        request(EApi.MESSAGE_FE_GET, params, callback, new CacheConfig(ECacheList.STR_2_DATA));
    }

    /**
     * Identical to messageFeGet except for the extra count_view parameter, which is fixed at "1".
     */
    public static void messageFeGetWithView(String msgId, int level, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgid", msgId);
        params.put("count_view", String.valueOf(1));
        params.put("res_level", String.valueOf(level));
        request(EApi.MESSAGE_FE_GET, params, callback, new CacheConfig(ECacheList.STR_2_DATA));
    }

    public static void favoriteCreate(String oid, int type, Callback callback) {
        if (User.checkAndLoginIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("oid", oid);
            params.put("type", String.valueOf(type));
            request(EApi.FAVAOITE_CREATE, params, callback, null);
        }
    }

    /**
     * Mirrors favoriteCreate but uses the cancel endpoint; both need login.
     */
    public static void favoriteCancel(String oid, int type, Callback callback) {
        if (User.checkAndLoginIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("oid", oid);
            params.put("type", String.valueOf(type));
            request(EApi.FAVAOITE_CANCLE, params, callback, null);
        }
    }


    /**
     * onPreGet leads to onStart, response data leads to onSuccess or onFailed, and transport
     * failures lead to onFailed. A null callback is allowed and simply receives nothing.
     */
    private static void request(EApi baseUrl, HashMap<String, String> params, final Callback callback, CacheConfig cache) {
        CloudApi.communitySendMap(baseUrl, params, cache, new BaseListener() {
            @Override
            public void onPreGet() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public ErrorCode OnRespData(JsonResponse jsonResponse) {
                // The body is parsed again as SimpleJsonResponse, and that object's error code
                // decides success, not jsonResponse.mErrorCode.
                SimpleJsonResponse sjResponse = new SimpleJsonResponse(jsonResponse.mJsonResponse);
                if (sjResponse.getErrorCode() == 0) {
                    // onSuccess fires only when the code is 0 and jsonResponse.mIsChange is true;
                    // a response with mIsChange false produces no callback at all.
                    if (null != callback && jsonResponse.mIsChange) {
                        callback.onSuccess(sjResponse);
                    }
                } else {
                    // Error codes reach the caller only while the listener's mCacheMd5 is null;
                    // otherwise the failure produces no callback.
                    if (mCacheMd5 == null) {
                        if (null != callback) {
                            callback.onFailed(sjResponse.getErrorCode());
                        }
                    }
                }
                // The returned value is the wrapper's mErrorCode, which can differ from the code
                // just checked.
                return jsonResponse.mErrorCode;
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                // This uses the same mCacheMd5 gate as OnRespData and passes retCode.code on as a
                // plain int.
                if (mCacheMd5 == null) {
                    if (null != callback) {
                        callback.onFailed(retCode.code);
                    }
                }
            }
        });
    }

    /**
     * onStart comes before the request; after that, each response or failure event yields at most
     * one onSuccess or onFailed.
     */
    public interface Callback {
        public void onSuccess(SimpleJsonResponse response);

        public void onStart();

        public void onFailed(int errCode);
    }

}
