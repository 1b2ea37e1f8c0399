/*
 * Holds the current user's profile in a static field shared across the app and refreshes it from
 * the cloud API. reqestAllData runs at startup and requests the logged-in user's info. A response
 * marked as changed replaces userInfo and posts UserInfoChangeEvent on the default EventBus.
 * getUserStatInfo turns the held profile into a JSON object for statistics.
 */
package com.youku.pgc.qssk;

import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.user.UserReqs;
import com.youku.pgc.events.UserInfoChangeEvent;
import com.youku.pgc.qssk.user.User;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LocalData {

    /**
     * Starts as an empty UserInfo, so it is non-null before the first response arrives.
     */
    public static CommunityDefine.UserInfo userInfo = new CommunityDefine.UserInfo();
    /**
     * Callbacks for requestUserInfo. For each successful response, one of the two fires, chosen by
     * mIsDataFromCache.
     */
    public interface LoadDataListener {
        public void onCacheDataLoaded();
        public void onApiDataLoaded();
    }

    /**
     * Exceptions from sending the request are printed and swallowed so that startup continues.
     */
    public static void reqestAllData() {
        try {
            LocalData.requestUserInfo(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failing put stops filling the object, so the result holds only the keys added before the
     * failure. is_reg comes from the login state, not from userInfo.
     */
    public static JSONObject getUserStatInfo() {
        JSONObject ret = new JSONObject();
        if (userInfo != null) {
            try {
                ret.put("gender", userInfo.gender);
                ret.put("area", userInfo.area);
                ret.put("verified", userInfo.verified);
                ret.put("role_certification", userInfo.role_certification);
                ret.put("is_reg", User.isUserLogin());
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static void update() {

    }

    public static void requestUserInfo(final LoadDataListener l) {

        // When no user is logged in, nothing is sent and the listener is never called.
        if (User.isUserLogin()) {
            UserReqs.UserGet ugReq = new UserReqs.UserGet();
            ugReq.uid_array.add(User.getUserId());
            ugReq.level = CommunityDefine.EUserInfoType.USERINFO_ACC;
            CloudApi.sendReq(ugReq, new BaseListener() {

                @Override
                public ErrorCode OnRespData(JsonResponse resp) {
                    // A failed response returns its error code without touching userInfo or
                    // calling the listener.
                    if (!resp.isSuccess()) {
                        return resp.mErrorCode;
                    }
                    if (resp.isSuccess()) {
                        // userInfo is replaced only when the response is marked changed. Index 0
                        // is taken because uid_array holds the single current user id.
                        if (resp.mIsChange) {
                            CommunityDefine.UserInfo ui_temp = (CommunityDefine.UserInfo) ((BaseRespArray) resp.mResq)
                                    .values().get(0);
                            if (ui_temp != null) {
                                userInfo = ui_temp;
                                EventBus.getDefault().post(
                                        new UserInfoChangeEvent());
                            }
                        }
                    }
                    // 通知
                    if (l != null) {
                        if (mIsDataFromCache) {
                            l.onCacheDataLoaded();
                        } else {
                            l.onApiDataLoaded();
                        }
                    }
                    return resp.mErrorCode;
                }
            });
        }
    }
}
